package com.norvemex.free.models;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Represents a rental property with region support.
 * If region coordinates are set, they take precedence over the spawn location.
 */
public class Property {

    private final int id;
    private String name;
    private PropertyType type;
    private double price;
    private int durationDays;
    private boolean available;
    private UUID currentTenant;

    private String world;
    private double x;
    private double y;
    private double z;

    /**
     * PROPERTY REGION — defines the rentable area (e.g., a building, room, or apartment).
     * If no region world is set or min and max are the same point, no region has been
     * selected yet and the property falls back to the spawn location (x, y, z).
     */
    private int minX, minY, minZ;
    private int maxX, maxY, maxZ;
    /** World of the region. If null or empty, the property has no region. */
    private String regionWorld;

    public Property(int id, String name, PropertyType type, double price, int durationDays,
                    boolean available, UUID currentTenant, String world, double x, double y,
                    double z, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                    String regionWorld) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.price = price;
        this.durationDays = durationDays;
        this.available = available;
        this.currentTenant = currentTenant;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.regionWorld = regionWorld;
    }

    /** Convenience constructor without region data — defaults region to (0,0,0) and null world. */
    public Property(int id, String name, PropertyType type, double price, int durationDays,
                    boolean available, UUID currentTenant, String world, double x, double y, double z) {
        // Zero corners and a null region world make hasRegion false, so getLocation uses the spawn
        // point.
        this(id, name, type, price, durationDays, available, currentTenant, world, x, y, z,
             0, 0, 0, 0, 0, 0, null);
    }

    // ── Basic Getters/Setters ────────────────────────────────────────────────

    public int getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public PropertyType getType() { return type; }
    public void setType(PropertyType type) { this.type = type; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public int getDurationDays() { return durationDays; }
    public void setDurationDays(int durationDays) { this.durationDays = durationDays; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public UUID getCurrentTenant() { return currentTenant; }
    /**
     * Nothing here keeps the tenant in step with available, so callers must update both.
     */
    public void setCurrentTenant(UUID currentTenant) { this.currentTenant = currentTenant; }

    // ── Spawn Coordinate Getters ─────────────────────────────────────────────

    public String getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    // ── Region Coordinate Getters ────────────────────────────────────────────

    public int getMinX() { return minX; }
    public int getMinY() { return minY; }
    public int getMinZ() { return minZ; }
    public int getMaxX() { return maxX; }
    public int getMaxY() { return maxY; }
    public int getMaxZ() { return maxZ; }

    public String getRegionWorld() { return regionWorld; }

    // ── Region Helpers ────────────────────────────────────────────────────────

    /**
     * Returns true if this property has a region defined.
     * A region is "set" if it has a region world and min and max are not the same point.
     */
    public boolean hasRegion() {
        // Region world must be specified
        if (regionWorld == null || regionWorld.isEmpty()) return false;
        // At least one axis must span a range > 0 (not a single-point region)
        return minX != maxX || minY != maxY || minZ != maxZ;
    }

    /**
     * Returns a human-readable string summarizing the property's region.
     */
    public String getRegionDisplay() {
        if (!hasRegion()) {
            return "§7No region selected";
        }
        // Corners are shown as stored, with no sorting into a true min and max.
        return "§7(" + minX + ", " + minY + ", " + minZ + ") §8→ §7(" + maxX + ", " + maxY + ", " + maxZ + ") §8in §7" + regionWorld;
    }

    /**
     * Returns the current availability status with color coding.
     */
    public String getStatusDisplay() {
        // Status reflects only the available flag. currentTenant is not consulted.
        return available ? "§aAvailable" : "§cRented";
    }

    // ── Teleport Location ────────────────────────────────────────────────────

    /**
     * Returns a Location representing where a player should TP to when selecting this property.
     * Priority:
     *   1. Region center with head-space check (if region set) — the lowest safe spot inside the region
     *   2. Region center above region maxY (fallback if no safe spot found inside region)
     *   3. Spawn point (if no region set)
     * Returns null if the world is unset or not loaded.
     */
    public Location getLocation() {
        // A region is resolved in its own world, and the spawn point in the spawn world.
        String targetWorld = hasRegion() ? regionWorld : world;
        if (targetWorld == null || targetWorld.isEmpty()) return null;

        World bukkitWorld = Bukkit.getWorld(targetWorld);
        if (bukkitWorld == null) return null;

        if (hasRegion()) {
            // Calculate center of region
            double centerX = (minX + maxX) / 2.0 + 0.5;
            // The center is the midpoint of the stored corners plus 0.5, so it lands on a block
            // center. For example, minX 10 and maxX 14 give 12.5, which is block 12.
            double centerZ = (minZ + maxZ) / 2.0 + 0.5;
            // If minY is greater than maxY, the scan never runs and the above-region fallback is
            // used.
            // Scan from the LOW end of the region upward to find a safe standing spot
            // (two passable blocks above solid ground)
            for (int y = minY; y <= maxY; y++) {
                // The scan starts at minY and returns the first match, so the result is the lowest
                // spot that fits. The ground block checked for minY sits one below the region.
                Block groundBlock = bukkitWorld.getBlockAt((int) Math.floor(centerX), y - 1, (int) Math.floor(centerZ));
                Block standBlock = bukkitWorld.getBlockAt((int) Math.floor(centerX), y, (int) Math.floor(centerZ));
                Block headBlock = bukkitWorld.getBlockAt((int) Math.floor(centerX), y + 1, (int) Math.floor(centerZ));

                // The ground must be solid and the feet and head blocks passable, so a player fits
                // two blocks tall. Anything weaker risks spawning inside blocks or over a drop.
                if (groundBlock.getType().isSolid() && standBlock.isPassable() && headBlock.isPassable()) {
                    // The y value is the block the feet stand in, with no offset, while x and z
                    // keep the half-block centering.
                    return new Location(bukkitWorld, centerX, y, centerZ);
                }
            }

            // Fallback: teleport to high end of region at slight elevation
            return new Location(bukkitWorld, centerX, maxY + 1.5, centerZ);
        }

        // Fallback: use spawn location
        return new Location(bukkitWorld, x, y, z);
    }
}
