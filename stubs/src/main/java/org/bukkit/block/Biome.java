// Stand-in for Paper's org.bukkit.block.Biome: the biomes the plug-in hands out.
package org.bukkit.block;

public enum Biome {
    PLAINS, LUSH_CAVES, DRIPSTONE_CAVES, STONY_PEAKS, DESERT, BADLANDS, MUSHROOM_FIELDS,
    END_HIGHLANDS, NETHER_WASTES, SNOWY_SLOPES, ICE_SPIKES, THE_VOID
}
