/*
 * Records region corners in SelectionManager when a player with norvemex.admin clicks a block
 * while holding an iron shovel in the main hand. A left-click sets corner 1 and a right-click
 * corner 2. The event is cancelled and the player is told the block coordinates, which /rentadmin
 * create later reads as both corners.
 */
package com.norvemex.free.listeners;

import com.norvemex.free.NorveMexFree;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Region selection: an admin holding an iron shovel in the main hand sets corner 1 with a
 * left-click on a block and corner 2 with a right-click.
 */
public class IronShovelListener implements Listener {

    private final NorveMexFree plugin;

    public IronShovelListener(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The off hand fires its own event, which is left alone so one click sets one corner.
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack item = event.getItem();
        Block block = event.getClickedBlock();
        Player player = event.getPlayer();
        // A click on air has no block. Another item, or a player without norvemex.admin, is
        // ignored, and the event goes ahead unchanged.
        if (item == null || item.getType() != Material.IRON_SHOVEL || block == null
                || !player.hasPermission("norvemex.admin")) {
            return;
        }

        int corner;
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            corner = 1;
            plugin.getSelectionManager().setCorner1(player.getUniqueId(), block.getLocation());
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            corner = 2;
            plugin.getSelectionManager().setCorner2(player.getUniqueId(), block.getLocation());
        } else {
            return;
        }
        // Cancelled so the left-click does not break the block and the right-click does not use the shovel.
        event.setCancelled(true);
        // Block coordinates are reported, so a right-click at 4 5 6 sends Corner 2 set to 4, 5, 6.
        player.sendMessage(plugin.getMessageManager().format("selection-corner",
                "corner", corner, "x", block.getX(), "y", block.getY(), "z", block.getZ()));
    }
}
