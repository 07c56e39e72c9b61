// Stand-in for the Bukkit API's org.bukkit.configuration.file.FileConfiguration abstract class (Paper/Spigot server API): dotted-path getters over a map.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {

    protected final Map<String, Object> root = new LinkedHashMap<>();

    /**
     * The separator is always '.', unlike Bukkit, where options().pathSeparator() can change it.
     */
    public Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(key);
        }
        return node;
    }

    public String getString(String path) {
        // There are no defaults here, so a missing path gives null, while Bukkit's getString(path)
        // returns the value from the configured defaults.
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null && !(value instanceof Map) ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }
}
