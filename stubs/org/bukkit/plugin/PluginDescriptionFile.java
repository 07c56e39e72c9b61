// Stand-in for the Bukkit API's org.bukkit.plugin.PluginDescriptionFile class (Paper/Spigot server API); reads plugin.yml through SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) {
        this.map = new Yaml().load(stream);
    }

    public String getName() {
        // A missing key gives the string "null", whereas Bukkit rejects a description that lacks
        // name, version or main.
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) map.getOrDefault("commands", Map.of());
    }
}
