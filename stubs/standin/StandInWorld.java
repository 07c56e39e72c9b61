// Stand-in for a server's world: one flat world, STONE below y=64 and AIR above, with the blocks changed since start.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class StandInWorld implements World {

    private final String name;
    private final Map<List<Integer>, Material> changed = new ConcurrentHashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    private final class StandInBlock implements Block {
        private final int x;
        private final int y;
        private final int z;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return changed.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
        }

        @Override
        public void setType(Material type) {
            // Only records the new type, unlike Bukkit, whose setType(Material) applies physics
            // and updates neighbouring blocks; getType here then returns exactly this value.
            changed.put(List.of(x, y, z), type);
        }

        @Override
        public boolean isPassable() {
            return !getType().isSolid();
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, x, y, z);
        }
    }
}
