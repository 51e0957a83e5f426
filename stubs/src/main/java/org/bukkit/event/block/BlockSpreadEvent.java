// Stand-in for Paper's org.bukkit.event.block.BlockSpreadEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockSpreadEvent extends BlockEvent implements Cancellable {
    /**
     * Paper's event also holds the source block and new state; here only the block is kept.
     */
    public BlockSpreadEvent(Block block) { super(block); }
}
