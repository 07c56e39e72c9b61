// Stand-in for a server's chest inventory: a title and a row of item slots.
package standin;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {

    final String title;
    private final ItemStack[] items;

    /**
     * Takes any size, whereas Bukkit's createInventory demands a multiple of 9 from 9 to 54.
     */
    StandInInventory(int size, String title) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
