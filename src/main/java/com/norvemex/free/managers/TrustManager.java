package com.norvemex.free.managers;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.database.DatabaseManager;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Manages property trust relationships (build permissions).
 * 
 * Trust data is cached in-memory for fast permission checks,
 * with persistence delegated to DatabaseManager.
 */
public class TrustManager {

    private final NorveMexFree plugin;
    private final DatabaseManager db;

    /**
     * Cache: propertyName (lowercase) → Set of trusted player UUIDs.
     * Loaded on startup, updated on add/remove operations.
     */
    private final Map<String, Set<UUID>> cache = new HashMap<>();

    public TrustManager(NorveMexFree plugin) {
        this.plugin = plugin;
        this.db = plugin.getDatabaseManager();
    }

    // ================================================================
    //  Cache Lifecycle
    // ================================================================

    /**
     * Load all trust data from the database into the cache.
     */
    public void loadAll() {
        try {
            // The cache is cleared before the query, so a failed load leaves it empty rather than
            // stale.
            cache.clear();
            db.loadAllTrust().forEach((propName, uuids) ->
                    cache.put(propName.toLowerCase(), new HashSet<>(uuids)));
            plugin.getLogger().info("[NorveMex] Loaded " + countAll() + " trust relationship(s).");
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to load trust data", e);
        }
    }

    /**
     * Remove all trust entries for a deleted property, from the cache and the database.
     * Called by PropertyManager when a property is removed.
     */
    public void clearProperty(String propertyName) {
        // The cache entry is dropped even if the database delete then fails.
        cache.remove(propertyName.toLowerCase());
        try {
            db.removeAllTrustForProperty(propertyName);
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to clear trust for " + propertyName, e);
        }
    }

    // ================================================================
    //  Query (from cache)
    // ================================================================

    /**
     * Returns {@code true} if the given player UUID is trusted on the given property.
     * Always reads from the in-memory cache — no database access on this path.
     */
    public boolean isTrusted(String propertyName, UUID uuid) {
        Set<UUID> trusted = cache.get(propertyName.toLowerCase());
        return trusted != null && trusted.contains(uuid);
    }

    /**
     * Returns the set of trusted player UUIDs for a property.
     * Returns an unmodifiable view of the cache entry.
     */
    public Set<UUID> getTrusted(String propertyName) {
        Set<UUID> trusted = cache.get(propertyName.toLowerCase());
        // The view is live: it reflects later add and remove calls, but callers cannot modify it.
        return trusted == null ? Collections.emptySet() : Collections.unmodifiableSet(trusted);
    }

    // ================================================================
    //  Mutations (cache updated first; rolled back if the DB write fails)
    // ================================================================

    public enum TrustResult { SUCCESS, ALREADY_TRUSTED, ERROR }

    /**
     * Add a player to the trust list for a property.
     * The cache is updated first, then the database is written.
     */
    public TrustResult addTrust(String propertyName, UUID uuid, String playerName) {
        String key = propertyName.toLowerCase();
        // A new property gets an empty set here. The set stays in the map even if the write below
        // is rolled back.
        Set<UUID> trusted = cache.computeIfAbsent(key, k -> new HashSet<>());

        // Set.add returns false for an existing member, so duplicates skip the database write.
        if (!trusted.add(uuid)) {
            return TrustResult.ALREADY_TRUSTED;
        }

        // Persist to database
        try {
            db.addTrust(propertyName, uuid, playerName);
            return TrustResult.SUCCESS;
        } catch (SQLException e) {
            // Roll back cache on DB failure
            trusted.remove(uuid);
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to add trust", e);
            return TrustResult.ERROR;
        }
    }

    public enum UntrustResult { SUCCESS, NOT_TRUSTED, ERROR }

    /**
     * Remove a player from the trust list for a property.
     */
    public UntrustResult removeTrust(String propertyName, UUID uuid) {
        String key = propertyName.toLowerCase();
        Set<UUID> trusted = cache.get(key);

        // A missing set or an absent UUID returns NOT_TRUSTED without touching the database.
        if (trusted == null || !trusted.remove(uuid)) {
            return UntrustResult.NOT_TRUSTED;
        }

        // Persist removal
        try {
            // If this write throws, the UUID is re-added to the set, restoring the cache.
            db.removeTrust(propertyName, uuid);
            return UntrustResult.SUCCESS;
        } catch (SQLException e) {
            // Roll back cache on DB failure
            trusted.add(uuid);
            plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to remove trust", e);
            return UntrustResult.ERROR;
        }
    }

    private int countAll() {
        return cache.values().stream().mapToInt(Set::size).sum();
    }
}
