// Stand-in for the Bukkit API's org.bukkit.event.Event abstract class (Paper/Spigot server API).
package org.bukkit.event;

public abstract class Event {
}
