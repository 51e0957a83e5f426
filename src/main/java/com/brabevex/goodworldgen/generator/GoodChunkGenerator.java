/*
 * Builds terrain for a world whose single theme is chosen by the biomeType string. generateNoise
 * fills each chunk column from the world minimum up to a height from getBaseHeight. It picks each
 * block by its depth below that height and by the theme, with getSurfaceMaterial and
 * getSubSurfaceMaterial supplying the top layers. Heights and caves both read one lazily built
 * noise object, which initNoise must configure first. Vanilla noise, surface, caves and structures
 * are switched off, and the theme also selects the biome provider, mob spawning and the
 * populators.
 */
package com.brabevex.goodworldgen.generator;

import com.brabevex.goodworldgen.populator.GoodBiomePopulator;
import com.brabevex.goodworldgen.populator.WaterRemovalPopulator;
import com.brabevex.goodworldgen.utils.FastNoiseLite;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * Assigns distinctive biome materials.
 */
public class GoodChunkGenerator extends ChunkGenerator {
    /**
     * Theme key, compared by exact, case-sensitive equals; a value matching no case falls to each
     * switch's default (grass, dirt, STONY_PEAKS) and gets the full populator list.
     */
    private final String biomeType;
    /**
     * Shared by every chunk this instance generates; null until initNoise first runs, then never
     * replaced.
     */
    private FastNoiseLite noise;

    public GoodChunkGenerator(String biomeType) {
        this.biomeType = biomeType;
    }

    /**
     * The noise object is built once, from the first seed seen, and reused for every later call,
     * so one generator instance should serve only one world seed. Synchronized because chunks are
     * generated on several threads, and none may use the noise before it is configured.
     */
    private synchronized void initNoise(long seed) {
        if (noise == null) {
            noise = new FastNoiseLite((int) seed);
            noise.SetNoiseType(FastNoiseLite.NoiseType.OpenSimplex2);
            noise.SetFractalType(FastNoiseLite.FractalType.FBm);
            noise.SetFractalOctaves(4);
            noise.SetFrequency(0.005f);
        }
    }

    /**
     * Top block of each column; SNOW and ICE use grass like the default, and VOID maps to air
     * though generateNoise places nothing for it.
     */
    public Material getSurfaceMaterial() {
        switch (biomeType) {
            case "DESERT": return Material.SAND;
            case "BADLANDS": return Material.RED_SAND;
            case "MUSHROOM": return Material.MYCELIUM;
            case "END": return Material.END_STONE;
            case "NETHER": return Material.NETHERRACK;
            case "SNOW": return Material.GRASS_BLOCK;
            case "ICE": return Material.GRASS_BLOCK;
            case "VOID": return Material.AIR;
            case "PLAINS":
            case "NATURAL":
            default: return Material.GRASS_BLOCK;
        }
    }
    
    /**
     * Used for the three blocks under the surface block, except above y 64 in BADLANDS, where
     * generateNoise bands terracotta instead.
     */
    public Material getSubSurfaceMaterial() {
        switch (biomeType) {
            case "DESERT": return Material.SANDSTONE;
            case "BADLANDS": return Material.TERRACOTTA;
            case "MUSHROOM": return Material.DIRT;
            case "END": return Material.END_STONE;
            case "NETHER": return Material.NETHERRACK;
            case "SNOW": return Material.DIRT;
            case "ICE": return Material.DIRT;
            case "VOID": return Material.AIR;
            case "PLAINS":
            case "NATURAL":
            default: return Material.DIRT;
        }
    }

    /**
     * Maps 2D noise at a column to a surface y of at least 64, calling initNoise itself so it
     * works before any chunk exists. Example: noise 0.15 normalizes to 0.575, lands in the middle
     * band with local 0.5, giving modifier 0.05 + 0.25 × 0.45 = 0.1625, so height is 64 + 5 = 69,
     * or 64 + 8 = 72 for SNOW and ICE.
     */
    public int getBaseHeight(int realX, int realZ, long seed) {
        initNoise(seed);
        float noiseVal = noise.GetNoise(realX, realZ);
        // Shifts noise from -1..1 into 0..1 so the band limits below are plain fractions.
        float normalized = (noiseVal + 1.0f) / 2.0f;
        float modifier;
        // Compress tall mountains into modest bumps.
        // Snow and Ice will retain some of their elevation.
        if (normalized < 0.40f) {
            // The lowest 40% of values rise only linearly from 0 to 0.05, giving flat lowland.
            float local = normalized / 0.40f;
            modifier = (local * 0.05f);
        } else if (normalized < 0.75f) {
            float local = (normalized - 0.40f) / 0.35f;
            // Squaring makes this band start flat and steepen, reaching 0.50 where it meets the
            // top band at 0.75.
            modifier = 0.05f + ((float) Math.pow(local, 2.0) * 0.45f);
        } else {
            float local = (normalized - 0.75f) / 0.25f;
            // The quarter sine climbs fast and levels off at 1.0, rounding peaks; a modifier of 1
            // caps height at 114 for SNOW and ICE and 99 otherwise.
            modifier = 0.50f + ((float) Math.sin(local * Math.PI / 2.0) * 0.50f);
        }
        
        // Higher mountains for Snow and Ice
        if (biomeType.equals("SNOW") || biomeType.equals("ICE")) {
            return 64 + (int)(modifier * 50);
        }
        
        return 64 + (int)(modifier * 35);
    }

    @Override
    public void generateNoise(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ, @NotNull ChunkData chunkData) {
        initNoise(worldInfo.getSeed());
        
        Material surfaceMaterial = getSurfaceMaterial();
        Material subSurfaceMaterial = getSubSurfaceMaterial();
        Material deepMaterial = Material.STONE;

        // VOID leaves the chunk empty, though the noise is still initialised above.
        if (biomeType.equals("VOID")) return;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int realX = chunkX * 16 + x;
                int realZ = chunkZ * 16 + z;

                // Same value getBaseHeight reads for this column, kept only for the badlands cap.
                float noiseVal = noise.GetNoise(realX, realZ);

                int height = getBaseHeight(realX, realZ, worldInfo.getSeed());
                
                // Cap badlands height around 75
                if (biomeType.equals("BADLANDS") && height > 75) {
                    // Reached only for high noise: 0.6 gives base height 86 through the sine band,
                    // which becomes 75 + 3 = 78.
                    height = 75 + (int)(noiseVal * 5.0f);
                }

                // Fills bottom-up to the surface inclusive, one block per y by the first matching
                // rule; cave carving is tested first, so it overrides every other layer.
                for (int y = worldInfo.getMinHeight(); y <= height; y++) {
                    // Cave carving for the NATURAL type between y -54 and 30
                    boolean carveCave = false;
                    if (biomeType.equals("NATURAL") && y < 30 && y > -54) {
                        // Multiplying y by 2.5 makes the 3D noise change faster vertically than
                        // horizontally, so caves come out flatter than they are wide.
                        float caveNoise = noise.GetNoise(realX, y * 2.5f, realZ);
                        // A high threshold keeps cave density low.
                        if (caveNoise > 0.75f) {
                            carveCave = true;
                        }
                    }

                    if (carveCave) {
                        chunkData.setBlock(x, y, z, Material.VOID_AIR);
                    } else if (y < worldInfo.getMinHeight() + 5) {
                        if (biomeType.equals("NATURAL")) {
                            // Solid bedrock at the absolute minimum height
                            if (y == worldInfo.getMinHeight()) {
                                chunkData.setBlock(x, y, z, Material.BEDROCK);
                            } else {
                                // Disconnect the edges so it's not a perfectly solid visible plate
                                Random r = new Random(worldInfo.getSeed() + realX * 31L + realZ * 17L + y);
                                // Bedrock odds fall with height: one row above the floor gives 4
                                // in 5, minimum + 4 gives 1 in 5.
                                if (r.nextInt(5) < (worldInfo.getMinHeight() + 5 - y)) {
                                    chunkData.setBlock(x, y, z, Material.BEDROCK);
                                } else {
                                    chunkData.setBlock(x, y, z, Material.DEEPSLATE);
                                }
                            }
                        } else {
                            chunkData.setBlock(x, y, z, Material.BEDROCK);
                        }
                    } 
                    else if (y == height) {
                        chunkData.setBlock(x, y, z, surfaceMaterial);
                    } else if (y > height - 4) {
                        // Banded terracotta for badlands above sea level
                        if (biomeType.equals("BADLANDS") && y > 64) {
                            chunkData.setBlock(x, y, z, getTerracottaLayer(y));
                        } else {
                            // Rows height − 3 to height − 1 get the sub-surface block; for height
                            // 69 that is y 66 to 68.
                            chunkData.setBlock(x, y, z, subSurfaceMaterial);
                        }
                    } else {
                        // Everything deeper is deepslate below y 0 and stone from y 0 up.
                        chunkData.setBlock(x, y, z, y < 0 ? Material.DEEPSLATE : deepMaterial);
                    }
                }
            }
        }
    }
    
    // Layering terracotta based on height
    private Material getTerracottaLayer(int y) {
        // Bands repeat every five blocks, e.g. y 67 gives remainder 2, light gray; callers pass
        // only y above 64, so the remainder is never negative.
        int val = y % 5;
        if (val == 0) return Material.TERRACOTTA;
        if (val == 1) return Material.WHITE_TERRACOTTA;
        if (val == 2) return Material.LIGHT_GRAY_TERRACOTTA;
        if (val == 3) return Material.YELLOW_TERRACOTTA;
        return Material.ORANGE_TERRACOTTA;
    }

    @Override
    public BiomeProvider getDefaultBiomeProvider(@NotNull WorldInfo worldInfo) {
        if (biomeType.equals("NATURAL")) {
            return new NaturalBiomeProvider();
        }
        
        // Fallback for any theme the switch does not list, including PLAINS.
        Biome b = Biome.STONY_PEAKS;
        switch (biomeType) {
            case "DESERT": b = Biome.DESERT; break;
            case "BADLANDS": b = Biome.BADLANDS; break;
            case "MUSHROOM": b = Biome.MUSHROOM_FIELDS; break;
            case "END": b = Biome.END_HIGHLANDS; break;
            case "NETHER": b = Biome.NETHER_WASTES; break;
            case "SNOW": b = Biome.SNOWY_SLOPES; break;
            case "ICE": b = Biome.ICE_SPIKES; break;
            case "VOID": b = Biome.THE_VOID; break;
            case "NATURAL": b = Biome.PLAINS; break;
        }
        final Biome finalBiome = b;
        // Fixed provider that ignores position and reports that one biome as its whole list.
        return new BiomeProvider() {
            @Override
            public @NotNull Biome getBiome(@NotNull WorldInfo worldInfo, int x, int y, int z) {
                return finalBiome;
            }
            @Override
            public @NotNull List<Biome> getBiomes(@NotNull WorldInfo worldInfo) {
                return Collections.singletonList(finalBiome);
            }
        };
    }

    @Override
    public boolean shouldGenerateNoise(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ) {
        // With vanilla noise off, the blocks placed by generateNoise are the only terrain.
        return false;
    }

    @Override
    public boolean shouldGenerateSurface(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ) {
        return false;
    }

    @Override
    public boolean shouldGenerateBedrock() {
        return true;
    }

    @Override
    public boolean shouldGenerateCaves(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ) {
        // Default caves are disabled; caves are carved in generateNoise instead.
        return false;
    }

    @Override
    public boolean shouldGenerateDecorations(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ) {
        return true;
    }

    @Override
    public boolean shouldGenerateMobs(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ) {
        // Only the Natural type has mobs.
        return biomeType.equals("NATURAL");
    }

    @Override
    public boolean shouldGenerateStructures(@NotNull WorldInfo worldInfo, @NotNull Random random, int chunkX, int chunkZ) {
        return false;
    }

    @Override
    public List<BlockPopulator> getDefaultPopulators(@NotNull World world) {
        // VOID gets no populators, matching its empty chunks.
        if (biomeType.equals("VOID")) return Collections.emptyList();
        
        // The Natural world gets no custom biome decorations
        if (biomeType.equals("NATURAL")) {
            return Arrays.asList(
                new WaterRemovalPopulator(biomeType, this)
            );
        }
        
        // Other themes get water removal plus the themed feature populator; both receive the theme
        // string.
        return Arrays.asList(
            new WaterRemovalPopulator(biomeType, this),
            new GoodBiomePopulator(biomeType)
        );
    }
}
