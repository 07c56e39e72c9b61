// Stand-in for the Bukkit API's org.bukkit.inventory.InventoryView interface (Paper 1.21 API); nothing here reads it.
package org.bukkit.inventory;

public interface InventoryView {
}
