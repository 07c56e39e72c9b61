// Stand-in for the Bukkit API's org.bukkit.plugin.Plugin interface (Paper/Spigot server API).
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
