package com.norvemex.free.config;

import com.norvemex.free.NorveMexFree;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * ConfigManager
 * ═════════════
 * Centralizes all access to config.yml values.
 */
public class ConfigManager {

    private final NorveMexFree plugin;
    /**
     * Null until load() runs, so every getter below requires load() first.
     */
    private FileConfiguration config;

    public ConfigManager(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    // ── Load / Reload ──────────────────────────────────────────────────────────

    public void load() {
        // Writes the bundled config.yml only when none exists on disk, then re-reads the file.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public void reload() {
        // Unlike load(), this skips saveDefaultConfig, so a config.yml deleted while running is
        // not recreated here.
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    // ══════════════════════════════════════════════════════════════════════════
    // GENERAL
    // ══════════════════════════════════════════════════════════════════════════

    public String getPrefix() {
        // Returned with & colour codes untranslated.
        return config.getString("prefix", "&8[&bNorveMex&8] &r");
    }

    // ── Async / Performance ────────────────────────────────────────────────────

    public boolean isCheckExpirationsAsync() {
        return config.getBoolean("async-expiration-check", true);
    }

    public long getExpirationCheckInterval() {
        // Measured in ticks; the default 1200 is 60 seconds at 20 ticks per second.
        return config.getLong("expiration-check-interval-ticks", 1200L);
    }

    // ── GUI ────────────────────────────────────────────────────────────────────

    public int getGuiRows() {
        // Clamped to a chest inventory's 1..6 rows, so 0 becomes 1 and 9 becomes 6.
        return Math.min(6, Math.max(1, config.getInt("gui.rows", 4)));
    }

    public String getGuiTitle() {
        return config.getString("gui.title", "&8» &bNorveMex &8«");
    }

    // ── Sounds ────────────────────────────────────────────────────────────────

    public boolean isSoundEnabled() {
        return config.getBoolean("sounds.enabled", true);
    }

    // ── Vault ─────────────────────────────────────────────────────────────────

    public boolean isVaultRequired() {
        return config.getBoolean("vault.required", true);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PROPERTY LIMITS
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * Returns {@code max-properties-per-player} from config.yml.
     *
     * @return the configured maximum, or -1 when unset
     */
    public int getMaxRentableProperties() {
        return config.getInt("max-properties-per-player", -1);
    }

    // ── Free Version Limits ───────────────────────────────────────────────────

    /**
     * Returns the property-count cap for the free version.
     *
     * <p>Read from {@code free-version.max-properties} in config.yml.
     * Returns -1 when {@code free-version.enabled} is false.
     *
     * @return the free-version property cap (default: 5)
     */
    public int getFreeVersionMaxProperties() {
        // A missing key counts as enabled, so an absent free-version section still caps at 5.
        if (!config.getBoolean("free-version.enabled", true)) {
            return -1; // disabled
        }
        return config.getInt("free-version.max-properties", 5);
    }

    /**
     * Returns the message shown when the free-version limit is hit.
     * Supports {@code {limit}} as a placeholder for the numeric cap.
     *
     * @return raw message string (pre-colour-code)
     */
    public String getFreeVersionLimitMessage() {
        return config.getString("free-version.limit-message",
                "&cFree Version Limit Reached: Maximum {limit} rental properties allowed.");
    }

    // ══════════════════════════════════════════════════════════════════════════
    // REGION / OVERLAP
    // ══════════════════════════════════════════════════════════════════════════

    public boolean isAllowOverlappingRegions() {
        return config.getBoolean("allow-overlapping-regions", false);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PROPERTY DEFAULTS
    // ══════════════════════════════════════════════════════════════════════════

    public double getDefaultPrice() {
        return config.getDouble("defaults.price", 100.0);
    }

    public int getDefaultDurationDays() {
        return config.getInt("defaults.duration-days", 7);
    }
}
