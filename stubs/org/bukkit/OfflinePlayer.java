// Stand-in for the Bukkit API's org.bukkit.OfflinePlayer interface (Paper/Spigot server API).
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();
}
