// Stand-in for the Bukkit API's org.bukkit.plugin.RegisteredServiceProvider class (Paper/Spigot server API).
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {

    private final Plugin plugin;
    private final T provider;

    /**
     * Ignores service and priority, which Bukkit keeps for getService and getPriority.
     */
    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.plugin = plugin;
        this.provider = provider;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public T getProvider() {
        return provider;
    }
}
