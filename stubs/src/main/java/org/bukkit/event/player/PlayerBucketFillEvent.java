// Stand-in for Paper's org.bukkit.event.player.PlayerBucketFillEvent: a bucket filled from a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerBucketFillEvent extends Event implements Cancellable {
    private final Block clicked;

    public PlayerBucketFillEvent(Block clicked) { this.clicked = clicked; }

    public Block getBlockClicked() { return clicked; }
}
