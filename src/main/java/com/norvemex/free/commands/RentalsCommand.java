/*
 * Opens the property browse GUI for a player holding norvemex.use, turning away non-player senders
 * and reporting any exception as an internal error after logging it.
 */
package com.norvemex.free.commands;

import com.norvemex.free.NorveMexFree;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Handles /rentals — opens the property browse GUI.
 */
public class RentalsCommand implements CommandExecutor {

    private final NorveMexFree plugin;

    public RentalsCommand(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // An exception is logged with its stack trace and the sender sees a short error; returning
        // true stops Bukkit from printing the usage text.
        try {
            return handleCommand(sender);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] /" + label + " command failed", e);
            sender.sendMessage("§cNorveMex internal error. Please check the console.");
            return true;
        }
    }

    /**
     * Arguments are not passed in, so /rentals followed by extra words still just opens the GUI.
     */
    private boolean handleCommand(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        // The bare /rent form opens the same GUI but checks norvemex.rent instead of this
        // permission.
        if (!player.hasPermission("norvemex.use")) {
            player.sendMessage(plugin.getMessageManager().get("no-permission"));
            return true;
        }

        plugin.getRentalsGUI().open(player);
        return true;
    }
}
