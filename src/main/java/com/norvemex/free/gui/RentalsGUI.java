/*
 * Builds a chest inventory that lists the properties and turns a click on an item into a /rent
 * command. open records, for each inventory, the property name held in each slot. onClick finds
 * that list for the clicked inventory, cancels the click and, on the next tick, closes the chest
 * and runs /rent for that name. Inventories not opened through open have no entry and are left
 * untouched.
 */
package com.norvemex.free.gui;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.models.Property;
import com.norvemex.free.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The browse GUI opened by /rentals and a bare /rent: one item per property, and a click on one
 * rents it.
 */
public class RentalsGUI implements Listener {

    private final NorveMexFree plugin;
    /** Each open browse inventory with the property name in each of its slots. */
    private final Map<Inventory, List<String>> menus = new WeakHashMap<>();

    public RentalsGUI(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens a chest of the configured rows and title, listing the properties sorted by name, as
     * many as fit.
     */
    public void open(Player player) {
        // With 3 rows the chest has 27 slots, and only the first 27 properties in name order are
        // shown.
        int size = plugin.getConfigManager().getGuiRows() * 9;
        Inventory inventory = Bukkit.createInventory(null, size,
                ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getGuiTitle()));
        List<Property> properties = new ArrayList<>(plugin.getPropertyManager().getAllProperties());
        properties.sort(Comparator.comparing(Property::getName, String.CASE_INSENSITIVE_ORDER));

        List<String> names = new ArrayList<>();
        for (Property property : properties.subList(0, Math.min(size, properties.size()))) {
            // Lime wool marks an available property and red wool any other.
            ItemStack item = new ItemStack(property.isAvailable() ? Material.LIME_WOOL : Material.RED_WOOL);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName("§b" + property.getName());
            meta.setLore(List.of(
                    "§7Type: §f" + property.getType(),
                    "§7Price: §f" + MessageUtils.formatMoney(property.getPrice()),
                    "§7Duration: §f" + property.getDurationDays() + " days",
                    "§7Status: " + property.getStatusDisplay(),
                    "§7Region: " + property.getRegionDisplay()));
            item.setItemMeta(meta);
            // Items fill slots from 0 in order, so a slot index is also an index into names.
            inventory.setItem(names.size(), item);
            names.add(property.getName());
        }
        menus.put(inventory, names);
        player.openInventory(inventory);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        List<String> names = menus.get(event.getInventory());
        if (names == null) return;
        // Every click in the browse GUI is cancelled, so no item can be taken out.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Raw slots past the listed items cover both empty chest slots and the player's own
        // inventory. Clicks there stay cancelled but do nothing.
        if (slot < 0 || slot >= names.size() || !(event.getWhoClicked() instanceof Player player)) return;

        // Closing inside a click event is unsafe, so the close and the rent run on the next tick,
        // through /rent <name> as if the player had typed it.
        String name = names.get(slot);
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            player.closeInventory();
            player.performCommand("rent " + name);
        });
    }
}
