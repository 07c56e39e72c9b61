/*
 * Keeps every property in a concurrent map keyed by lowercased name, filled by loadAll and kept in
 * step with the database by each method that changes a property. Create, delete and the price,
 * duration and type setters run their database work through CompletableFuture.supplyAsync on the
 * common fork-join pool. They report outcomes as result codes or booleans, and SQL errors are
 * logged rather than thrown. Lookups read only the map, so loadAll has to run before they return
 * anything. updateAvailability runs on the caller's thread and is what rental code uses to mark a
 * property taken or free. Deleting a property also drops its trust entries through the trust
 * manager.
 */
package com.norvemex.free.managers;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.database.DatabaseManager;
import com.norvemex.free.models.Property;
import com.norvemex.free.models.PropertyType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Location;

/**
 * CRUD management for properties. Keeps an in-memory cache and
 * delegates persistence to DatabaseManager.
 */
public class PropertyManager {

    private final NorveMexFree plugin;
    private final DatabaseManager db;
    /**
     * Written from async tasks and read from other threads, hence the concurrent map. Lowercased
     * keys make every lookup case-insensitive, so "Shop" and "shop" name the same entry.
     */
    private final Map<String, Property> cache = new ConcurrentHashMap<>(); // keyed by lowercase name

    public PropertyManager(NorveMexFree plugin) {
        this.plugin = plugin;
        this.db = plugin.getDatabaseManager();
    }

    // ================================================================
    //  Cache Lifecycle
    // ================================================================

    /** Load all properties from the database into the cache. */
    public void loadAll() {
        try {
            List<Property> properties = db.getAllProperties();
            // The map is cleared only after the query succeeds, so a failed load keeps the
            // previous contents. Readers on other threads can briefly see a partly filled map
            // while the loop runs.
            cache.clear();
            for (Property p : properties) {
                // Two rows whose names differ only in case collapse to one key, and the later row
                // wins.
                cache.put(p.getName().toLowerCase(), p);
            }
            plugin.getLogger().info("[NorveMex] Loaded " + cache.size() + " properties.");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to load properties", e);
        }
    }

    // ================================================================
    //  Create
    // ================================================================

    /**
     * Result codes for property creation.
     */
    public enum CreateResult {
        SUCCESS,
        ALREADY_EXISTS,
        FREE_LIMIT_REACHED,
        OVERLAPPING_REGION,
        ERROR;

        /** Used for overlap errors to carry the conflicting property name. */
        public String conflictingProperty;

        /**
         * The name is stored on the enum constant itself, and that single instance is returned, so
         * the value stays there until the next call overwrites it.
         */
        public CreateResult withConflict(String name) {
            this.conflictingProperty = name;
            return this;
        }
    }

    public CompletableFuture<CreateResult> createProperty(String name, PropertyType type,
        double price, int durationDays,
        SelectionManager.RegionBounds bounds) {
        // An SQLException becomes ERROR, so the future completes normally. Other runtime
        // exceptions, such as a null name, complete it exceptionally instead.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Duplicate name check
                if (cache.containsKey(name.toLowerCase())) {
                    // Checked against the cache only, ignoring case.
                    return CreateResult.ALREADY_EXISTS;
                }

                // Free version limit
                int maxProperties = plugin.getConfigManager().getFreeVersionMaxProperties();
                // A limit of 0 or less turns the cap off. The count comes from the database, not
                // the cache. For example, with a limit of 5 and 5 rows stored, creation is
                // refused.
                if (maxProperties > 0) {
                    int currentCount = db.getPropertyCount();
                    if (currentCount >= maxProperties) {
                        return CreateResult.FREE_LIMIT_REACHED;
                    }
                }

                // Overlap check, skipped when allow-overlapping-regions is true
                String conflicting = plugin.getConfigManager().isAllowOverlappingRegions() ? null : db.findOverlappingProperty(
                    bounds.world(),
                    bounds.minX(), bounds.minY(), bounds.minZ(),
                    bounds.maxX(), bounds.maxY(), bounds.maxZ(),
                    null);

                // This is null when overlaps are allowed or no stored region intersects the
                // bounds.
                if (conflicting != null) {
                    return CreateResult.OVERLAPPING_REGION.withConflict(conflicting);
                }

                // Persist and cache
                int id = db.createProperty(
                    name, type, price, durationDays,
                    bounds.world(), bounds.centerX(), bounds.centerY(), bounds.centerZ(),
                    bounds.minX(), bounds.minY(), bounds.minZ(),
                    bounds.maxX(), bounds.maxY(), bounds.maxZ(),
                    bounds.world());

                // Mirrors the new row, using the id the database returned. The property starts
                // available with no tenant.
                Property property = new Property(
                    id, name, type, price, durationDays, true, null,
                    bounds.world(), bounds.centerX(), bounds.centerY(), bounds.centerZ(),
                    bounds.minX(), bounds.minY(), bounds.minZ(),
                    bounds.maxX(), bounds.maxY(), bounds.maxZ(),
                    bounds.world());

                // The key is lowercased, but the Property keeps the name as given.
                cache.put(name.toLowerCase(), property);
                return CreateResult.SUCCESS;

            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to create property", e);
                return CreateResult.ERROR;
            }
        });
    }

    // ================================================================
    //  Delete
    // ================================================================

    public CompletableFuture<Boolean> deleteProperty(String name) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The name goes to the database as given. The cache and trust entries are cleared
                // only when the database reports a deletion.
                boolean result = db.deleteProperty(name);
                if (result) {
                    cache.remove(name.toLowerCase());
                    // Also clear any lingering trust entries for this property
                    if (plugin.getTrustManager() != null) {
                        plugin.getTrustManager().clearProperty(name);
                    }
                }
                return result;
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to delete property", e);
                return false;
            }
        });
    }

    // ================================================================
    //  Update
    // ================================================================

    public CompletableFuture<Boolean> setPrice(String name, double price) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The database is written first. The cached object changes only if that write
                // reports success and the property is cached. The two setters below follow the
                // same pattern.
                boolean result = db.updatePropertyPrice(name, price);
                Property cached = cache.get(name.toLowerCase());
                if (result && cached != null) cached.setPrice(price);
                return result;
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to set price", e);
                return false;
            }
        });
    }

    public CompletableFuture<Boolean> setDuration(String name, int days) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                boolean result = db.updatePropertyDuration(name, days);
                Property cached = cache.get(name.toLowerCase());
                if (result && cached != null) cached.setDurationDays(days);
                return result;
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to set duration", e);
                return false;
            }
        });
    }

    public CompletableFuture<Boolean> setType(String name, PropertyType type) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                boolean result = db.updatePropertyType(name, type);
                Property cached = cache.get(name.toLowerCase());
                if (result && cached != null) cached.setType(type);
                return result;
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to set type", e);
                return false;
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. A failure is only logged, so callers cannot detect
     * it, and the cache stays unchanged because it is updated after the database call. Passing a
     * null tenant clears the occupant.
     */
    public void updateAvailability(String name, boolean available, UUID tenant) {
        try {
            db.updatePropertyAvailability(name, available, tenant);
            Property cached = cache.get(name.toLowerCase());
            if (cached != null) {
                cached.setAvailable(available);
                cached.setCurrentTenant(tenant);
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to update availability", e);
        }
    }

    // ================================================================
    //  Lookup
    // ================================================================

    public Property getProperty(String name) {
        // Returns null for an unknown name. A null name throws.
        return cache.get(name.toLowerCase());
    }

    public Collection<Property> getAllProperties() {
        // A read-only live view, so later cache changes show through it.
        return Collections.unmodifiableCollection(cache.values());
    }

    /**
     * A snapshot list built at call time, so later changes do not affect it.
     */
    public List<Property> getAvailableProperties() {
        List<Property> available = new ArrayList<>();
        for (Property p : cache.values()) {
            if (p.isAvailable()) available.add(p);
        }
        return available;
    }

    public boolean exists(String name) {
        return cache.containsKey(name.toLowerCase());
    }

    public int getCount() {
        return cache.size();
    }

    /**
     * Find the property whose stored bounds contain the given location.
     *
     * @param loc The location to check.
     * @return The containing property, or {@code null} if none.
     */
    public Property getPropertyAt(Location loc) {
        // Locations with no world can never match a region.
        if (loc == null || loc.getWorld() == null) return null;

        String worldName = loc.getWorld().getName();
        int bx = loc.getBlockX(), by = loc.getBlockY(), bz = loc.getBlockZ();

        // Linear scan in the map's unspecified order. When overlapping regions are allowed,
        // whichever matching property comes up first is returned.
        for (Property property : cache.values()) {
            // Properties without a stored region are skipped.
            if (!property.hasRegion()) continue;
            if (!property.getRegionWorld().equals(worldName)) continue;

            // Both ends are inclusive. With minX 0 and maxX 10, block x 10 is inside and 11 is
            // outside.
            if (bx >= property.getMinX() && bx <= property.getMaxX()
                    && by >= property.getMinY() && by <= property.getMaxY()
                    && bz >= property.getMinZ() && bz <= property.getMaxZ()) {
                return property;
            }
        }
        return null;
    }
}
