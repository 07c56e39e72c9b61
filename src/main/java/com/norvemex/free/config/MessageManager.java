/*
 * Loads messages.yml into a FileConfiguration and turns keys into coloured chat lines. load must
 * run before the first lookup, and each later call replaces the whole configuration. get prepends
 * the config prefix, and format also fills {name} placeholders.
 */
package com.norvemex.free.config;

import com.norvemex.free.NorveMexFree;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * MessageManager
 * ══════════════
 * Reads player-facing text from messages.yml in the data folder.
 */
public class MessageManager {

    private final NorveMexFree plugin;
    private FileConfiguration messages;

    public MessageManager(NorveMexFree plugin) {
        this.plugin = plugin;
    }

    // ── Load / Reload ──────────────────────────────────────────────────────────

    /** Reads messages.yml from the data folder; /rentadmin reload calls it again. */
    public void load() {
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    // ── Lookup ─────────────────────────────────────────────────────────────────

    /**
     * Returns the prefix plus the message for this key, with & colour codes translated. A key
     * missing from messages.yml returns a visible placeholder naming the key.
     */
    public String get(String key) {
        String message = messages.getString(key, "&cMissing message: " + key);
        // The prefix is read on every call, so a reloaded prefix applies at once. The missing-key
        // placeholder gets the prefix as well.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getPrefix() + message);
    }

    /**
     * Like get(key), with each {name} replaced by its value, given as name, value pairs.
     */
    public String format(String key, Object... nameValuePairs) {
        String message = get(key);
        // Values go in after colour translation, so an & inside a value stays literal. Every
        // occurrence of a placeholder is replaced, and a trailing name without a value is ignored.
        for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
            message = message.replace("{" + nameValuePairs[i] + "}", String.valueOf(nameValuePairs[i + 1]));
        }
        return message;
    }
}
