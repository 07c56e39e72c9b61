/*
 * Cancels block breaks and placements inside a property region unless the player is exempt, and
 * tells the player which property refused them. Both events share check, which finds the property
 * at the block's location through PropertyManager.
 */
package com.norvemex.free.listeners;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.models.Property;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Protects the blocks inside every property region: only the tenant, a trusted player or an
 * admin may break or place there.
 */
public class ProtectionListener implements Listener {

    private final NorveMexFree plugin;

    public ProtectionListener(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        check(event.getPlayer(), event.getBlock(), event);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        check(event.getPlayer(), event.getBlock(), event);
    }

    private void check(Player player, Block block, Cancellable event) {
        // An unrented property has no current tenant, so only admins and trusted players may build
        // there. Trust is looked up by property name and player UUID.
        Property property = plugin.getPropertyManager().getPropertyAt(block.getLocation());
        // Outside every property nothing changes.
        if (property == null || player.hasPermission("norvemex.admin")
                || player.getUniqueId().equals(property.getCurrentTenant())
                || plugin.getTrustManager().isTrusted(property.getName(), player.getUniqueId())) {
            return;
        }
        event.setCancelled(true);
        player.sendMessage(plugin.getMessageManager().format("build-denied", "property", property.getName()));
    }
}
