// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryHolder interface (Paper/Spigot server API).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
