// Stand-in for Paper's org.bukkit.event.block.BlockFormEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFormEvent extends BlockEvent implements Cancellable {
    /**
     * Paper's event also holds the block's new state; here only the block is kept.
     */
    public BlockFormEvent(Block block) { super(block); }
}
