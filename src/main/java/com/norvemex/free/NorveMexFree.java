/*
 * Starts and stops the rental plugin on a Bukkit server. onEnable copies default config files,
 * loads config and messages, opens the SQLite database, and builds the managers and loads their
 * caches. It then registers commands, listeners and the expiration task, handing this instance to
 * each. Config, messages and the database are set up before any manager is built. If the data
 * folder or database fails, the plugin disables itself and returns early, leaving later fields
 * null. The Vault economy lookup is deferred to a scheduled task, so getEconomy returns null until
 * that task finds a provider.
 */
package com.norvemex.free;

import com.norvemex.free.commands.MyRentalsCommand;
import com.norvemex.free.commands.RentAdminCommand;
import com.norvemex.free.commands.RentCommand;
import com.norvemex.free.commands.RentalsCommand;
import com.norvemex.free.commands.TrustCommand;
import com.norvemex.free.config.ConfigManager;
import com.norvemex.free.config.MessageManager;
import com.norvemex.free.database.DatabaseManager;
import com.norvemex.free.gui.RentalsGUI;
import com.norvemex.free.listeners.IronShovelListener;
import com.norvemex.free.listeners.ProtectionListener;
import com.norvemex.free.listeners.RentalExpirationListener;
import com.norvemex.free.managers.PropertyManager;
import com.norvemex.free.managers.RentalManager;
import com.norvemex.free.managers.SelectionManager;
import com.norvemex.free.managers.TrustManager;

import java.io.File;
import java.sql.SQLException;
import java.util.Objects;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Free edition of NorveMex -- a lightweight rental property management plugin.
 */
public class NorveMexFree extends JavaPlugin {

    /**
     * Set first thing in onEnable so getInstance works while the managers and listeners below are
     * being constructed.
     */
    private static NorveMexFree instance;

    private ConfigManager configManager;
    private MessageManager messageManager;
    private DatabaseManager databaseManager;
    private PropertyManager propertyManager;
    private RentalManager rentalManager;
    private SelectionManager selectionManager;
    private TrustManager trustManager;
    private RentalsGUI rentalsGUI;
    /**
     * Stays null until the scheduled Vault task finds an Economy provider, and stays null if it
     * never does.
     */
    private Economy economy;

    @Override
    public void onEnable() {
        instance = this;

        logStartupBanner();

        // 1. Ensure default configuration files exist in the plugin directory
        saveBundledResources();

        // 2. Initialize Vault economy hook
        getServer().getScheduler().runTask(this, () -> {
            if (!setupVault()) {
                getLogger().warning("[NorveMex] Vault economy provider not found. "
                        + "Players will not be able to rent properties until an economy plugin is loaded.");
            } else {
                getLogger().info("[NorveMex] Successfully hooked into Vault economy!");
            }
        });

        // 3. Load configuration and message utilities
        configManager = new ConfigManager(this);
        // Runs after saveBundledResources, so config.yml is already present on disk when it is
        // read.
        configManager.load();

        messageManager = new MessageManager(this);
        messageManager.load();

        // 4. Initialize database-backed persistence layer
        try {
            File dataFolder = getDataFolder();
            // The folder is normally created already by saveBundledResources; this guards against
            // that earlier mkdirs having failed silently.
            if (!dataFolder.exists() && !dataFolder.mkdirs()) {
                getLogger().severe("[NorveMex] Could not create plugin data folder. Disabling.");
                getServer().getPluginManager().disablePlugin(this);
                // Returning here skips every later step, so the managers, commands and listeners
                // are never created.
                return;
            }
            // The SQLite file sits in the plugin data folder as norvemex.db.
            databaseManager = new DatabaseManager(getLogger(), dataFolder.getAbsolutePath() + "/norvemex.db");
            databaseManager.initialize();
        } catch (SQLException e) {
            getLogger().severe("[NorveMex] Fatal: failed to initialize database: " + e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            // As with the folder failure, all fields after databaseManager remain null once the
            // plugin is disabled.
            return;
        }

        // 5. Initialize managers and loading caches synchronously
        selectionManager = new SelectionManager();
        propertyManager = new PropertyManager(this);
        propertyManager.loadAll();

        // Unlike the property and trust managers, no loadAll call is made for rentals here.
        rentalManager = new RentalManager(this);

        trustManager = new TrustManager(this);
        trustManager.loadAll();

        // 6. Register GUIs, Commands, and Event Listeners
        rentalsGUI = new RentalsGUI(this);
        // Commands are registered only after every manager exists, since each executor is built
        // with this instance.
        registerCommands();
        getServer().getPluginManager().registerEvents(new IronShovelListener(this), this);
        getServer().getPluginManager().registerEvents(new ProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(rentalsGUI, this);

        // 7. Start background expiration task
        RentalExpirationListener expirationListener = new RentalExpirationListener(this);
        // Started last, once the database and all managers are in place.
        expirationListener.start();

        // 8. Log startup completion status
        int maxProps = configManager.getFreeVersionMaxProperties();
        // Any value of 0 or below is reported as no limit; for example, 5 logs "Free version — max
        // 5 properties".
        String limitInfo = maxProps > 0
            ? "Free version — max " + maxProps + " properties"
            : "No property limit";
        getLogger().info("[NorveMex] Plugin enabled! " + limitInfo + ".");
    }

    @Override
    public void onDisable() {
        // Can be null when onEnable returned early before the database was created.
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("[NorveMex] Plugin disabled cleanly.");
    }

    private void registerCommands() {
        // getCommand returns null when a name is absent from plugin.yml; requireNonNull then
        // throws with the given message instead of a bare NullPointerException.
        Objects.requireNonNull(getCommand("rentals"), "Command 'rentals' missing from plugin.yml")
            .setExecutor(new RentalsCommand(this));

        RentCommand rentCommand = new RentCommand(this);
        PluginCommand rentCmd = Objects.requireNonNull(getCommand("rent"), "Command 'rent' missing from plugin.yml");
        rentCmd.setExecutor(rentCommand);
        rentCmd.setTabCompleter(rentCommand);

        Objects.requireNonNull(getCommand("myrentals"), "Command 'myrentals' missing from plugin.yml")
            .setExecutor(new MyRentalsCommand(this));

        RentAdminCommand adminCommand = new RentAdminCommand(this);
        PluginCommand adminCmd = Objects.requireNonNull(getCommand("rentadmin"), "Command 'rentadmin' missing from plugin.yml");
        adminCmd.setExecutor(adminCommand);
        adminCmd.setTabCompleter(adminCommand);

        // One TrustCommand class serves both commands, and the boolean chooses trust (true) or
        // untrust (false).
        TrustCommand trustCmd = new TrustCommand(this, true);
        TrustCommand untrustCmd = new TrustCommand(this, false);
        PluginCommand trustBukkit = Objects.requireNonNull(getCommand("rentaltrust"), "Command 'rentaltrust' missing from plugin.yml");
        trustBukkit.setExecutor(trustCmd);
        trustBukkit.setTabCompleter(trustCmd);
        PluginCommand untrustBukkit = Objects.requireNonNull(getCommand("rentaluntrust"), "Command 'rentaluntrust' missing from plugin.yml");
        untrustBukkit.setExecutor(untrustCmd);
        untrustBukkit.setTabCompleter(untrustCmd);
    }

    private void saveBundledResources() {
        if (!getDataFolder().exists()) {
            // The result is ignored here; onEnable checks the folder again and disables the plugin
            // if it still does not exist.
            getDataFolder().mkdirs();
        }

        saveResourceIfMissing("config.yml");
        saveResourceIfMissing("messages.yml");
    }

    private void saveResourceIfMissing(String resourceName) {
        File resourceFile = new File(getDataFolder(), resourceName);
        // Copies a bundled default only when the file is missing, so a server owner's edited copy
        // is kept.
        if (!resourceFile.exists()) {
            saveResource(resourceName, false);
        }
    }

    private boolean setupVault() {
        // Returns false without a lookup when the Vault plugin itself is not installed.
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        // A null registration means Vault is present but no economy plugin has registered with it.
        if (rsp == null) {
            return false;
        }
        economy = rsp.getProvider();
        return economy != null;
    }

    private void logStartupBanner() {
        getLogger().info("________________________________________________");
        getLogger().info("   _   _                         ____            ");
        getLogger().info("  | \\ | | _____  ___   _ ___    |  _ \\ ___ _ __ ");
        getLogger().info("  |  \\| |/ _ \\ \\/ / | | / __|   | |_) / _ \\ '_ \\");
        getLogger().info("  | |\\  |  __/>  <| |_| \\__ \\   |  _ <  __/ | | |");
        getLogger().info("  |_| \\_|\\___/_/\\_\\\\__,_|___/   |_| \\_\\___|_| |_|");
        getLogger().info("   NorveMex Free v" + getDescription().getVersion());
        getLogger().info("   Lightweight rental property management");
        getLogger().info("   Iron Shovel region selection enabled");
        getLogger().info("________________________________________________");
    }

    /**
     * Returns null before onEnable has run.
     */
    public static NorveMexFree getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public PropertyManager getPropertyManager() {
        return propertyManager;
    }

    public RentalManager getRentalManager() {
        return rentalManager;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public RentalsGUI getRentalsGUI() {
        return rentalsGUI;
    }

    /**
     * May return null, as described on the field, so callers must handle that case.
     */
    public Economy getEconomy() {
        return economy;
    }
}
