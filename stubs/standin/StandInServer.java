// Stand-in for a Paper/Spigot server: loads the plugin from plugin.yml, ticks its scheduler, fires its events
// and drives players from typed lines (one per line on standard input, listed in the README).
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, BukkitScheduler, PluginManager, ServicesManager {

    private static final String EOF = "\u0000eof";

    private final World world = new StandInWorld("world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Plugin> enabled = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final List<Map.Entry<Listener, Plugin>> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger asyncThreads = new AtomicInteger();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(2, r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread - " + asyncThreads.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private StandInEconomy economy;
    private volatile long tick;
    private long waitUntil;

    public static void main(String[] args) throws Exception {
        List<String> flags = new ArrayList<>(Arrays.asList(args));
        flags.removeIf(flag -> flag == null || flag.isBlank());
        boolean noVault = flags.remove("--no-vault");
        File folder = new File(flags.isEmpty() ? "server" : flags.get(0));
        setUpLogging();
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        server.print("[Server] Starting stand-in server in " + folder.getPath() + (noVault ? " without Vault" : ""));
        if (!noVault) {
            server.economy = new StandInEconomy();
            JavaPlugin vault = server.load(new ByteArrayInputStream("name: Vault\nversion: 1.7\n".getBytes(StandardCharsets.UTF_8)), folder);
            server.register(Economy.class, server.economy, vault, ServicePriority.Normal);
        }
        server.load(StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml"), folder);
        server.run();
    }

    // ── Plugins ─────────────────────────────────────────────────────────────────

    /** Reads a plugin.yml, creates its main class (or a bare plugin), registers its commands and enables it. */
    @SuppressWarnings("unchecked")
    private JavaPlugin load(InputStream pluginYml, File folder) throws Exception {
        byte[] bytes = pluginYml.readAllBytes();
        PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(bytes));
        Map<String, Object> yml = new Yaml().load(new ByteArrayInputStream(bytes));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((permission, values) -> permissionDefaults.put(permission, values.get("default")));
        JavaPlugin plugin = yml.containsKey("main")
                ? (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance()
                : new JavaPlugin() { };
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugins.put(description.getName().toLowerCase(), plugin);
        description.getCommands().forEach((name, values) -> {
            PluginCommand command = plugin.getCommand(name);
            Object aliases = values == null ? null : values.get("aliases");
            List<String> labels = new ArrayList<>(List.of(name));
            if (aliases instanceof List<?> list) {
                list.forEach(alias -> labels.add(alias.toString()));
            } else if (aliases != null) {
                labels.add(aliases.toString());
            }
            for (String label : labels) {
                commands.put(label.toLowerCase(), command);
                if (values != null && values.get("usage") != null) {
                    usages.put(label.toLowerCase(), values.get("usage").toString().replace("<command>", label));
                }
            }
        });
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        enabled.add(plugin);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            disablePlugin(plugin);
        }
        return plugin;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(Map.entry(listener, plugin));
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) {
            return;
        }
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        javaPlugin.getLogger().info("Disabling " + plugin.getName());
        try {
            javaPlugin.onDisable();
        } catch (Throwable e) {
            javaPlugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        tasks.removeIf(task -> task.plugin == plugin && task.stop());
        listeners.removeIf(entry -> entry.getValue() == plugin);
        services.values().removeIf(provider -> provider.getPlugin() == plugin);
    }

    boolean isDefaultPermission(String permission) {
        Object value = permissionDefaults.get(permission);
        return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value).toLowerCase(Locale.ROOT))
                || "not op".equals(String.valueOf(value).toLowerCase(Locale.ROOT));
    }

    // ── Services ────────────────────────────────────────────────────────────────

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    // ── Scheduler ───────────────────────────────────────────────────────────────

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long due;
        volatile boolean cancelled;
        ScheduledFuture<?> future;

        Task(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
            this.due = tick + Math.max(1, delay);
        }

        void runSafely() {
            try {
                runnable.run();
            } catch (Throwable e) {
                Logger.getLogger(plugin.getName()).log(Level.WARNING,
                        "Task for " + plugin.getName() + " generated an exception", e);
            }
        }

        boolean stop() {
            cancelled = true;
            if (future != null) {
                future.cancel(false);
            }
            return true;
        }

        @Override
        public boolean isSync() {
            return sync;
        }

        @Override
        public void cancel() {
            tasks.remove(this);
            stop();
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (!enabled.contains(plugin)) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, runnable, sync, delay, period);
        tasks.add(task);
        if (!sync) {
            task.future = async.scheduleAtFixedRate(task::runSafely, Math.max(1, delay) * 50, Math.max(1, period) * 50,
                    TimeUnit.MILLISECONDS);
        }
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    private void runDueTasks() {
        for (Task task : tasks) {
            if (task.sync && !task.cancelled && task.due <= tick) {
                if (task.period < 0) {
                    tasks.remove(task);
                } else {
                    task.due = tick + task.period;
                }
                task.runSafely();
            }
        }
    }

    // ── Main thread ─────────────────────────────────────────────────────────────

    private void run() throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                print("[Server] Input failed: " + e.getMessage());
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        Thread.currentThread().setName("Server thread");
        while (true) {
            long start = System.nanoTime();
            tick++;
            runDueTasks();
            while (waitUntil <= tick && !lines.isEmpty()) {
                String line = lines.poll();
                if (EOF.equals(line)) {
                    stop();
                    return;
                }
                try {
                    handle(line.stripLeading());
                } catch (RuntimeException e) {
                    Logger.getLogger("Server").log(Level.SEVERE, "Line failed: " + line, e);
                }
            }
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
        }
    }

    private void stop() {
        print("[Server] Stopping the server");
        List<Plugin> running = new ArrayList<>(enabled);
        for (int i = running.size() - 1; i >= 0; i--) {
            disablePlugin(running.get(i));
        }
        async.shutdownNow();
        System.out.flush();
        System.exit(0);
    }

    private void handle(String line) {
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        // Only leading space is dropped: a trailing space asks a tab completion for the next argument.
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "op" -> {
                player(words[1]).op = true;
                print("[Server] Made " + words[1] + " a server operator");
            }
            case "wait" -> waitUntil = tick + Long.parseLong(words[1]);
            case "money" -> {
                if (economy == null) {
                    print("[Server] No economy");
                    return;
                }
                UUID id = player(words[1]).getUniqueId();
                if (words.length > 2) {
                    economy.setBalance(id, Double.parseDouble(words[2]));
                }
                print(String.format(Locale.ROOT, "[Server] Balance of %s: %.2f", words[1], economy.getBalance(id)));
            }
            case "tasks" -> tasks.stream().filter(task -> task.period > 0).forEach(task -> print("[Server] Task of "
                    + task.plugin.getName() + ": " + (task.sync ? "sync" : "async") + " every " + task.period + " ticks"));
            default -> handlePlayerLine(player(words[0]), line.substring(words[0].length()).stripLeading(), words);
        }
    }

    private void handlePlayerLine(StandInPlayer player, String rest, String[] words) {
        if (rest.startsWith("/")) {
            dispatch(player, rest.substring(1));
        } else if (rest.startsWith("tab /")) {
            complete(player, rest.substring(5));
        } else if (words.length == 3 && words[1].equals("hold")) {
            player.mainHand = new ItemStack(Material.valueOf(words[2].toUpperCase(Locale.ROOT)));
        } else if (words.length == 3 && words[1].equals("click")) {
            if (player.open == null) {
                print("[Server] " + player.getName() + " has no inventory open");
                return;
            }
            report("click", fire(new InventoryClickEvent(player, player.open, Integer.parseInt(words[2]))));
        } else if (words.length == 5) {
            Block block = world.getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            String where = " at " + words[2] + " " + words[3] + " " + words[4];
            switch (words[1]) {
                case "left", "right" -> fire(new PlayerInteractEvent(player,
                        words[1].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                        player.mainHand, block, EquipmentSlot.HAND));
                case "break" -> {
                    if (!report("break" + where, fire(new BlockBreakEvent(block, player)))) {
                        block.setType(Material.AIR);
                    }
                }
                case "place" -> {
                    if (!report("place" + where, fire(new BlockPlaceEvent(block, player)))) {
                        block.setType(Material.STONE);
                    }
                }
                default -> print("[Server] Unknown line: " + rest);
            }
        } else {
            print("[Server] Unknown line: " + rest);
        }
    }

    private boolean report(String what, Cancellable event) {
        print("[Server] " + what + (event.isCancelled() ? " cancelled" : " allowed"));
        return event.isCancelled();
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> {
            StandInPlayer player = new StandInPlayer(this, name);
            print("[Server] " + name + " joined the game");
            return player;
        });
    }

    boolean dispatch(StandInPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!enabled.contains(command.getPlugin())) {
            player.sendMessage("Cannot execute command '" + label + "' in plugin " + command.getPlugin().getName()
                    + " - plugin is disabled.");
            return true;
        }
        try {
            if (!command.execute(player, label, Arrays.copyOfRange(parts, 1, parts.length)) && usages.containsKey(label)) {
                player.sendMessage(usages.get(label));
            }
        } catch (Throwable e) {
            Logger.getLogger("Server").log(Level.SEVERE, "Unhandled exception executing /" + commandLine, e);
            player.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    private void complete(StandInPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        String[] args = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : new String[] {""};
        List<String> completions = command == null ? null : command.tabComplete(player, parts[0], args);
        player.sendMessage("completions: " + (completions == null ? "(default)" : String.join(", ", completions)));
    }

    private <E extends Event & Cancellable> E fire(E event) {
        for (Map.Entry<Listener, Plugin> entry : listeners) {
            for (Method method : entry.getKey().getClass().getDeclaredMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(entry.getKey(), event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        Logger.getLogger(entry.getValue().getName()).log(Level.SEVERE, "Could not pass event "
                                + event.getClass().getSimpleName() + " to " + entry.getValue().getName(),
                                e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        }
        return event;
    }

    // ── Server ──────────────────────────────────────────────────────────────────

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null ? player : new StandInPlayer.Offline(name, StandInPlayer.offlineId(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .map(OfflinePlayer.class::cast).orElse(new StandInPlayer.Offline(null, id));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(size, title);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    // ── Console ─────────────────────────────────────────────────────────────────

    static String strip(String text) {
        return text.replaceAll("\u00A7[0-9a-fk-orx]", "");
    }

    void print(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    /** Prints each log record as a server console does: [LEVEL] [logger] message. */
    private static void setUpLogging() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                StringBuilder line = new StringBuilder("[" + record.getLevel() + "] [" + record.getLoggerName() + "] "
                        + strip(String.valueOf(record.getMessage())));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    line.append(System.lineSeparator()).append(trace);
                }
                synchronized (System.out) {
                    System.out.println(line);
                    System.out.flush();
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
    }
}
