/*
 * Adds themed features after terrain: trees, flowers and plant clearing for PLAINS and NATURAL,
 * cacti for DESERT and BADLANDS, spruces or ice spikes for SNOW and ICE, giant mushrooms for
 * MUSHROOM. populate picks a branch by the theme string and draws random columns inside the chunk.
 * For each, getHighestY finds the top block, and a feature is built only when that block is the
 * expected ground. The spawn helpers write through the LimitedRegion, checking isInRegion before
 * every block they read or write. All randomness comes from the Random handed to populate.
 */
package com.brabevex.goodworldgen.populator;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * Populates the map with biome-specific features and foliage.
 */
public class GoodBiomePopulator extends BlockPopulator {
    /**
     * Exact, case-sensitive theme key; END, NETHER, VOID and unknown values match no branch, so
     * populate does nothing for them.
     */
    private final String biomeType;

    public GoodBiomePopulator(String biomeType) {
        this.biomeType = biomeType;
    }

    @Override
    public void populate(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull LimitedRegion limitedRegion) {
        // Oak trees for natural biomes (Plains and Natural)
        if (biomeType.equals("PLAINS") || biomeType.equals("NATURAL")) {
            // Only chunks whose |chunkX| + |chunkZ| is a multiple of 3 qualify, such as (1, 2) or
            // (-3, 0), and then only on a 40% roll, so trees fall in sparse diagonal bands.
            if (((Math.abs(chunkX) + Math.abs(chunkZ)) % 3 == 0) && random.nextInt(100) < 40) {
                int numTrees = 1;
                for (int i = 0; i < numTrees; i++) {
                    int x = (chunkX << 4) + random.nextInt(16);
                    int z = (chunkZ << 4) + random.nextInt(16);
                    // getHighestY returns the top non-air block; requiring GRASS_BLOCK skips
                    // columns already topped by a plant or another feature.
                    int y = getHighestY(limitedRegion, x, z);
                    if (y > 0 && limitedRegion.getType(x, y, z) == Material.GRASS_BLOCK) {
                        // y + 1 is the air above the grass; the tree's root log then replaces the
                        // grass itself.
                        spawnCustomOakTree(limitedRegion, x, y + 1, z, random);
                    }
                }
            }
            
            // Flowers
            if (random.nextInt(100) < 20) {
                // One or two flowers on random columns, each a 50/50 pick of poppy or dandelion.
                int numFlowers = 1 + random.nextInt(2);
                for (int i = 0; i < numFlowers; i++) {
                    int x = (chunkX << 4) + random.nextInt(16);
                    int z = (chunkZ << 4) + random.nextInt(16);
                    int y = getHighestY(limitedRegion, x, z);
                    if (y > 0 && limitedRegion.getType(x, y, z) == Material.GRASS_BLOCK) {
                        if (random.nextBoolean()) {
                            limitedRegion.setType(x, y + 1, z, Material.POPPY);
                        } else {
                            limitedRegion.setType(x, y + 1, z, Material.DANDELION);
                        }
                    }
                }
            }
            
            // Clear grass and ferns from the surface
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int realX = (chunkX << 4) + x;
                    int realZ = (chunkZ << 4) + z;
                    int y = getHighestY(limitedRegion, realX, realZ);
                    if (y > 0) {
                        Material t = limitedRegion.getType(realX, y, realZ);
                        if (t == Material.SHORT_GRASS || t == Material.TALL_GRASS || t == Material.FERN || t == Material.LARGE_FERN) {
                            limitedRegion.setType(realX, y, realZ, Material.AIR);
                        }
                    }
                }
            }
            
            // Each branch returns, so only one theme's features run per chunk.
            return;
        }
        
        // DESERT and BADLANDS
        if (biomeType.equals("DESERT") || biomeType.equals("BADLANDS")) {
            // A stricter gate than trees: |chunkX| + |chunkZ| must be a multiple of 5, with no
            // random roll, then two attempts per chunk.
            if (((Math.abs(chunkX) + Math.abs(chunkZ)) % 5 == 0)) {
                for (int i = 0; i < 2; i++) {
                    int x = (chunkX << 4) + random.nextInt(16);
                    int z = (chunkZ << 4) + random.nextInt(16);
                    int y = getHighestY(limitedRegion, x, z);
                    Material below = limitedRegion.getType(x, y, z);
                    if (y > 0 && (below == Material.SAND || below == Material.RED_SAND)) {
                        // A cactus goes in only if none of the four side neighbours at its base
                        // height is solid; neighbours outside the region count as clear.
                        boolean clear = true;
                        if (limitedRegion.isInRegion(x + 1, y + 1, z) && limitedRegion.getType(x + 1, y + 1, z).isSolid()) clear = false;
                        if (limitedRegion.isInRegion(x - 1, y + 1, z) && limitedRegion.getType(x - 1, y + 1, z).isSolid()) clear = false;
                        if (limitedRegion.isInRegion(x, y + 1, z + 1) && limitedRegion.getType(x, y + 1, z + 1).isSolid()) clear = false;
                        if (limitedRegion.isInRegion(x, y + 1, z - 1) && limitedRegion.getType(x, y + 1, z - 1).isSolid()) clear = false;
                        
                        if (clear) {
                            // Stacks two or three cactus blocks above the sand.
                            int height = 2 + random.nextInt(2);
                            for (int h = 0; h < height; h++) {
                                if (limitedRegion.isInRegion(x, y + 1 + h, z)) {
                                    limitedRegion.setType(x, y + 1 + h, z, Material.CACTUS);
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
        
        // SNOW and ICE
        if (biomeType.equals("SNOW") || biomeType.equals("ICE")) {
            if ((Math.abs(chunkX) + Math.abs(chunkZ)) % 3 == 0) {
                // One roll splits qualifying chunks: under 25 spruces, 25 to 49 ice spikes, 50 or
                // more nothing.
                int rand = random.nextInt(100);
                if (rand < 25) {
                    // Spruce trees
                    int numTrees = 1 + random.nextInt(2);
                    for (int i = 0; i < numTrees; i++) {
                        int x = (chunkX << 4) + random.nextInt(16);
                        int z = (chunkZ << 4) + random.nextInt(16);
                        int y = getHighestY(limitedRegion, x, z);
                        Material surface = y > 0 ? limitedRegion.getType(x, y, z) : Material.AIR;
                        if (y > 0 && (surface == Material.SNOW_BLOCK || surface == Material.SNOW || surface == Material.GRASS_BLOCK)) {
                            // Given the ground y itself, not y + 1, so the spruce trunk starts one
                            // block into the ground.
                            spawnCustomSpruceTree(limitedRegion, x, y, z, random);
                        }
                    }
                } else if (rand < 50) {
                    // Ice Spikes
                    int numSpikes = 1 + random.nextInt(2);
                    for (int i = 0; i < numSpikes; i++) {
                        int x = (chunkX << 4) + random.nextInt(16);
                        int z = (chunkZ << 4) + random.nextInt(16);
                        int y = getHighestY(limitedRegion, x, z);
                        Material surface = y > 0 ? limitedRegion.getType(x, y, z) : Material.AIR;
                        if (y > 0 && (surface == Material.SNOW_BLOCK || surface == Material.SNOW || surface == Material.GRASS_BLOCK)) {
                            // The spike starts at the ground block and replaces it.
                            spawnIceSpike(limitedRegion, x, y, z, random);
                        }
                    }
                }
            }
            return;
        }
        
        // MUSHROOM
        if (biomeType.equals("MUSHROOM")) {
            // 30% of chunks get one attempt at a mushroom on mycelium.
            if (random.nextInt(100) < 30) {
                int x = (chunkX << 4) + random.nextInt(16);
                int z = (chunkZ << 4) + random.nextInt(16);
                int y = getHighestY(limitedRegion, x, z);
                if (y > 0 && limitedRegion.getType(x, y, z) == Material.MYCELIUM) {
                    spawnGiantMushroom(limitedRegion, x, y + 1, z, random);
                }
            }
            return;
        }
    }

    private int getHighestY(LimitedRegion region, int x, int z) {
        // Scans y 200 down to -63 and returns the first non-air block inside the region, or -64 if
        // none; callers treat any result at or below 0 as no usable surface.
        for (int y = 200; y > -64; y--) {
            if (region.isInRegion(x, y, z) && region.getType(x, y, z) != Material.AIR) {
                return y;
            }
        }
        return -64;
    }
    
    // Natural Biome Trees
    private void spawnCustomOakTree(LimitedRegion region, int x, int y, int z, Random r) {
        int height = 5 + r.nextInt(3); // 5 to 7 height
        
        // Plant trunk roots slightly into the ground (y - 1) to ensure it doesn't float when hills dip
        for (int i = -1; i < height; i++) {
            if (region.isInRegion(x, y + i, z)) {
                region.setType(x, y + i, z, Material.OAK_LOG);
            }
        }

        // Leaf canopy
        for (int ly = y + height - 3; ly <= y + height + 1; ly++) {
            // Canopy spans five layers from three below the trunk top to two above. For height 5
            // at y 70 the trunk runs 69 to 74 and leaves fill 72 to 76: radius 2 through 74,
            // radius 1 at 75 and 76.
            int radius = (ly >= y + height) ? 1 : 2;
            for (int lx = x - radius; lx <= x + radius; lx++) {
                for (int lz = z - radius; lz <= z + radius; lz++) {
                    // Only air is replaced, so the trunk is kept, and each leaf has an 80% chance,
                    // leaving the canopy ragged.
                    if (region.isInRegion(lx, ly, lz) && region.getType(lx, ly, lz) == Material.AIR) {
                        if (r.nextInt(100) < 80) {
                            region.setType(lx, ly, lz, Material.OAK_LEAVES);
                        }
                    }
                }
            }
        }
    }

    private void spawnCustomSpruceTree(LimitedRegion region, int x, int y, int z, Random r) {
        // 6 to 8 blocks; with the root, the trunk spans y − 1 to y + height − 1.
        int height = 6 + r.nextInt(3);
        
        // Root trunk
        for (int i = -1; i < height; i++) {
            if (region.isInRegion(x, y + i, z)) {
                region.setType(x, y + i, z, Material.SPRUCE_LOG);
            }
        }
        
        // Top log of the trunk; the leaf layers are counted down from here.
        int topY = y + height - 1;
        
        // Leaf tip above the trunk
        if (region.isInRegion(x, topY + 1, z)) {
            region.setType(x, topY + 1, z, Material.SPRUCE_LEAVES);
        }
        
        // Leaf layers tapering towards the top
        // layer 0 is top tip, layer 4 is base
        buildLeafLayer(region, x, topY, z, 1, true, false);  // Y0 (Top tip: plus shape)
        buildLeafLayer(region, x, topY - 1, z, 1, false, true); // Y-1 (radius 1, corners removed)
        buildLeafLayer(region, x, topY - 2, z, 1, false, false); // Y-2 (radius 1, solid)
        buildLeafLayer(region, x, topY - 3, z, 2, false, true); // Y-3 (radius 2, corners removed)
        if (topY - 4 >= y + 1) {
            buildLeafLayer(region, x, topY - 4, z, 2, false, true); // Y-4 (base layer, only if above the trunk base)
        }
    }
    
    /**
     * Fills one square of side 2 × radius + 1 centred on the trunk, writing leaves only into air
     * or snow so logs stay. With cross and radius 1 that leaves a five-cell plus, whose centre is
     * the log.
     */
    private void buildLeafLayer(LimitedRegion region, int cx, int cy, int cz, int radius, boolean cross, boolean removeCorners) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Plus sign: only create leaves along the axes
                if (cross && (Math.abs(dx) != 0 && Math.abs(dz) != 0)) continue;
                // Skip the diagonal corners of the layer
                if (removeCorners && Math.abs(dx) == radius && Math.abs(dz) == radius) continue;
                
                if (region.isInRegion(cx + dx, cy, cz + dz)) {
                    Material type = region.getType(cx + dx, cy, cz + dz);
                    if (type == Material.AIR || type == Material.SNOW) {
                        region.setType(cx + dx, cy, cz + dz, Material.SPRUCE_LEAVES);
                    }
                }
            }
        }
    }

    // Ice Spikes
    private void spawnIceSpike(LimitedRegion region, int x, int y, int z, Random r) {
        // 10 to 24 blocks tall; radius is (height − i) / 5 with integer division, so a 24-block
        // spike starts at radius 4 and is a single column over its top four blocks.
        int height = 10 + r.nextInt(15);
        for (int i = 0; i < height; i++) {
            // Taper naturally
            int radius = (height - i) / 5;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                     // Skipping the corner cells rounds each layer; at radius 0 there are none to
                     // skip. Blocks are written without checking what is there, so the spike
                     // replaces anything in its way.
                     if (Math.abs(dx) == radius && Math.abs(dz) == radius && radius > 0) continue;
                    if (region.isInRegion(x + dx, y + i, z + dz)) {
                        region.setType(x + dx, y + i, z + dz, Material.PACKED_ICE);
                    }
                }
            }
        }
    }
    
    // Mushroom 
    private void spawnGiantMushroom(LimitedRegion region, int x, int y, int z, Random r) {
        // Even draw between red and brown; the colour sets both the cap block and the cap's shape.
        boolean red = r.nextBoolean();
        Material blockType = red ? Material.RED_MUSHROOM_BLOCK : Material.BROWN_MUSHROOM_BLOCK;
        
        int height = 5 + r.nextInt(3);
        for (int i = 0; i < height; i++) {
            if (region.isInRegion(x, y + i, z)) {
                region.setType(x, y + i, z, Material.MUSHROOM_STEM);
            }
        }
        
        // One block above the stem, which runs from y to y + height − 1.
        int topY = y + height;
        if (red) {
            // Two-layer cap
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                     if (Math.abs(dx) == 2 && Math.abs(dz) == 2) continue;
                     for (int dy = -1; dy <= 0; dy++) {
                         if (dy == 0 && (Math.abs(dx) == 2 || Math.abs(dz) == 2)) continue; // Round off the top layer's edges
                          if (region.isInRegion(x + dx, topY + dy, z + dz) && region.getType(x+dx, topY+dy, z+dz) == Material.AIR) {
                            region.setType(x + dx, topY + dy, z + dz, blockType);
                          }
                     }
                }
            }
        } else {
            // Brown mushroom flat cap
             for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                     if (Math.abs(dx) == 3 && Math.abs(dz) == 3) continue;
                     if (region.isInRegion(x + dx, topY, z + dz) && region.getType(x+dx, topY, z+dz) == Material.AIR) {
                         region.setType(x + dx, topY, z + dz, blockType);
                     }
                }
            }
        }
    }
}
