// Stand-in for the Bukkit API's org.bukkit.configuration.file.YamlConfiguration class (Paper/Spigot server API); hands the parsing to SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object data = new Yaml().load(reader);
            if (data instanceof Map<?, ?> map) {
                // Nested maps stay plain Map values here, where Bukkit's YamlConfiguration turns
                // them into sections.
                map.forEach((key, value) -> config.root.put(String.valueOf(key), value));
            }
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
