// Stand-in for the Bukkit API's org.bukkit.command.PluginCommand class (Paper/Spigot server API).
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    protected PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // With no executor set this returns false, unlike Bukkit, whose PluginCommand falls back
        // to the owning plugin as executor and also checks permission and that the plugin is
        // enabled.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer set this returns null, whereas Bukkit falls back to the executor and
        // then to matching online player names.
        return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
    }
}
