package com.norvemex.free.listeners;

import com.norvemex.free.NorveMexFree;

import org.bukkit.scheduler.BukkitRunnable;

/**
 *  Repeating task, asynchronous by default, that periodically scans the database 
 *  for expired rentals and returns properties to the available pool.
 */
public class RentalExpirationListener extends BukkitRunnable {

    private final NorveMexFree plugin;

    public RentalExpirationListener(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        // DB + utility access only — no Bukkit world calls, safe async.
        plugin.getRentalManager().checkExpiredRentals();
    }

    /**
     * Register this task with the scheduler.
     */
    public void start() {
        long intervalTicks = plugin.getConfigManager().getExpirationCheckInterval();
        // The first scan runs 200 ticks after start, which is about ten seconds at 20 ticks per
        // second. Later scans repeat every configured interval, in ticks, off the main thread
        // unless async-expiration-check is false.
        if (plugin.getConfigManager().isCheckExpirationsAsync()) {
            this.runTaskTimerAsynchronously(plugin, 200L, intervalTicks);
        } else {
            this.runTaskTimer(plugin, 200L, intervalTicks);
        }
    }
}
