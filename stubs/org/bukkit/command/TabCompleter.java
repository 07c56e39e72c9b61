// Stand-in for the Bukkit API's org.bukkit.command.TabCompleter interface (Paper/Spigot server API).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
