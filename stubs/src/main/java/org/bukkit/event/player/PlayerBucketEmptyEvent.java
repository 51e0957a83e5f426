// Stand-in for Paper's org.bukkit.event.player.PlayerBucketEmptyEvent: a bucket emptied into a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerBucketEmptyEvent extends Event implements Cancellable {
    private final Block block;

    public PlayerBucketEmptyEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
