// Stand-in for Paper's org.bukkit.event.entity.EntityChangeBlockEvent: an entity changing a block.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityChangeBlockEvent extends Event implements Cancellable {
    private final Block block;

    public EntityChangeBlockEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
