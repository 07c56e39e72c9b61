// Stand-in for the Bukkit API's org.bukkit.Server interface (Paper/Spigot server API).
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    World getWorld(String name);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Collection<? extends Player> getOnlinePlayers();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    BukkitScheduler getScheduler();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();
}
