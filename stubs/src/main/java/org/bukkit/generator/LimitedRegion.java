// Stand-in for Paper's org.bukkit.generator.LimitedRegion: the chunk being populated, addressed in
// world coordinates. Here the region is that chunk alone.
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;

public class LimitedRegion {
    private final int chunkX;
    private final int chunkZ;
    private final ChunkGenerator.ChunkData data;

    public LimitedRegion(int chunkX, int chunkZ, ChunkGenerator.ChunkData data) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.data = data;
    }

    public boolean isInRegion(int x, int y, int z) { return x >> 4 == chunkX && z >> 4 == chunkZ && y >= -64 && y < 320; }

    public Material getType(int x, int y, int z) {
        check(x, y, z);
        return data.getType(x & 15, y, z & 15);
    }

    public void setType(int x, int y, int z, Material type) {
        check(x, y, z);
        data.setBlock(x & 15, y, z & 15, type);
    }

    /** A plain tree: a 4 to 6 block trunk of the tree type's log or stem, cut at the region edge. */
    public boolean generateTree(Location location, Random random, TreeType type) {
        Material log = switch (type) {
            case REDWOOD -> Material.SPRUCE_LOG;
            case RED_MUSHROOM, BROWN_MUSHROOM -> Material.MUSHROOM_STEM;
            case CRIMSON_FUNGUS -> Material.CRIMSON_STEM;
            default -> Material.OAK_LOG;
        };
        int height = 4 + random.nextInt(3);
        for (int i = 0; i < height; i++) {
            if (isInRegion(location.getBlockX(), location.getBlockY() + i, location.getBlockZ())) {
                setType(location.getBlockX(), location.getBlockY() + i, location.getBlockZ(), log);
            }
        }
        return true;
    }

    private void check(int x, int y, int z) {
        if (!isInRegion(x, y, z)) throw new IllegalArgumentException("Coordinates " + x + ", " + y + ", " + z + " are not in the region");
    }
}
