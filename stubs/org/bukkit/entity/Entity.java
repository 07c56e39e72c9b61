// Stand-in for the Bukkit API's org.bukkit.entity.Entity interface (Paper/Spigot server API).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    UUID getUniqueId();

    boolean teleport(Location location);
}
