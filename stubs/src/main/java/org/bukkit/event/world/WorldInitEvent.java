// Stand-in for Paper's org.bukkit.event.world.WorldInitEvent: fired as a world is made, before its
// chunks are loaded.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public class WorldInitEvent extends Event {
    private final World world;

    public WorldInitEvent(World world) { this.world = world; }

    public World getWorld() { return world; }
}
