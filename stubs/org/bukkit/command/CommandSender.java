// Stand-in for the Bukkit API's org.bukkit.command.CommandSender interface (Paper/Spigot server API); hasPermission is Permissible's there.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String name);
}
