// Stand-in for the Bukkit API's org.bukkit.inventory.meta.ItemMeta interface (Paper/Spigot server API).
package org.bukkit.inventory.meta;

import java.util.List;

public interface ItemMeta {

    String getDisplayName();

    void setDisplayName(String name);

    List<String> getLore();

    void setLore(List<String> lore);
}
