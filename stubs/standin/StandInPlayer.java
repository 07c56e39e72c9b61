// Stand-in for a connected player on the stand-in server: prints what the player is sent, opens and teleports.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID id;
    boolean op;
    ItemStack mainHand;
    StandInInventory open;

    StandInPlayer(StandInServer server, String name) {
        this.server = server;
        this.name = name;
        this.id = offlineId(name);
    }

    /** The UUID an offline-mode server gives a player of this name. */
    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player known only by name or UUID. */
    record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : message.split("\n")) {
            server.print("[" + name + "] " + StandInServer.strip(line));
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op gets every permission here, whereas in Bukkit an op lacks a permission whose
        // plugin.yml default is false or not op.
        return op || server.isDefaultPermission(permission);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatch(this, command);
    }

    @Override
    public boolean teleport(Location location) {
        server.print(String.format(Locale.ROOT, "[%s] teleported to %s %.1f %.1f %.1f", name,
                location.getWorld().getName(), location.getX(), location.getY(), location.getZ()));
        return true;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Any Inventory that is not a StandInInventory fails this cast, and the returned view
        // carries nothing, unlike Bukkit's view of the top and bottom inventories.
        open = (StandInInventory) inventory;
        sendMessage("opened inventory \"" + open.title + "\" (" + open.getSize() + " slots)");
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                StringBuilder text = new StringBuilder("  slot " + slot + ": " + item.getType() + " " + meta.getDisplayName());
                if (meta.getLore() != null) {
                    meta.getLore().forEach(line -> text.append(" | ").append(line));
                }
                sendMessage(text.toString());
            }
        }
        return new InventoryView() { };
    }

    @Override
    public void closeInventory() {
        if (open != null) {
            open = null;
            sendMessage("closed inventory");
        }
    }
}
