// Stand-in for the Bukkit API's org.bukkit.entity.HumanEntity interface (Paper/Spigot server API).
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {

    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
