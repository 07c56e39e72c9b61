// Stand-in for the Bukkit API's org.bukkit.World interface (Paper/Spigot server API).
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    String getName();

    Block getBlockAt(int x, int y, int z);
}
