// Stand-in for the Bukkit API's org.bukkit.scheduler.BukkitTask interface (Paper/Spigot server API).
package org.bukkit.scheduler;

public interface BukkitTask {

    boolean isSync();

    void cancel();
}
