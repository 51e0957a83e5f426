// Stand-in for Paper's org.bukkit.event.block.BlockFadeEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFadeEvent extends BlockEvent implements Cancellable {
    /**
     * Paper's event also holds the block's new state; here only the block is kept.
     */
    public BlockFadeEvent(Block block) { super(block); }
}
