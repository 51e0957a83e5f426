/*
 * Reshapes each generated chunk according to the biome type string given at construction. For any
 * type other than "NATURAL", a first pass clears water, ice, frosted ice and dead bushes between y
 * 50 and 149, and also short and tall grass for "DESERT" and "BADLANDS". A second pass works
 * column by column. It finds the topmost ground block, asks the generator for the expected height,
 * and rebuilds a 16-block band below that height. It then fills underground cavities and special
 * blocks, thins lapis, and applies ice or snow changes.
 */
package com.brabevex.goodworldgen.populator;

import com.brabevex.goodworldgen.generator.GoodChunkGenerator;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

public class WaterRemovalPopulator extends BlockPopulator {

    private final String biomeType;
    private final GoodChunkGenerator generator;

    public WaterRemovalPopulator(String biomeType, GoodChunkGenerator generator) {
        this.biomeType = biomeType;
        this.generator = generator;
    }

    @Override
    public void populate(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull LimitedRegion limitedRegion) {
        // Strip water and ice from every non-natural biome
        if (!biomeType.equals("NATURAL")) {
            // Computed once per chunk so the inner loop tests a boolean instead of two string
            // comparisons per block.
            boolean isDesertOrBadlands = biomeType.equals("DESERT") || biomeType.equals("BADLANDS");

            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // Shifting by 4 multiplies by 16 to give world coordinates; chunk -2 with x 3
                    // gives -32 + 3 = -29.
                    int realX = (chunkX << 4) + x;
                    int realZ = (chunkZ << 4) + z;

                    // Only y 50 to 149 is scanned, so water below 50 stays in this pass.
                    for (int y = 50; y < 150; y++) {
                        Material type = limitedRegion.getType(realX, y, realZ);
                        if (type == Material.WATER || type == Material.ICE || type == Material.FROSTED_ICE || type == Material.DEAD_BUSH) {
                            limitedRegion.setType(realX, y, realZ, Material.AIR);
                        }

                        // Tests the type read before any replacement in this iteration.
                        if (isDesertOrBadlands && (type == Material.SHORT_GRASS || type == Material.TALL_GRASS)) {
                            limitedRegion.setType(realX, y, realZ, Material.AIR);
                        }
                    }
                }
            }
        }

        boolean isIce = biomeType.equals("ICE");

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int realX = (chunkX << 4) + x;
                int realZ = (chunkZ << 4) + z;

                // Columns whose y 0 position lies outside the limited region are skipped entirely.
                if (!limitedRegion.isInRegion(realX,0, realZ)) {
                    continue;
                }

                // Stays -64 if every block from 150 down is one of the skipped kinds; then no air
                // counts as underground below.
                int surfaceY = -64;

                // Scans downward past air, fluids, ice, snow, leaves, logs, wood, mushrooms,
                // chorus, cactus and small plants, so surfaceY is the ground beneath trees and
                // vegetation.
                for (int y = 150; y >= -64; y--) {
                    Material m = limitedRegion.getType(realX, y, realZ);
                    String name = m.name();
                    if (m == Material.AIR || m == Material.CAVE_AIR || m == Material.WATER
                            || m == Material.ICE || m == Material.SNOW
                            || name.endsWith("_LEAVES") || name.endsWith("_LOG") || name.endsWith("_WOOD")
                            || m == Material.MUSHROOM_STEM || m == Material.BROWN_MUSHROOM_BLOCK
                            || m == Material.RED_MUSHROOM_BLOCK || m == Material.CHORUS_FLOWER
                            || m == Material.CHORUS_PLANT || m == Material.CACTUS
                            || m == Material.DEAD_BUSH || m == Material.TALL_GRASS || m == Material.SHORT_GRASS) {
                        continue;
                    }
                    surfaceY = y;
                    break;
                }

                // The height comes from the generator's base-height function for this column and
                // the world seed; 64 is used only when no generator was supplied.
                int expectedHeight = (generator != null)
                        ? generator.getBaseHeight(realX, realZ, worldInfo.getSeed())
                        : 64;

                for (int y = -64; y < 150; y++) {

                    Material t = limitedRegion.getType(realX, y, realZ);

                    boolean isGeodeOrLava = (t == Material.LAVA || t == Material.AMETHYST_BLOCK ||
                            t == Material.BUDDING_AMETHYST || t == Material.CALCITE ||
                            t == Material.SMOOTH_BASALT || t == Material.AMETHYST_CLUSTER ||
                            t == Material.LARGE_AMETHYST_BUD || t == Material.MEDIUM_AMETHYST_BUD ||
                            t == Material.SMALL_AMETHYST_BUD);
                    boolean isInfested = (t == Material.INFESTED_STONE || t == Material.INFESTED_COBBLESTONE ||
                            t == Material.INFESTED_STONE_BRICKS ||
                            t == Material.INFESTED_MOSSY_STONE_BRICKS ||
                            t == Material.INFESTED_CRACKED_STONE_BRICKS ||
                            t == Material.INFESTED_CHISELED_STONE_BRICKS ||
                            t == Material.INFESTED_DEEPSLATE);
                    // Air above surfaceY is left open; only air below the detected ground is
                    // filled.
                    boolean isUndergroundAir = (t == Material.AIR || t == Material.CAVE_AIR) && y < surfaceY;

                    // Band covers expectedHeight-15 through expectedHeight and only replaces air,
                    // fluids, stone, stone variants and common ores. With expectedHeight 70, y 70
                    // becomes surface material, y 67 to 69 sub-surface, and y 55 to 66 stone.
                    if (!biomeType.equals("NATURAL") && y <= expectedHeight && y >= expectedHeight - 15 &&
                            (t == Material.AIR || t == Material.CAVE_AIR || t == Material.LAVA || t == Material.WATER ||
                                    t == Material.STONE || t == Material.COBBLESTONE ||
                                    t == Material.COAL_ORE || t == Material.DIORITE ||
                                    t == Material.ANDESITE || t == Material.GRANITE ||
                                    t == Material.IRON_ORE || t == Material.COPPER_ORE)) {

                        if (y == expectedHeight) {
                            limitedRegion.setType(realX, y, realZ, generator.getSurfaceMaterial());
                        } else if (y > expectedHeight - 4) {
                            limitedRegion.setType(realX, y, realZ, generator.getSubSurfaceMaterial());
                        } else {
                            limitedRegion.setType(realX, y, realZ, Material.STONE);
                        }
                        // Skipping the rest means band blocks never get the fill, lapis, ice or
                        // snow handling below.
                        continue;
                    }

                    if (isGeodeOrLava || isInfested || isUndergroundAir) {
                        // Below y 0 the fill is deepslate, otherwise stone.
                        limitedRegion.setType(realX, y, realZ, y < 0 ? Material.DEEPSLATE : Material.STONE);
                    } else if (t == Material.VOID_AIR) {
                        limitedRegion.setType(realX, y, realZ, Material.CAVE_AIR);
                    }

                    // Tests the originally read type, so it runs even if the block was just
                    // replaced above.
                    if (t == Material.LAPIS_ORE || t == Material.DEEPSLATE_LAPIS_ORE) {
                        // About 85 of every 100 lapis ores are turned back into their host rock.
                        if (random.nextInt(100) < 85) {
                            limitedRegion.setType(realX, y, realZ, t == Material.LAPIS_ORE ? Material.STONE : Material.DEEPSLATE);
                        }
                    }

                    if (isIce) {
                        if (t == Material.DIRT || t == Material.GRASS_BLOCK || t == Material.COARSE_DIRT
                                || t == Material.PODZOL || t == Material.ROOTED_DIRT) {
                            // The block above is read to decide whether this dirt sits under a
                            // tree trunk.
                            Material above = (y < 150) ? limitedRegion.getType(realX, y + 1, realZ) : Material.AIR;
                            if (above.name().endsWith("_LOG")) {
                                // Dirt under a log becomes that same log, extending the trunk down
                                // instead of leaving ice beneath it.
                                limitedRegion.setType(realX, y, realZ, above);
                            } else {
                                // Above y 50 dirt becomes packed ice; lower it becomes stone, or
                                // deepslate below y 0.
                                limitedRegion.setType(realX, y, realZ, y > 50 ? Material.PACKED_ICE
                                        : (y < 0 ? Material.DEEPSLATE : Material.STONE));
                            }
                        }
                    } else if (biomeType.equals("SNOW")) {
                        if (t == Material.GRASS_BLOCK || t == Material.DIRT || t == Material.COARSE_DIRT
                                || t == Material.PODZOL || t == Material.ROOTED_DIRT) {
                            Material above = (y < 150) ? limitedRegion.getType(realX, y + 1, realZ) : Material.AIR;
                            // Places a snow layer on the air block directly over dirt-like ground,
                            // only above y 50.
                            if (above == Material.AIR && y < 150 && y > 50) {
                                limitedRegion.setType(realX, y + 1, realZ, Material.SNOW);
                            }
                        }
                    }
                }
            }
        }
    }
}
