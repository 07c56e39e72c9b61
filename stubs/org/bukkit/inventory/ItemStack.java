// Stand-in for the Bukkit API's org.bukkit.inventory.ItemStack class (Paper/Spigot server API); it keeps a name and lore as its meta.
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private String displayName;
    private List<String> lore;

    /**
     * No amount is kept, whereas Bukkit's one-argument constructor makes a stack of one.
     */
    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** Returns a copy, as on a server: changes count once handed back to setItemMeta. */
    public ItemMeta getItemMeta() {
        // Gives a meta even for AIR, where Bukkit gives null.
        return new Meta(displayName, lore);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // A null meta throws here, whereas Bukkit accepts null and clears the stack's meta.
        displayName = itemMeta.getDisplayName();
        lore = itemMeta.getLore() == null ? null : List.copyOf(itemMeta.getLore());
        return true;
    }

    private static final class Meta implements ItemMeta {
        private String name;
        private List<String> lore;

        Meta(String name, List<String> lore) {
            this.name = name;
            this.lore = lore;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public void setDisplayName(String name) {
            this.name = name;
        }

        @Override
        public List<String> getLore() {
            return lore;
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore;
        }
    }
}
