// Stand-in for Paper's org.bukkit.Chunk: a loaded 16x16 column of blocks in a stand-in World.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class Chunk {
    private final World world;
    final int x;
    final int z;
    final ChunkGenerator.ChunkData data;

    Chunk(World world, int x, int z, ChunkGenerator.ChunkData data) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.data = data;
    }

    /** Saves the chunk to its region file and drops it from memory. */
    public boolean unload() { return world.unloadChunk(this); }
}
