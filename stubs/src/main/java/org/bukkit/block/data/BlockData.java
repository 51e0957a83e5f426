// Stand-in for Paper's org.bukkit.block.data.BlockData: here a block's data is its material alone.
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public Material getMaterial() { return material; }

    @Override
    public BlockData clone() { return new BlockData(material); }
}
