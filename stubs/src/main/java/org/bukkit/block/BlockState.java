// Stand-in for Paper's org.bukkit.block.BlockState: a snapshot of a block's data.
package org.bukkit.block;

import org.bukkit.block.data.BlockData;

public class BlockState {
    private final BlockData data;

    public BlockState(BlockData data) { this.data = data; }

    public BlockData getBlockData() { return data; }
}
