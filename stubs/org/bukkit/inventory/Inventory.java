// Stand-in for the Bukkit API's org.bukkit.inventory.Inventory interface (Paper/Spigot server API).
package org.bukkit.inventory;

public interface Inventory {

    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
