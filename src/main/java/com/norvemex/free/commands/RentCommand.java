/*
 * Routes /rent for players. With no arguments it opens the browse GUI. With tp it teleports to a
 * property the player may enter, and with extend or renew it lengthens a rental. Any other first
 * argument is taken as a property name to rent. Lookups go through the property manager and entry
 * checks through permissions and the trust manager. Rent and extend go through the rental manager,
 * whose results arrive as futures that are handed to the scheduler so replies are sent on the main
 * thread.
 */
package com.norvemex.free.commands;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.models.Property;
import com.norvemex.free.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles /rent, /rent tp <property>, /rent <property>, /rent extend <property>, and /rent renew <property>.
 */
public class RentCommand implements CommandExecutor, TabCompleter {

    /**
     * Plugin instance that supplies the managers, GUI, logger and scheduler used by every branch
     * below.
     */
    private final NorveMexFree plugin;

    public RentCommand(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Any exception from the handler is logged with its stack trace and the sender gets a
        // short error; returning true keeps Bukkit from also printing the command's usage text.
        try {
            return handleCommand(sender, args);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] /" + label + " command failed", e);
            sender.sendMessage("§cNorveMex internal error. Please check the console.");
            return true;
        }
    }

    private boolean handleCommand(CommandSender sender, String[] args) {
        // Non-player senders are turned away before the permission check, since every branch needs
        // a Player to teleport, charge or open a GUI for.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        // Every form of /rent needs norvemex.rent, including the bare form that opens the
        // browse GUI. /rentals opens the same GUI under norvemex.use.
        if (!player.hasPermission("norvemex.rent")) {
            player.sendMessage(plugin.getMessageManager().get("no-permission"));
            return true;
        }

        if (args.length == 0) {
            // Open Browse GUI
            plugin.getRentalsGUI().open(player);
            return true;
        }

        // Keywords are matched case-insensitively and tested before the property-name fallback, so
        // a property named tp, extend or renew can never be reached by the plain /rent <name>
        // form.
        if (args[0].equalsIgnoreCase("tp")) {
            if (args.length < 2) {
                player.sendMessage("§cUsage: /rent tp <property>");
                return true;
            }
            String tpPropName = args[1];
            Property tpProperty = plugin.getPropertyManager().getProperty(tpPropName);
            if (tpProperty == null) {
                player.sendMessage(plugin.getMessageManager().format("property-not-found", "name", tpPropName));
                return true;
            }

            // Entry is allowed when any one of three tests passes: admin permission, being the
            // current tenant, or being trusted on the property; the null check covers a property
            // with no tenant.
            boolean isAdmin = player.hasPermission("norvemex.admin");
            boolean isTenant = tpProperty.getCurrentTenant() != null && tpProperty.getCurrentTenant().equals(player.getUniqueId());
            boolean isTrusted = plugin.getTrustManager().isTrusted(tpProperty.getName(), player.getUniqueId());
            
            if (!isAdmin && !isTenant && !isTrusted) {
                player.sendMessage(plugin.getMessageManager().get("property-entry-denied"));
                return true;
            }

            // When getLocation returns null the player is told so and not moved.
            Location tpLoc = tpProperty.getLocation();
            if (tpLoc != null) {
                player.teleport(tpLoc);
                player.sendMessage("§aTeleported to " + tpProperty.getName() + ".");
            } else {
                player.sendMessage("§cError: No safe teleport location could be found for this property.");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("extend") || args[0].equalsIgnoreCase("renew")) {
            if (args.length < 2) {
                player.sendMessage(plugin.getMessageManager().get("usage-rent-extend"));
                return true;
            }
            String extendPropName = args[1];
            Property extendProperty = plugin.getPropertyManager().getProperty(extendPropName);
            if (extendProperty == null) {
                player.sendMessage(plugin.getMessageManager().format("property-not-found", "name", extendPropName));
                return true;
            }

            // extendRental hands back a future that may complete off the main thread, so the reply
            // is wrapped in runTask before the player is messaged; this method returns true right
            // away, before the outcome is known.
            plugin.getRentalManager().extendRental(player, extendProperty).thenAccept(extendResult -> {
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    switch (extendResult) {
                        case SUCCESS -> player.sendMessage(plugin.getMessageManager().format("rental-extended",
                                "property", extendProperty.getName(), "days", extendProperty.getDurationDays()));
                        // Echoes the name exactly as the player typed it, while the success
                        // message uses the property's stored name.
                        case NO_ACTIVE_RENTAL -> player.sendMessage(plugin.getMessageManager()
                                .format("not-your-rental", "property", extendPropName));
                        case INSUFFICIENT_FUNDS -> player.sendMessage(plugin.getMessageManager().format(
                                "insufficient-funds", "cost", MessageUtils.formatMoney(extendProperty.getPrice())));
                        case NO_ECONOMY -> player.sendMessage(plugin.getMessageManager().get("no-economy"));
                        // Any other result the rental manager returns gets the generic error.
                        default -> player.sendMessage(plugin.getMessageManager().get("error-generic"));
                    }
                });
            });
            return true;
        }

        // Default: /rent <property>
        String propName = args[0];
        // A first argument that matched no keyword is looked up as a property name; an unknown
        // name stops here with property-not-found.
        Property property = plugin.getPropertyManager().getProperty(propName);
        if (property == null) {
            player.sendMessage(plugin.getMessageManager().format("property-not-found", "name", propName));
            return true;
        }

        // Result arrives asynchronously; messages are sent back on the main thread
        plugin.getRentalManager().rentProperty(player, property).thenAccept(result -> {
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                switch (result) {
                    case SUCCESS -> player.sendMessage(plugin.getMessageManager()
                            .format("rental-success", "property", property.getName(),
                                    "days", property.getDurationDays(),
                                    "cost", MessageUtils.formatMoney(property.getPrice())));
                    // ALREADY_RENTED refers to this property being held; ALREADY_HAS_PROPERTY is
                    // reported to the player as reaching their property limit.
                    case ALREADY_RENTED -> player.sendMessage(plugin.getMessageManager()
                            .format("property-not-available", "property", propName));
                    case ALREADY_HAS_PROPERTY -> player.sendMessage(plugin.getMessageManager()
                            .get("max-properties-reached"));
                    case INSUFFICIENT_FUNDS -> player.sendMessage(plugin.getMessageManager()
                            .format("insufficient-funds", "cost", MessageUtils.formatMoney(property.getPrice())));
                    case NO_ECONOMY -> player.sendMessage(plugin.getMessageManager().get("no-economy"));
                    // The rental manager can report the property as missing itself, so this is
                    // handled even though the lookup above found it.
                    case PROPERTY_NOT_FOUND -> player.sendMessage(plugin.getMessageManager()
                            .format("property-not-found", "name", propName));
                    default -> player.sendMessage(plugin.getMessageManager().get("error-generic"));
                }
            });
        });
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                 @NotNull String label, @NotNull String[] args) {
        // Candidates are gathered per argument position first and then narrowed by the typed
        // prefix at the end.
        List<String> completions = new ArrayList<>();

        // First position offers the extend and tp keywords followed by every property name.
        if (args.length == 1) {
            completions.add("extend");
            completions.add("tp");
            plugin.getPropertyManager().getAllProperties().forEach(p -> completions.add(p.getName()));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("extend")) {
            plugin.getPropertyManager().getAllProperties().forEach(p -> completions.add(p.getName()));
        } else if (args.length == 2 && args[0].equalsIgnoreCase("tp") && sender instanceof Player player) {
            // /rent tp <property>
            boolean isAdmin = player.hasPermission("norvemex.admin");
            // For tp, only properties the player could actually enter are listed, using the same
            // admin, tenant and trust tests as the command itself.
            for (Property property : plugin.getPropertyManager().getAllProperties()) {
                boolean isTenant = property.getCurrentTenant() != null && property.getCurrentTenant().equals(player.getUniqueId());
                boolean isTrusted = plugin.getTrustManager().isTrusted(property.getName(), player.getUniqueId());
                if (isAdmin || isTenant || isTrusted) {
                    completions.add(property.getName());
                }
            }
        }

        // The prefix match ignores case: typing "Ca" keeps "cabin" and "CastleHall" but drops
        // "tp". Positions with no branch above leave the list empty, so nothing is suggested.
        String partial = args[args.length - 1].toLowerCase();
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
    }
}
