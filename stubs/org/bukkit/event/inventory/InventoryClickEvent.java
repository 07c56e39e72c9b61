// Stand-in for the Bukkit API's org.bukkit.event.inventory.InventoryClickEvent class (Paper/Spigot server API); the constructor is simplified.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final HumanEntity whoClicked;
    private final int rawSlot;
    private boolean cancel;

    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, int rawSlot) {
        super(inventory);
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Keeps a plain flag, whereas Bukkit's setCancelled sets the event result to DENY or ALLOW
        // and isCancelled reads that result back.
        this.cancel = cancel;
    }
}
