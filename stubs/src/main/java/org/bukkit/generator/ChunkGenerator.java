// Stand-in for Paper's org.bukkit.generator.ChunkGenerator. The stand-in server has no vanilla
// terrain, caves, ores or structures, so the shouldGenerate flags only exist to be overridden.
package org.bukkit.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;

public abstract class ChunkGenerator {

    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {}

    public BiomeProvider getDefaultBiomeProvider(WorldInfo worldInfo) { return null; }

    public boolean shouldGenerateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }

    public boolean shouldGenerateSurface(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }

    public boolean shouldGenerateBedrock() { return false; }

    public boolean shouldGenerateCaves(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }

    public boolean shouldGenerateDecorations(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }

    public boolean shouldGenerateMobs(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }

    public boolean shouldGenerateStructures(WorldInfo worldInfo, Random random, int chunkX, int chunkZ) { return false; }

    public List<BlockPopulator> getDefaultPopulators(World world) { return new ArrayList<>(); }

    /** The blocks of one chunk, y -64 to 319, stored as Material ordinals; x and z are 0 to 15. */
    public static class ChunkData {
        private static final Material[] MATERIALS = Material.values();

        /** Host-only: the stand-in server saves and loads chunks as this array. */
        public final byte[] blocks = new byte[16 * 16 * 384];

        public void setBlock(int x, int y, int z, Material material) { blocks[index(x, y, z)] = (byte) material.ordinal(); }

        public Material getType(int x, int y, int z) { return MATERIALS[blocks[index(x, y, z)] & 0xFF]; }

        /**
         * Paper ignores blocks outside the chunk, but here x = 16 writes (0, y, z + 1), and a y
         * outside -64 to 319 throws.
         */
        private static int index(int x, int y, int z) { return ((y + 64) * 16 + z) * 16 + x; }
    }
}
