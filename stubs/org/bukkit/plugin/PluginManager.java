// Stand-in for the Bukkit API's org.bukkit.plugin.PluginManager interface (Paper/Spigot server API).
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);
}
