// Stand-in for the Bukkit API's org.bukkit.block.Block interface (Paper/Spigot server API).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

    Material getType();

    void setType(Material type);

    boolean isPassable();

    int getX();

    int getY();

    int getZ();

    World getWorld();

    Location getLocation();
}
