// Stand-in for the Bukkit API's org.bukkit.inventory.EquipmentSlot enum (Paper/Spigot server API): the two hands.
package org.bukkit.inventory;

/**
 * Holds only the hands, whereas Bukkit's enum also has HEAD, CHEST, LEGS and FEET.
 */
public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
