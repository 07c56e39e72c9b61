// Stand-in for the Bukkit API's org.bukkit.plugin.ServicesManager interface (Paper/Spigot server API).
package org.bukkit.plugin;

public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
