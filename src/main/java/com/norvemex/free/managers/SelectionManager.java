/*
 * Keeps each player's corners in two in-memory maps keyed by UUID and builds a normalised box from
 * them on request. Corners may be set in either order, and each click overwrites the earlier one.
 * getSelection combines them, and clearSelection drops both.
 */
package com.norvemex.free.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Holds each admin's two region corners, set with the iron shovel.
 */
public class SelectionManager {

    private final Map<UUID, Location> corner1 = new HashMap<>();
    private final Map<UUID, Location> corner2 = new HashMap<>();

    /**
     * A region box with inclusive block bounds, sorted so min is never above max.
     */
    public record RegionBounds(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {

        /**
         * The +1 treats max as an inclusive block, so bounds 0 to 10 span 11 blocks and the centre
         * is 5.5.
         */
        public double centerX() {
            return (minX + maxX + 1) / 2.0;
        }

        public double centerY() {
            return (minY + maxY + 1) / 2.0;
        }

        public double centerZ() {
            return (minZ + maxZ + 1) / 2.0;
        }
    }

    public void setCorner1(UUID player, Location location) {
        corner1.put(player, location);
    }

    public void setCorner2(UUID player, Location location) {
        corner2.put(player, location);
    }

    /**
     * Returns the box between the two corners, or null while a corner is missing or the corners
     * lie in different worlds.
     */
    public RegionBounds getSelection(UUID player) {
        Location a = corner1.get(player);
        Location b = corner2.get(player);
        // The two worlds are compared by name.
        if (a == null || b == null || !a.getWorld().getName().equals(b.getWorld().getName())) {
            return null;
        }
        // Min and max are taken per axis, so corners 4 5 6 and 1 2 3 give min 1 2 3 and max 4 5 6,
        // whichever was clicked first.
        return new RegionBounds(a.getWorld().getName(),
                Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()),
                Math.min(a.getBlockZ(), b.getBlockZ()), Math.max(a.getBlockX(), b.getBlockX()),
                Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()));
    }

    public void clearSelection(UUID player) {
        corner1.remove(player);
        corner2.remove(player);
    }
}
