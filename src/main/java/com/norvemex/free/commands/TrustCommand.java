/*
 * Adds or removes a player's trust on a property, with one class serving both commands through the
 * isTrust flag. A call checks for a player sender, two arguments and an existing property, and
 * requires the sender to be an admin or the current tenant of a rented property. It then resolves
 * the target by name and passes to the trust or untrust handler, which calls the trust manager and
 * turns its result into a message. Tab completion offers the caller's properties first, then
 * online players for trust or currently trusted players for untrust.
 */
package com.norvemex.free.commands;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.managers.TrustManager;
import com.norvemex.free.models.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles /trust and /untrust commands.
 *
 * /trust <property> <player>   — grant access
 * /untrust <property> <player> — revoke access
 */
public class TrustCommand implements CommandExecutor, TabCompleter {

    private final NorveMexFree plugin;
    private final boolean isTrust; // true = trust, false = untrust

    /**
     * isTrust decides both which usage message is shown and which handler runs.
     */
    public TrustCommand(NorveMexFree plugin, boolean isTrust) {
        this.plugin = plugin;
        this.isTrust = isTrust;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        if (args.length < 2) {
            player.sendMessage(plugin.getMessageManager().get(
                    isTrust ? "usage-trust" : "usage-untrust"));
            return true;
        }

        String propertyName = args[0];
        String targetName = args[1];

        Property property = plugin.getPropertyManager().getProperty(propertyName);
        if (property == null) {
            player.sendMessage(plugin.getMessageManager().format("property-not-found", "name", propertyName));
            return true;
        }

        boolean isAdmin = player.hasPermission("norvemex.admin");

        // A non-admin must be the current tenant: an available property fails first, and a rented
        // one fails if the tenant is someone else, both with the same not-your-rental message.
        if (!isAdmin) {
            if (property.isAvailable()) {
                player.sendMessage(plugin.getMessageManager().format("not-your-rental", "property", propertyName));
                return true;
            }
            UUID tenant = property.getCurrentTenant();
            if (tenant == null || !tenant.equals(player.getUniqueId())) {
                player.sendMessage(plugin.getMessageManager().format("not-your-rental", "property", propertyName));
                return true;
            }
        }

        // Bukkit returns an OfflinePlayer for any name, including one that has never joined, so
        // there is no not-found branch for the target.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        // Self-trust is refused only for non-admins; an admin may trust or untrust their own UUID.
        if (target.getUniqueId().equals(player.getUniqueId()) && !isAdmin) {
            player.sendMessage(plugin.getMessageManager().get("trust-self"));
            return true;
        }

        if (isTrust) {
            handleTrust(player, property, target);
        } else {
            handleUntrust(player, property, target);
        }
        return true;
    }

    private void handleTrust(Player player, Property property, OfflinePlayer target) {
        // The display name stored with the trust falls back to the UUID string when Bukkit has no
        // name for the target, and the replies below use the same fallback.
        TrustManager.TrustResult result = plugin.getTrustManager()
                .addTrust(property.getName(), target.getUniqueId(), target.getName() != null ? target.getName() : target.getUniqueId().toString());

        switch (result) {
            case SUCCESS -> player.sendMessage(plugin.getMessageManager()
                    .format("trust-added", "player", target.getName() != null ? target.getName() : target.getUniqueId().toString(), "property", property.getName()));
            case ALREADY_TRUSTED -> player.sendMessage(plugin.getMessageManager()
                    .format("trust-already", "player", target.getName() != null ? target.getName() : target.getUniqueId().toString(), "property", property.getName()));
            case ERROR -> player.sendMessage(plugin.getMessageManager().get("error-generic"));
        }
    }

    private void handleUntrust(Player player, Property property, OfflinePlayer target) {
        // Removal is keyed only by property name and UUID, so it works whether or not the target
        // is online.
        TrustManager.UntrustResult result = plugin.getTrustManager().removeTrust(property.getName(), target.getUniqueId());

        switch (result) {
            case SUCCESS -> player.sendMessage(plugin.getMessageManager()
                    .format("trust-removed", "player", target.getName() != null ? target.getName() : target.getUniqueId().toString(), "property", property.getName()));
            case NOT_TRUSTED -> player.sendMessage(plugin.getMessageManager()
                    .format("trust-not-found", "player", target.getName() != null ? target.getName() : target.getUniqueId().toString(), "property", property.getName()));
            case ERROR -> player.sendMessage(plugin.getMessageManager().get("error-generic"));
        }
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                 @NotNull String label, @NotNull String[] args) {
        // Returning null for non-player senders leaves completion to Bukkit's default, which lists
        // online player names.
        if (!(sender instanceof Player player)) return null;

        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Suggest properties where player is a tenant OR provide all if admin
            boolean isAdmin = player.hasPermission("norvemex.admin");
            plugin.getPropertyManager().getAllProperties().forEach(p -> {
                // Mirrors the command's own access rule: admins see every property, others only
                // rented ones whose tenant is them; calling equals on the player's UUID tolerates
                // a null tenant.
                if (isAdmin || (!p.isAvailable() && player.getUniqueId().equals(p.getCurrentTenant()))) {
                    completions.add(p.getName());
                }
            });
        } else if (args.length == 2) {
            // For /trust, every online player except the sender is offered; the name comparison
            // that excludes the sender is case-sensitive.
            if (isTrust) {
                // Suggest online players
                Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(n -> !n.equals(sender.getName()))
                        .forEach(completions::add);
            } else {
                // Suggest trusted players for untrust
                Property prop = plugin.getPropertyManager().getProperty(args[0]);
                // For /untrust, the trusted UUIDs of the typed property are turned into names,
                // skipping any UUID for which the server has no stored name.
                if (prop != null) {
                    plugin.getTrustManager().getTrusted(prop.getName()).forEach(uuid -> {
                        OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
                        if (op.getName() != null) completions.add(op.getName());
                    });
                }
            }
        }

        // Candidates are narrowed by a case-insensitive prefix, so "al" matches "Alex" but not
        // "Sal".
        String partial = args[args.length - 1].toLowerCase();
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
    }
}
