/*
 * Handles the player command that lists the sender's active rentals, one message per rental. Any
 * exception is logged and answered with a generic error, and true is always returned. The rental
 * lookup finishes in a future, and messages are sent from a task scheduled back on the server
 * thread. Each rental's property is found by a linear scan of the cached properties. It is shown
 * by name, or as "#" plus its id when no property matches.
 */
package com.norvemex.free.commands;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.models.Property;
import com.norvemex.free.models.Rental;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MyRentalsCommand implements CommandExecutor {

    private final NorveMexFree plugin;

    public MyRentalsCommand(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, 
                             @NotNull String label, @NotNull String[] args) {
        // Returning true even on failure stops Bukkit from also printing the command's usage text.
        try {
            return handleCommand(sender);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] /" + label + " command failed", e);
            sender.sendMessage("§cNorveMex internal error. Please check the console.");
            return true;
        }
    }

    private boolean handleCommand(CommandSender sender) {
    if (sender instanceof Player player) {
        if (!player.hasPermission("norvemex.use")) {
            player.sendMessage(plugin.getMessageManager().get("no-permission"));
            return true;
        }

        // The future may complete off the main thread, so runTask moves message sending and cache
        // reads back onto the server thread.
        plugin.getRentalManager().getActiveRentalsForPlayer(player.getUniqueId()).thenAccept(rentals ->
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (rentals.isEmpty()) {
                    player.sendMessage(plugin.getMessageManager().get("no-active-rentals"));
                    return;
                }

                player.sendMessage(plugin.getMessageManager().get("my-rentals-header"));
                for (Rental r : rentals) {
                    // Extract property name by searching property manager loaded cache
                    String propName = findPropertyNameById(r.getPropertyId());
                    Property prop = propName != null ? plugin.getPropertyManager().getProperty(propName) : null;
                    // A rental whose property id matches nothing in the cache is still listed, for
                    // example id 7 shows as "#7".
                    String displayName = prop != null ? prop.getName() : "#" + r.getPropertyId();

                    player.sendMessage(plugin.getMessageManager().format("my-rentals-entry",
                        "property", displayName,
                        "expires", r.getFormattedExpiration(),
                        "time_left", r.getFormattedTimeLeft()));
                }
            })
        );
    } else {
        sender.sendMessage("§cThis command can only be used by players.");
    }
    return true;
    }

    /**
     * Scans every loaded property in order and returns the first name whose id matches, or null
     * when none does.
     */
    private String findPropertyNameById(int id) {
        return plugin.getPropertyManager().getAllProperties().stream()
            .filter(p -> p.getId() == id)
            .map(Property::getName)
            .findFirst()
            .orElse(null);
    }
}
