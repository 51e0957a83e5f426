/*
 * Checks the terrain GoodChunkGenerator builds for each type, together with the biomes it assigns
 * and the type a world falls back to. The server tests create whole worlds. The others call the
 * generator directly, and generate below builds one chunk from a fixed seed with a -64 floor, so
 * every result repeats. Covered are the layers of a desert column, the biomes of NATURAL worlds at
 * each depth, the surface blocks per type, the range and seed dependence of heights, badlands
 * terracotta bands, and NATURAL's bedrock floor and cave band.
 */
package com.brabevex.goodworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import com.brabevex.goodworldgen.generator.GoodChunkGenerator;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator.ChunkData;
import org.junit.jupiter.api.Test;

/** Terrain by type and biomes, and the generator's per-type rules. */
class GenerationTest extends ServerHarness {

    @Test
    void desertWorldIsLayeredAndItsTypeIsSaved() throws Exception {
        start();
        // The lowercase id is expected to be saved upper-cased under worlds.<name>.biome.
        World world = world("dunes", "desert");
        assertEquals("DESERT", plugin.getConfig().getString("worlds.dunes.biome", null));
        int height = top(world, 3, 3);
        assertTrue(height >= 64 && height <= 99, "height " + height);
        // Expected column: sand on top, three sandstone below it, stone down to y 0, deepslate
        // from -1 to -59 and five bedrock layers from -64 to -60.
        assertEquals(Material.SAND, world.getType(3, height, 3));
        for (int y = height - 3; y < height; y++) assertEquals(Material.SANDSTONE, world.getType(3, y, 3));
        for (int y = 0; y <= height - 4; y++) assertEquals(Material.STONE, world.getType(3, y, 3));
        for (int y = -59; y < 0; y++) assertEquals(Material.DEEPSLATE, world.getType(3, y, 3));
        for (int y = -64; y < -59; y++) assertEquals(Material.BEDROCK, world.getType(3, y, 3));
        // The desert biome holds deep underground too, at y -40.
        assertEquals(Biome.DESERT, world.getBiome(3, -40, 3));
    }

    @Test
    void withoutIdTheSavedTypeElseNaturalIsUsed() throws Exception {
        start();
        // A type saved before the world exists is used when no id is given; snow maps to snowy
        // slopes.
        plugin.getConfig().set("worlds.saved.biome", "snow");
        assertEquals(Biome.SNOWY_SLOPES, world("saved", null).getBiome(0, 80, 0));
        // With neither an id nor a saved type, the world comes out as plains with a grass top.
        World fresh = world("fresh", null);
        assertEquals(Biome.PLAINS, fresh.getBiome(0, 80, 0));
        assertEquals(Material.GRASS_BLOCK, fresh.getType(0, top(fresh, 0, 0), 0));
    }

    @Test
    void naturalBiomesArePlainsAboveThirtyAndSomeCavesBelow() throws Exception {
        start();
        World world = server.createWorld("natural", "GoodWorldGen:NATURAL", 48L);
        Set<Biome> below = EnumSet.noneOf(Biome.class);
        // A 65 by 65 grid of columns 64 blocks apart spans -2048..2048 on both axes.
        for (int x = -2048; x <= 2048; x += 64) {
            for (int z = -2048; z <= 2048; z += 64) {
                // At y 30 every sampled column must be plains; below it, samples every 16 blocks
                // from -60 to 28 are collected.
                assertEquals(Biome.PLAINS, world.getBiome(x, 30, z));
                for (int y = -60; y < 30; y += 16) below.add(world.getBiome(x, y, z));
            }
        }
        // Below 30 only plains and the two cave biomes may appear, and plains plus at least one
        // cave biome must.
        assertTrue(EnumSet.of(Biome.PLAINS, Biome.LUSH_CAVES, Biome.DRIPSTONE_CAVES).containsAll(below), below::toString);
        assertTrue(below.contains(Biome.PLAINS) && below.size() > 1, below::toString);
    }

    @Test
    void surfaceMaterialsPerTypeAndEmptyVoid() throws Exception {
        // Each row gives the type, its surface block and its sub-surface block; SNOW and ICE share
        // the plains blocks, and VOID has only air.
        Object[][] table = {
            {"PLAINS", Material.GRASS_BLOCK, Material.DIRT}, {"NATURAL", Material.GRASS_BLOCK, Material.DIRT},
            {"DESERT", Material.SAND, Material.SANDSTONE}, {"BADLANDS", Material.RED_SAND, Material.TERRACOTTA},
            {"MUSHROOM", Material.MYCELIUM, Material.DIRT}, {"END", Material.END_STONE, Material.END_STONE},
            {"NETHER", Material.NETHERRACK, Material.NETHERRACK}, {"SNOW", Material.GRASS_BLOCK, Material.DIRT},
            {"ICE", Material.GRASS_BLOCK, Material.DIRT}, {"VOID", Material.AIR, Material.AIR}};
        for (Object[] row : table) {
            GoodChunkGenerator generator = new GoodChunkGenerator((String) row[0]);
            assertEquals(List.of(row[1], row[2]), List.of(generator.getSurfaceMaterial(), generator.getSubSurfaceMaterial()), (String) row[0]);
        }
        start();
        World world = world("void", "VOID");
        // The VOID world must be air in every block of column 5,5 from -64 up to 319.
        for (int y = -64; y < 320; y++) assertEquals(Material.AIR, world.getType(5, y, 5));
    }

    @Test
    void heightsRollWithinTheirRangeAndFollowTheSeed() {
        // The seed goes into each getBaseHeight call rather than the constructor, so two PLAINS
        // generators differ only through it.
        GoodChunkGenerator plains = new GoodChunkGenerator("PLAINS"), snow = new GoodChunkGenerator("SNOW");
        GoodChunkGenerator otherSeed = new GoodChunkGenerator("PLAINS");
        int min = 999, max = 0, differing = 0;
        for (int x = 0; x < 1000; x++) {
            int height = plains.getBaseHeight(x, 0, 7L);
            min = Math.min(min, height);
            max = Math.max(max, height);
            // Neighbouring columns may differ by at most two blocks, so there are no cliffs along
            // x.
            assertTrue(Math.abs(height - plains.getBaseHeight(x + 1, 0, 7L)) <= 2, "step at " + x);
            // Snow terrain may rise above plains, up to 114.
            assertTrue(snow.getBaseHeight(x, 0, 7L) >= 64 && snow.getBaseHeight(x, 0, 7L) <= 114);
            if (height != otherSeed.getBaseHeight(x, 0, 8L)) differing++;
        }
        // Plains must stay within 64..99 yet vary by at least five blocks over the 1000 columns.
        assertTrue(min >= 64 && max <= 99 && max - min >= 5, min + ".." + max);
        // Seed 8 must differ from seed 7 in more than 100 of the 1000 columns.
        assertTrue(differing > 100, "another seed gives other terrain");
    }

    @Test
    void badlandsTopsAreBandedTerracotta() {
        GoodChunkGenerator generator = new GoodChunkGenerator("BADLANDS");
        // Above y 64 a layer's colour is picked by y mod 5 from this list, and at 64 and below
        // plain terracotta is used; for example y 67 gives 67 % 5 = 2, light gray.
        Material[] bands = {Material.TERRACOTTA, Material.WHITE_TERRACOTTA, Material.LIGHT_GRAY_TERRACOTTA,
            Material.YELLOW_TERRACOTTA, Material.ORANGE_TERRACOTTA};
        int checked = 0;
        for (int chunk = 0; chunk < 8; chunk++) {
            ChunkData data = generate(generator, chunk, 0, 42L);
            for (int x = 0; x < 16; x++) {
                // Scanning down from y 150 finds the top solid block in row z 0.
                int height = 150;
                while (data.getType(x, height, 0) == Material.AIR) height--;
                assertEquals(Material.RED_SAND, data.getType(x, height, 0));
                for (int y = height - 3; y < height; y++) {
                    assertEquals(y > 64 ? bands[y % 5] : Material.TERRACOTTA, data.getType(x, y, 0), "y " + y);
                    if (y > 64) checked++;
                }
            }
        }
        assertTrue(checked > 0);
    }

    @Test
    void naturalHasBedrockFloorThinningUpwardsAndCavesOnlyInTheirBand() {
        GoodChunkGenerator generator = new GoodChunkGenerator("NATURAL");
        // Counts bedrock per layer from -64 to -60 over 16 chunks along the diagonal; each layer
        // has 16 * 256 columns.
        int[] bedrock = new int[5];
        int caves = 0;
        for (int chunk = 0; chunk < 16; chunk++) {
            ChunkData data = generate(generator, chunk, chunk, 3L);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = -64; y < -59; y++) {
                        Material type = data.getType(x, y, z);
                        // The bottom five layers may hold only bedrock or deepslate, and y -64
                        // must be bedrock.
                        assertTrue(type == Material.BEDROCK || type == Material.DEEPSLATE && y > -64, "y " + y);
                        if (type == Material.BEDROCK) bedrock[y + 64]++;
                    }
                    for (int y = -64; y < 100; y++) {
                        // Cave space is expected as void air, and only between y -53 and 29.
                        if (data.getType(x, y, z) != Material.VOID_AIR) continue;
                        assertTrue(y > -54 && y < 30, "cave at " + y);
                        caves++;
                    }
                }
            }
        }
        // Every column has bedrock at -64, and each higher layer has fewer bedrock blocks but
        // still some.
        assertEquals(16 * 256, bedrock[0]);
        for (int i = 1; i < 5; i++) assertTrue(bedrock[i] < bedrock[i - 1] && bedrock[i] > 0, () -> java.util.Arrays.toString(bedrock));
        assertNotEquals(0, caves);
    }

    /**
     * Builds one chunk's terrain only, for a WorldInfo with the given seed and a -64 floor, and
     * seeds the Random the same way so results repeat.
     */
    static ChunkData generate(GoodChunkGenerator generator, int chunkX, int chunkZ, long seed) {
        ChunkData data = new ChunkData();
        generator.generateNoise(new org.bukkit.generator.WorldInfo() {
            @Override public long getSeed() { return seed; }
            @Override public int getMinHeight() { return -64; }
        }, new Random(seed), chunkX, chunkZ, data);
        return data;
    }
}
