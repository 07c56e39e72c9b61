// Stand-in for the Bukkit API's org.bukkit.plugin.java.JavaPlugin abstract class (Paper/Spigot server API); the server hands in its parts through init.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /** Called by the stand-in server before onEnable, as a server's plugin loader would. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
        for (String name : description.getCommands().keySet()) {
            commands.put(name.toLowerCase(), new PluginCommand(name, this) { });
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public final Server getServer() {
        return server;
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String name) {
        // Only names listed in plugin.yml are found here, whereas Bukkit also resolves aliases and
        // the pluginname:command form.
        return commands.get(name.toLowerCase());
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // An existing file is skipped silently, whereas Bukkit logs a warning that it already
            // exists.
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + out.getName() + " to " + out + ": " + e.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    public void reloadConfig() {
        // Reads only the data-folder file, whereas Bukkit also sets the jar's config.yml as
        // defaults, so keys missing from the file fall back to it.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
