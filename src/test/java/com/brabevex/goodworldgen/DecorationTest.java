/*
 * Checks the decoration of freshly generated chunks. In full worlds it looks for cacti on sand and
 * snow layers on grass. It checks the per-type rewrite that WaterRemovalPopulator makes on a chunk
 * built by GoodChunkGenerator. It also checks the trees, cacti and ice spikes that
 * GoodBiomePopulator grows on a flat floor. The two populator tests need no server: they wrap a
 * bare ChunkData in a LimitedRegion for chunk 0,0 and pass INFO, and every Random is seeded, so
 * results repeat.
 */
package com.brabevex.goodworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import com.brabevex.goodworldgen.generator.GoodChunkGenerator;
import com.brabevex.goodworldgen.populator.WaterRemovalPopulator;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator.ChunkData;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;
import org.junit.jupiter.api.Test;

/** The populators that decorate each new chunk. */
class DecorationTest extends ServerHarness {

    /**
     * Minimal world description for the populators: seed 42 matches the seed the water test
     * generates its chunk with, and -64 is the floor its deepslate check relies on.
     */
    private static final WorldInfo INFO = new WorldInfo() {
        @Override public long getSeed() { return 42L; }
        @Override public int getMinHeight() { return -64; }
    };

    @Test
    void newChunksGetCactiAndSnowLayers() throws Exception {
        start();
        World desert = world("desert", "DESERT");
        int cacti = 0;
        // Only chunk 0,0 (x and z 0..15) is scanned, and a cactus counts only if sand lies
        // directly under it.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                if (desert.getType(x, top(desert, x, z) + 1, z) != Material.CACTUS) continue;
                assertEquals(Material.SAND, desert.getType(x, top(desert, x, z), z));
                cacti++;
            }
        }
        assertTrue(cacti > 0, "chunk 0,0 qualifies for cacti");
        World snow = world("snow", "SNOW");
        // Column 7,7 is expected to carry a snow layer directly above its grass top block.
        assertEquals(Material.SNOW, snow.getType(7, top(snow, 7, 7) + 1, 7));
        assertEquals(Material.GRASS_BLOCK, snow.getType(7, top(snow, 7, 7), 7));
    }

    @Test
    void waterRemovalClearsFillsAndConvertsPerType() {
        // The same edits run for four types: only NATURAL keeps the water, only SNOW turns it to
        // snow, and only ICE turns the top layers to packed ice.
        for (String type : new String[] {"NATURAL", "DESERT", "SNOW", "ICE"}) {
            GoodChunkGenerator generator = new GoodChunkGenerator(type);
            ChunkData data = GenerationTest.generate(generator, 0, 0, 42L);
            // Heights at columns 3,3 and 9,9 use the same seed 42 as the chunk, so they mark the
            // generated surface there.
            int height = generator.getBaseHeight(3, 3, 42L), logHeight = generator.getBaseHeight(9, 9, 42L);
            // Each planted block tests one rule: water above the surface, a hole three below it,
            // lava and a foreign block in the stone band, cave air below zero, a log on the
            // surface at 9,9, and a 40-block lapis column at 5,5.
            data.setBlock(3, height + 1, 3, Material.WATER);
            data.setBlock(3, height - 3, 3, Material.AIR);
            data.setBlock(3, 10, 3, Material.LAVA);
            data.setBlock(3, 5, 3, Material.AMETHYST_BLOCK);
            data.setBlock(3, -10, 3, Material.CAVE_AIR);
            data.setBlock(9, logHeight + 1, 9, Material.OAK_LOG);
            for (int y = 0; y < 40; y++) data.setBlock(5, y, 5, Material.LAPIS_ORE);

            // Random(1) fixes which lapis blocks survive, so the count check below gives the same
            // result on every run.
            new WaterRemovalPopulator(type, generator).populate(INFO, new Random(1), 0, 0, new LimitedRegion(0, 0, data));

            boolean natural = type.equals("NATURAL");
            assertEquals(natural ? Material.WATER : type.equals("SNOW") ? Material.SNOW : Material.AIR, data.getType(3, height + 1, 3), type);
            // The surface band is rebuilt outside NATURAL; NATURAL fills the hole as a cave.
            assertEquals(natural ? Material.STONE : generator.getSubSurfaceMaterial(), data.getType(3, height - 3, 3), type);
            // Lava and the foreign block become stone at y 10 and 5, while cave air at y -10
            // becomes deepslate, so the fill depends on height.
            assertEquals(Material.STONE, data.getType(3, 10, 3), type);
            assertEquals(Material.STONE, data.getType(3, 5, 3), type);
            assertEquals(Material.DEEPSLATE, data.getType(3, -10, 3), type);
            int lapis = 0;
            for (int y = 0; y < 40; y++) if (data.getType(5, y, 5) == Material.LAPIS_ORE) lapis++;
            // Between 1 and 14 of the 40 lapis blocks must remain, so the ore is thinned rather
            // than cleared or kept whole.
            assertTrue(lapis > 0 && lapis < 15, type + " kept " + lapis + " of 40 lapis");
            boolean ice = type.equals("ICE");
            assertEquals(ice ? Material.PACKED_ICE : generator.getSurfaceMaterial(), data.getType(3, height, 3), type);
            assertEquals(ice ? Material.PACKED_ICE : generator.getSubSurfaceMaterial(), data.getType(3, height - 1, 3), type);
            // At 9,9 the surface block stays as generated for every type but ICE, where a log is
            // expected in its place.
            assertEquals(ice ? Material.OAK_LOG : generator.getSurfaceMaterial(), data.getType(9, logHeight, 9), type);
        }
    }

    @Test
    void generatorPopulatorGrowsTreesCactiAndIceSpikes() {
        // Each row gives the world type, the block laid as a flat floor at y 70, and the block
        // expected to appear somewhere at y 71.
        Object[][] table = {{"NATURAL", Material.GRASS_BLOCK, Material.OAK_LOG}, {"SNOW", Material.GRASS_BLOCK, Material.SPRUCE_LOG},
            {"DESERT", Material.SAND, Material.CACTUS}, {"ICE", Material.SNOW_BLOCK, Material.PACKED_ICE}};
        for (Object[] row : table) {
            int grown = 0;
            // Sixty seeds give each type enough chances, since one chunk on its own may grow
            // nothing.
            for (long seed = 0; seed < 60; seed++) {
                ChunkData data = new ChunkData();
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) data.setBlock(x, 70, z, (Material) row[1]);
                new com.brabevex.goodworldgen.generator.GoodBiomePopulator((String) row[0])
                        .populate(INFO, new Random(seed), 0, 0, new LimitedRegion(0, 0, data));
                // Only y 71, just above the floor, is scanned, so each tree, cactus or spike is
                // counted by its base.
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) if (data.getType(x, 71, z) == row[2]) grown++;
            }
            assertTrue(grown > 0, (String) row[0]);
        }
    }
}
