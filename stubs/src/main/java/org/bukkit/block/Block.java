// Stand-in for Paper's org.bukkit.block.Block: one position in a stand-in World, read and written
// through the world's chunks.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Blocks here use identity equality; Paper's compare equal by world and position.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() { return world.getType(x, y, z); }

    public void setType(Material type) { world.setType(x, y, z, type); }

    public BlockData getBlockData() { return new BlockData(getType()); }

    /** The stand-in has no physics, so applyPhysics changes nothing. */
    public void setBlockData(BlockData data, boolean applyPhysics) { setType(data.getMaterial()); }

    public BlockState getState() { return new BlockState(getBlockData()); }
}
