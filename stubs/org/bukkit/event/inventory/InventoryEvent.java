// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryEvent class (Paper/Spigot server API); it holds the top inventory, not a view.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryEvent extends Event {

    private final Inventory inventory;

    public InventoryEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
