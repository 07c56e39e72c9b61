/*
 * Rental records one tenant's rental of a property, referenced by property id, with start and
 * expiration held as epoch milliseconds. Only the expiration and the active flag can change after
 * construction. The helpers compare the expiration with the system clock and format the result,
 * and the active flag is never derived from that comparison.
 */
package com.norvemex.free.models;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

/**
 * Represents an active or expired rental session.
 */
public class Rental {

    private final int id;
    private final int propertyId;
    private final UUID tenantUuid;
    private final String tenantName;
    private final long startTime;
    /**
     * Read as epoch milliseconds, because each time helper compares it with
     * System.currentTimeMillis().
     */
    private long expirationTime;
    private boolean active;

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public Rental(int id, int propertyId, UUID tenantUuid, String tenantName,
                  long startTime, long expirationTime, boolean active) {
        this.id = id;
        this.propertyId = propertyId;
        this.tenantUuid = tenantUuid;
        this.tenantName = tenantName;
        this.startTime = startTime;
        this.expirationTime = expirationTime;
        this.active = active;
    }

    public int getId() { return id; }
    public int getPropertyId() { return propertyId; }
    public UUID getTenantUuid() { return tenantUuid; }
    public String getTenantName() { return tenantName; }
    public long getStartTime() { return startTime; }
    public long getExpirationTime() { return expirationTime; }
    public void setExpirationTime(long expirationTime) { this.expirationTime = expirationTime; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    /**
     * Returns true if the rental has expired.
     */
    public boolean isExpired() {
        // The comparison is strict, so at the exact expiration millisecond this returns false
        // while getFormattedTimeLeft already shows "Expired".
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Returns the time remaining until expiration in milliseconds.
     */
    public long getTimeLeftMillis() {
        return Math.max(0, expirationTime - System.currentTimeMillis());
    }

    /**
     * Returns a formatted expiration date string.
     */
    public String getFormattedExpiration() {
        LocalDateTime dt = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(expirationTime), ZoneId.systemDefault());
        return dt.format(FORMATTER);
    }

    /**
     * Returns a short time-left display such as "2d 5h", "3h 20m" or "45m".
     */
    public String getFormattedTimeLeft() {
        long ms = getTimeLeftMillis();
        // The remaining time is clamped at zero, so this single check covers every past
        // expiration.
        if (ms <= 0) return "Expired";

        // For 192,600,000 ms left this gives 2 days, 5 hours and 30 minutes, shown as "2d 5h".
        long days = ms / (1000L * 60 * 60 * 24);
        long hours = (ms % (1000L * 60 * 60 * 24)) / (1000L * 60 * 60);
        long minutes = (ms % (1000L * 60 * 60)) / (1000L * 60);

        if (days > 0) {
            return days + "d " + hours + "h";
        } else if (hours > 0) {
            return hours + "h " + minutes + "m";
        } else {
            // Less than one minute left shows "0m".
            return minutes + "m";
        }
    }
}
