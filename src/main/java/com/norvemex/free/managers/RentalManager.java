/*
 * Runs renting, extending, queries and expiry off the caller's thread through CompletableFuture.
 * Property state comes from the PropertyManager cache and rental rows from the database. Renting
 * and extending check funds, withdraw through Vault and write the row, paying the charge back if
 * that write throws. A successful rent then marks the property taken through
 * PropertyManager.updateAvailability. checkExpiredRentals is driven by the repeating task: it
 * fetches the active rentals, matches each expired one to its cached property by id, and calls
 * expireRental, which closes the row and frees the property. Failures are reported as enum codes,
 * empty lists or null, and SQL errors are logged.
 */
package com.norvemex.free.managers;

import com.norvemex.free.NorveMexFree;
import com.norvemex.free.database.DatabaseManager;
import com.norvemex.free.models.Property;
import com.norvemex.free.models.Rental;
import com.norvemex.free.utils.TimeUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * Handles rental transactions, renewals, expirations and active rental queries.
 */
public class RentalManager {

    private final NorveMexFree plugin;
    private final DatabaseManager db;

    public RentalManager(NorveMexFree plugin) {
        this.plugin = plugin;
        this.db = plugin.getDatabaseManager();
    }

    // ================================================================
    //  Result Codes
    // ================================================================

    public enum RentResult {
        SUCCESS,
        ALREADY_RENTED,
        /**
         * Also returned when a player has reached the configured rental cap, which can be more
         * than one property.
         */
        ALREADY_HAS_PROPERTY,
        INSUFFICIENT_FUNDS,
        PROPERTY_NOT_FOUND,
        NO_ECONOMY,
        ERROR
    }

    public enum ExtendResult {
        SUCCESS,
        NO_ACTIVE_RENTAL,
        INSUFFICIENT_FUNDS,
        NO_ECONOMY,
        ERROR
    }

    // ================================================================
    //  Rent
    // ================================================================

    public CompletableFuture<RentResult> rentProperty(Player player, Property property) {
        return CompletableFuture.supplyAsync(() -> {
            // Rents of one property run one at a time, so only one of them finds it available.
            synchronized (property) {
                // The lock is the Property object, so only callers holding the same cached
                // instance are serialized. The economy calls and database writes all happen while
                // it is held.
                try {
                    // Check availability (from cache)
                    if (!property.isAvailable()) {
                        return RentResult.ALREADY_RENTED;
                    }

                    // Free version limit — each player may rent at most N properties at once
                    int maxProps = plugin.getConfigManager().getMaxRentableProperties();
                    // A cap of 0 or less disables the check. With a cap of 1, a player who already
                    // has one active rental in the database is refused.
                    if (maxProps > 0) {
                        List<Rental> existing = db.getActiveRentalsByTenant(player.getUniqueId());
                        if (existing.size() >= maxProps) return RentResult.ALREADY_HAS_PROPERTY;
                    }

                    // Economy withdrawal
                    Economy eco = plugin.getEconomy();
                    // A price of 0 or less never touches the economy. With no economy at all, the
                    // rental is refused when vault.required is true and goes ahead without charge
                    // when it is false.
                    if (eco != null && property.getPrice() > 0) {
                        if (!eco.has(player, property.getPrice())) {
                            return RentResult.INSUFFICIENT_FUNDS;
                        }
                        // Funds are taken before the row exists, which is why the catch below
                        // refunds the charge.
                        eco.withdrawPlayer(player, property.getPrice());
                    } else if (eco == null) {
                        if (plugin.getConfigManager().isVaultRequired()) return RentResult.NO_ECONOMY;
                        plugin.getLogger().fine("[NorveMex] Processing zero-cost rental path (No Economy Found).");
                    }

                    // Determine rental timestamps
                    long now = System.currentTimeMillis();
                    // Expiry is measured from the moment of renting, using the property's current
                    // duration.
                    long expiration = now + TimeUtils.daysToMillis(property.getDurationDays());

                    // Persist rental and update cache
                    try {
                        db.createRental(property.getId(), player.getUniqueId(),
                                player.getName(), now, expiration);
                    } catch (SQLException e) {
                        // The rental row was not written, so the charge above is paid back.
                        if (eco != null && property.getPrice() > 0) eco.depositPlayer(player, property.getPrice());
                        // Rethrown to the outer catch, which logs it and returns ERROR.
                        throw e;
                    }
                    // Setting availability to false while still holding the lock makes any renter
                    // waiting on the same property see ALREADY_RENTED.
                    plugin.getPropertyManager().updateAvailability(
                            property.getName(), false, player.getUniqueId());

                    return RentResult.SUCCESS;

                } catch (SQLException e) {
                    plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to rent property", e);
                    return RentResult.ERROR;
                }
            }
        });
    }

    // ================================================================
    //  Extend
    // ================================================================

    public CompletableFuture<ExtendResult> extendRental(Player player, Property property) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Only the current tenant can extend. Anyone else, or a property with no active
                // rental, gets NO_ACTIVE_RENTAL.
                Rental rental = db.getActiveRentalByProperty(property.getId());
                if (rental == null || !rental.getTenantUuid().equals(player.getUniqueId())) {
                    return ExtendResult.NO_ACTIVE_RENTAL;
                }

                // Economy withdrawal
                Economy eco = plugin.getEconomy();
                // The pricing rules match renting: prices of 0 or less are free, and a missing
                // economy is refused only when vault.required is true.
                if (eco != null && property.getPrice() > 0) {
                    if (!eco.has(player, property.getPrice())) {
                        return ExtendResult.INSUFFICIENT_FUNDS;
                    }
                    eco.withdrawPlayer(player, property.getPrice());
                } else if (eco == null) {
                    if (plugin.getConfigManager().isVaultRequired()) return ExtendResult.NO_ECONOMY;
                    plugin.getLogger().fine("[NorveMex] Processing zero-cost extension path (No Economy Found).");
                }

                // Extends from the existing expiry, not from now. A rental ending in 2 days on a
                // 7-day property ends 9 days from now after one extension.
                long newExpiration = rental.getExpirationTime()
                        + TimeUtils.daysToMillis(property.getDurationDays());
                try {
                    db.extendRental(rental.getId(), newExpiration);
                } catch (SQLException e) {
                    // The expiry was not extended, so the charge above is paid back.
                    if (eco != null && property.getPrice() > 0) eco.depositPlayer(player, property.getPrice());
                    throw e;
                }

                return ExtendResult.SUCCESS;

            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to extend rental", e);
                return ExtendResult.ERROR;
            }
        });
    }

    // ================================================================
    //  Queries
    // ================================================================

    public CompletableFuture<List<Rental>> getActiveRentalsForPlayer(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // A failure yields an empty list, which looks the same as having no rentals.
                return db.getActiveRentalsByTenant(uuid);
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to get rentals for player", e);
                return Collections.emptyList();
            }
        });
    }

    public CompletableFuture<List<Rental>> getAllActiveRentals() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return db.getAllActiveRentals();
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to get all active rentals", e);
                return Collections.emptyList();
            }
        });
    }

    public CompletableFuture<Rental> getActiveRental(Property property) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Resolves to null both when no rental is active and when the query fails.
                return db.getActiveRentalByProperty(property.getId());
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to get active rental", e);
                return null;
            }
        });
    }

    // ================================================================
    //  Expiration
    // ================================================================

    public CompletableFuture<Void> expireRental(Rental rental, Property property) {
        return CompletableFuture.runAsync(() -> {
            try {
                // If this throws, the property's availability is left unchanged.
                db.expireRental(rental.getId());
                plugin.getPropertyManager().updateAvailability(
                        property.getName(), true, null);
            } catch (SQLException e) {
                plugin.getLogger().log(Level.SEVERE, "[NorveMex] Failed to expire rental", e);
            }
        });
    }

    /**
     * Scans all active rentals and expires those past their expiration time.
     * Called periodically by RentalExpirationListener.
     */
    public void checkExpiredRentals() {
        // Returns at once. The loop runs in thenAccept on whichever thread completes the query,
        // and each expiry starts its own task that nobody waits on.
        getAllActiveRentals().thenAccept(rentals -> {
            for (Rental rental : rentals) {
                // Only rentals that Rental.isExpired reports as past their end are processed.
                if (!rental.isExpired()) continue;

                // Find matching property in cache by scanning all properties
                String propName = findPropertyNameById(rental.getPropertyId());
                // Rentals whose property is not in the cache are skipped and stay active, so each
                // later scan sees them again.
                if (propName == null) continue;

                Property property = plugin.getPropertyManager().getProperty(propName);
                if (property == null) continue;

                expireRental(rental, property).thenRun(() ->
                        plugin.getLogger().info("[NorveMex] Rental expired: " +
                            "property='" + property.getName() + "' tenant='" + rental.getTenantName() + "'"));
            }
        });
    }

    /**
     * Resolve a property ID to its name via the PropertyManager cache.
     */
    private String findPropertyNameById(int id) {
        // Linear scan of the cached properties for each rental. Returns null when no cached
        // property has that id.
        return plugin.getPropertyManager().getAllProperties().stream()
                .filter(p -> p.getId() == id)
                .map(Property::getName)
                .findFirst()
                .orElse(null);
    }
}
