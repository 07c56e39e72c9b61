// Stand-in for the Bukkit API's org.bukkit.entity.Player interface (Paper/Spigot server API).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {

    boolean performCommand(String command);
}
