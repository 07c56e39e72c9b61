/*
 * Carries out the /rentadmin subcommands for a player holding norvemex.admin. onCommand wraps
 * handleCommand, which handles reload and create first. Every other subcommand finds an existing
 * property by its second argument, then calls the matching PropertyManager update or showInfo.
 * Updates and lookups return CompletableFutures, and each callback is moved back onto the server's
 * main thread through the scheduler before any message is sent. Region corners come from
 * SelectionManager and are cleared only after a successful create, and tab completion offers
 * subcommands, property names and type names filtered by the typed prefix.
 */
package com.norvemex.free.commands;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.config.MessageManager;
import com.norvemex.free.managers.PropertyManager;
import com.norvemex.free.managers.SelectionManager;
import com.norvemex.free.models.Property;
import com.norvemex.free.models.PropertyType;
import com.norvemex.free.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles /rentadmin create, delete, setprice, setduration, settype, info and reload.
 */
public class RentAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Used both to check the first argument and as the first-word tab completions, so a new
     * subcommand must be added here and handled in the switch below.
     */
    private static final List<String> SUBCOMMANDS =
            List.of("create", "delete", "setprice", "setduration", "settype", "info", "reload");

    private final NorveMexFree plugin;

    public RentAdminCommand(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    /**
     * Same wrapper as RentCommand: failures are logged and reported, and true is returned so
     * Bukkit shows no usage text.
     */
    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        try {
            return handleCommand(sender, args);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] /" + label + " command failed", e);
            sender.sendMessage("§cNorveMex internal error. Please check the console.");
            return true;
        }
    }

    /**
     * Always returns true, and every refusal is reported through a message key. The console is
     * refused before the permission check, and the permission check comes before any subcommand,
     * reload included.
     */
    private boolean handleCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }

        MessageManager messages = plugin.getMessageManager();
        if (!player.hasPermission("norvemex.admin")) {
            player.sendMessage(messages.get("no-permission"));
            return true;
        }

        // Lower-cased so SetPrice and setprice dispatch alike. With no argument the empty string
        // results, which is not in SUBCOMMANDS and so gets the usage message.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        if (sub.equals("reload")) {
            plugin.getConfigManager().reload();
            messages.load();
            player.sendMessage(messages.get("config-reloaded"));
            return true;
        }
        // A create with no name skips this branch and reaches the usage check below, which
        // excludes create explicitly.
        if (sub.equals("create") && args.length >= 2) {
            handleCreate(player, args);
            return true;
        }

        // Every other subcommand names an existing property.
        int needed = sub.equals("delete") || sub.equals("info") ? 2 : 3;
        // needed counts the subcommand itself: delete Villa needs 2 arguments and setprice Villa 5
        // needs 3, so setprice Villa alone gets the usage text.
        if (!SUBCOMMANDS.contains(sub) || sub.equals("create") || args.length < needed) {
            player.sendMessage(messages.get("usage-admin"));
            return true;
        }
        Property property = plugin.getPropertyManager().getProperty(args[1]);
        if (property == null) {
            player.sendMessage(messages.format("property-not-found", "name", args[1]));
            return true;
        }
        // The stored spelling replaces the typed one, so setprice villa still answers Price of
        // Villa set to 75.50, as the tests expect.
        String name = property.getName();
        PropertyManager properties = plugin.getPropertyManager();

        // Only delete, the three setters and info reach this switch, and info is the default
        // branch. A failed parse has already messaged the player, so its branch sends nothing
        // more.
        switch (sub) {
            case "delete" -> reply(player, properties.deleteProperty(name), "property-deleted", "name", name);
            case "setprice" -> {
                Double price = parseDouble(player, args[2]);
                if (price != null) {
                    reply(player, properties.setPrice(name, price), "price-set",
                            "name", name, "price", MessageUtils.formatMoney(price));
                }
            }
            case "setduration" -> {
                Integer days = parseInt(player, args[2]);
                if (days != null) {
                    reply(player, properties.setDuration(name, days), "duration-set", "name", name, "days", days);
                }
            }
            case "settype" -> {
                PropertyType type = parseType(player, args[2]);
                if (type != null) {
                    reply(player, properties.setType(name, type), "type-set", "name", name, "type", type);
                }
            }
            default -> showInfo(player, property);
        }
        return true;
    }

    // ── Create ─────────────────────────────────────────────────────────────────

    private void handleCreate(Player player, String[] args) {
        MessageManager messages = plugin.getMessageManager();
        SelectionManager.RegionBounds bounds = plugin.getSelectionManager().getSelection(player.getUniqueId());
        if (bounds == null) {
            player.sendMessage(messages.get("selection-incomplete"));
            return;
        }

        String name = args[1];
        // Missing trailing arguments fall back to HOUSE and the configured default price and days.
        // With defaults of 12.5 and 2, create Cabin gets 12.50 and 2 days. Each parser reports its
        // own failure and returns null.
        PropertyType type = args.length > 2 ? parseType(player, args[2]) : PropertyType.HOUSE;
        Double price = args.length > 3 ? parseDouble(player, args[3]) : Double.valueOf(plugin.getConfigManager().getDefaultPrice());
        Integer days = args.length > 4 ? parseInt(player, args[4]) : Integer.valueOf(plugin.getConfigManager().getDefaultDurationDays());
        // A null here means a parse already failed and was reported, so nothing is created.
        if (type == null || price == null || days == null) {
            return;
        }

        // The outcome arrives through the future, and runTask moves the replies and the selection
        // clear onto the main thread.
        plugin.getPropertyManager().createProperty(name, type, price, days, bounds).thenAccept(result ->
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                switch (result) {
                    case SUCCESS -> {
                        // The selection is cleared only on success, so after a refusal the admin
                        // can retry with the same corners.
                        plugin.getSelectionManager().clearSelection(player.getUniqueId());
                        player.sendMessage(messages.format("property-created", "name", name));
                    }
                    case ALREADY_EXISTS -> player.sendMessage(messages.format("property-exists", "name", name));
                    // {limit} is filled with the configured maximum, giving for example Maximum 5
                    // rental properties allowed.
                    case FREE_LIMIT_REACHED -> player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfigManager().getFreeVersionLimitMessage().replace("{limit}",
                                    String.valueOf(plugin.getConfigManager().getFreeVersionMaxProperties()))));
                    case OVERLAPPING_REGION -> player.sendMessage(messages.format("property-overlap",
                            "property", result.conflictingProperty));
                    default -> player.sendMessage(messages.get("error-generic"));
                }
            }));
    }

    // ── Info ───────────────────────────────────────────────────────────────────

    private void showInfo(Player player, Property property) {
        MessageManager messages = plugin.getMessageManager();
        // The rental is looked up asynchronously. A null rental means nobody rents the property,
        // and the tenant line is left out.
        plugin.getRentalManager().getActiveRental(property).thenAccept(rental ->
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                player.sendMessage(messages.format("info-header", "name", property.getName()));
                player.sendMessage(messages.format("info-details", "type", property.getType(),
                        "price", MessageUtils.formatMoney(property.getPrice()), "days", property.getDurationDays()));
                player.sendMessage(messages.format("info-status", "status", property.getStatusDisplay()));
                player.sendMessage(messages.format("info-region", "region", property.getRegionDisplay()));
                if (rental != null) {
                    player.sendMessage(messages.format("info-tenant", "tenant", rental.getTenantName(),
                            "expires", rental.getFormattedExpiration(), "time_left", rental.getFormattedTimeLeft()));
                }
            }));
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    /** Sends the key's message when the update succeeded, or error-generic when it did not. */
    private void reply(Player player, CompletableFuture<Boolean> update, String key, Object... nameValuePairs) {
        // thenAccept runs only when the future completes normally, so a future that completes
        // exceptionally sends the player no reply.
        update.thenAccept(ok -> plugin.getServer().getScheduler().runTask(plugin, () ->
                player.sendMessage(ok ? plugin.getMessageManager().format(key, nameValuePairs)
                        : plugin.getMessageManager().get("error-generic"))));
    }

    /**
     * Accepts any text Double.parseDouble takes, such as 75.5 or 1e3. Anything else gets
     * invalid-number and null.
     */
    private Double parseDouble(Player player, String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getMessageManager().format("invalid-number", "value", value));
            return null;
        }
    }

    /**
     * Integer.parseInt also throws for values outside the int range, so 9999999999 is reported as
     * invalid-number too.
     */
    private Integer parseInt(Player player, String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            player.sendMessage(plugin.getMessageManager().format("invalid-number", "value", value));
            return null;
        }
    }

    /**
     * On an unknown name the reply lists every constant, as [HOUSE, APARTMENT, SHOP, PLOT].
     */
    private PropertyType parseType(Player player, String value) {
        PropertyType type = PropertyType.fromString(value);
        if (type == null) {
            player.sendMessage(plugin.getMessageManager().format("invalid-type", "value", value,
                    "types", Arrays.toString(PropertyType.values())));
        }
        return type;
    }

    /**
     * The second word lists every property name, whatever the subcommand. The third lists type
     * names only after settype or create.
     */
    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                                 @NotNull String label, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            completions.addAll(SUBCOMMANDS);
        } else if (args.length == 2) {
            plugin.getPropertyManager().getAllProperties().forEach(p -> completions.add(p.getName()));
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("settype") || args[0].equalsIgnoreCase("create"))) {
            Arrays.stream(PropertyType.values()).forEach(t -> completions.add(t.name()));
        }

        // Same prefix filter as RentCommand, ignoring case.
        String partial = args[args.length - 1].toLowerCase();
        // Example: create Home a collects the four types, and the lower-cased prefix a keeps only
        // APARTMENT.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(partial))
                .collect(Collectors.toList());
    }
}
