// Stand-in for Paper's org.bukkit.Location. Two locations are equal when they share the world and
// the block position, which is all the plug-in keys on.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    /**
     * Paper compares exact coordinates, yaw and pitch instead.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Location o && o.world == world
                && o.getBlockX() == getBlockX() && o.getBlockY() == getBlockY() && o.getBlockZ() == getBlockZ();
    }

    @Override
    public int hashCode() { return Objects.hash(world, getBlockX(), getBlockY(), getBlockZ()); }
}
