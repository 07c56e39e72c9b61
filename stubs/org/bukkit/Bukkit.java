// Stand-in for the Bukkit API's org.bukkit.Bukkit (Paper/Spigot server API); hands each call to the running Server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Overwrites any server already set, unlike Bukkit, which throws UnsupportedOperationException
     * when the singleton is set twice.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return server.getOfflinePlayer(id);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }
}
