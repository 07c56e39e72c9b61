// Stand-in for the Bukkit API's org.bukkit.event.Listener marker interface (Paper/Spigot server API).
package org.bukkit.event;

public interface Listener {
}
