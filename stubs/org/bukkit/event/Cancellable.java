// Stand-in for the Bukkit API's org.bukkit.event.Cancellable interface (Paper/Spigot server API).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
