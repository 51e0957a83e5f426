// Stand-in for Paper's org.bukkit.event.block.BlockPlaceEvent: carries the state the placed block
// replaces.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final BlockState replacedState;

    public BlockPlaceEvent(Block placed, BlockState replacedState) {
        super(placed);
        this.replacedState = replacedState;
    }

    public BlockState getBlockReplacedState() { return replacedState; }
}
