/*
 * Decorates each generated chunk according to the biome string: tree-type biomes roll for one
 * tree, DESERT for one short cactus and ICE for one packed-ice spike. Each feature goes on a
 * random column of the chunk, on top of the highest non-air block found by scanning down from
 * y=255.
 */
package com.brabevex.goodworldgen.generator;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

public class GoodBiomePopulator extends BlockPopulator {
    
    private final String biomeType;
    
    public GoodBiomePopulator(String biomeType) { this.biomeType = biomeType; }
    
    @Override
    public void populate(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull LimitedRegion limitedRegion) {
	int treeChance = 0;
	TreeType treeType = TreeType.TREE;

	// The match is exact and case-sensitive. DESERT, ICE and any other value keep treeChance 0, so
	// they get no tree.
	switch(biomeType) {
            case "PLAINS": treeChance = 2; treeType = TreeType.TREE; break;
            case "NATURAL": treeChance = 5; treeType = TreeType.BIG_TREE; break;
            case "SNOW": treeChance = 3; treeType = TreeType.REDWOOD; break;
            case "MUSHROOM": treeChance = 4; treeType = random.nextBoolean() ? TreeType.RED_MUSHROOM : TreeType.BROWN_MUSHROOM; break;
            case "NETHER": treeChance = 3; treeType = TreeType.CRIMSON_FUNGUS; break;
        }

	    // The chance in percent is treeChance × 10: NATURAL 5 gives 50%, and PLAINS 2 gives 20%.
	    if(treeChance > 0 && random.nextInt(100) < treeChance * 10) {
		int x = chunkX * 16 + random.nextInt(16);
		int z = chunkZ * 16 + random.nextInt(16);
				
		// The column must lie inside the region at the scan's start height; otherwise the chunk
		// gets no decoration.
		if(!limitedRegion.isInRegion(x, 255, z)) return;

		int y = getHighestY(limitedRegion, x, z);
		if(y > 0 && limitedRegion.isInRegion(x, y, z)) {
		    // Exceptions from tree generation are dropped, so a failed tree leaves the chunk
		    // unchanged.
		    try { limitedRegion.generateTree(new Location(null, x, y, z), random, treeType); } catch(Exception ignored) {}
		}
	    }
		
	if(biomeType.equals("DESERT") && random.nextInt(100) < 15) {
            int x = chunkX * 16 + random.nextInt(16);
            int z = chunkZ * 16 + random.nextInt(16);
		
		if(!limitedRegion.isInRegion(x, 255, z)) return;
            int y = getHighestY(limitedRegion, x, z);

            // A cactus is placed only on sand; a cactus is 2 to 4 blocks tall.
            if(y > 0 && limitedRegion.getType(x, y - 1, z) == Material.SAND) {
		int cactusHeight = 2 + random.nextInt(3);
		for(int i = 0; i < cactusHeight; i++) {
                    if(limitedRegion.isInRegion(x, y + i, z)) limitedRegion.setType(x, y + i, z, Material.CACTUS);
                }
            }
        }
		
	if(biomeType.equals("ICE") && random.nextInt(100) < 10) {
	    int x = chunkX * 16 + random.nextInt(16);
            int z = chunkZ * 16 + random.nextInt(16);
		
	    if(!limitedRegion.isInRegion(x, 255, z)) return;
            int y = getHighestY(limitedRegion, x, z);

	    if(y > 0) {
            	// A spike is 10 to 24 blocks tall, and blocks outside the region are skipped.
            	int spikeHeight = 10 + random.nextInt(15);
		for(int i = 0; i < spikeHeight; i++) {
                    if(limitedRegion.isInRegion(x, y + i, z)) limitedRegion.setType(x, y + i, z, Material.PACKED_ICE);
                }
            }
        }
    }
        
    /**
     * Returns the y just above the topmost non-air block, for example 65 when grass sits at 64. It
     * returns 0 when y 255 to 1 are all air, which callers treat as no surface.
     */
    private int getHighestY(LimitedRegion region, int x, int z) {
        for(int y = 255; y > 0; y--) { if(region.isInRegion(x, y, z) && !region.getType(x, y, z).isAir()) return y + 1; }
        return 0;
    }
}
