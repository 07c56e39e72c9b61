// Stand-in for the Bukkit API's org.bukkit.event.player.PlayerInteractEvent class (Paper/Spigot server API); the constructor drops the block face.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;
    private boolean cancel;

    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // Keeps one flag, whereas cancelling in Bukkit denies both the clicked block's use and the
        // held item's use, and isCancelled reads the block's result.
        this.cancel = cancel;
    }
}
