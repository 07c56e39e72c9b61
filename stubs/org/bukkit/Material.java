// Stand-in for the Bukkit API's org.bukkit.Material enum (Paper/Spigot server API): only the materials this project names.
package org.bukkit;

public enum Material {
    AIR(false),
    STONE(true),
    IRON_SHOVEL(false),
    LIME_WOOL(true),
    RED_WOOL(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
