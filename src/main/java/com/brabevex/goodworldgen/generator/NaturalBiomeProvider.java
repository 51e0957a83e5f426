package com.brabevex.goodworldgen.generator;

import com.brabevex.goodworldgen.utils.FastNoiseLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.WorldInfo;
import org.jetbrains.annotations.NotNull;

/**
 * Picks biomes for the NATURAL type: PLAINS at and above y 30, and a mostly PLAINS mix below.
 */
public class NaturalBiomeProvider extends BiomeProvider {
    private FastNoiseLite noise;
    private final List<Biome> landBiomes = Arrays.asList(
        Biome.PLAINS
    );

    // Heavily bias underground to PLAINS (represents Default Overworld) so we don't have awkward Cave biome patches
    private final List<Biome> undergroundBiomes = new ArrayList<>();

    public NaturalBiomeProvider() {
        // Introduce a strong bias: 50 parts normal cave, 1 part lush, 1 part drip.
        // Mostly caves will be standard default cave air/stone textures
        for(int i=0; i<50; i++) {
            undergroundBiomes.add(Biome.PLAINS);
        }
        undergroundBiomes.add(Biome.LUSH_CAVES);
        undergroundBiomes.add(Biome.DRIPSTONE_CAVES);
    }

    // Synchronized because biomes are asked for on several generation threads, and none may use
    // the noise before it is configured.
    private synchronized void initNoise(long seed) {
        if (noise == null) {
            // This noise is separate from the terrain generator's noise, and it too keeps only the
            // low 32 bits of the seed.
            noise = new FastNoiseLite((int) seed);
            noise.SetNoiseType(FastNoiseLite.NoiseType.Cellular);
            noise.SetCellularDistanceFunction(FastNoiseLite.CellularDistanceFunction.EuclideanSq);
            // Cell values are constant across each cell, so biome borders follow the cell edges
            // rather than blending.
            noise.SetCellularReturnType(FastNoiseLite.CellularReturnType.CellValue);
            noise.SetFrequency(0.001f);
            noise.SetFractalType(FastNoiseLite.FractalType.FBm);
            noise.SetFractalOctaves(3);
        }
    }

    @Override
    public @NotNull Biome getBiome(@NotNull WorldInfo worldInfo, int x, int y, int z) {
        initNoise(worldInfo.getSeed());
        
        // This y 30 threshold matches the cave-carving ceiling in GoodChunkGenerator.
        if (y < 30) {
            // 3D cellular noise picks the underground biome
            float val3d = noise.GetNoise(x, y * 3.0f, z);
            // y is stretched by 3, so the cells are shorter vertically than horizontally.
            float norm3d = (val3d + 1.0f) / 2.0f;
            
            int ugIndex = (int) (norm3d * undergroundBiomes.size());
            // The clamps guard against noise at exactly 1.0, which would give index size, or a
            // value slightly out of range.
            if (ugIndex < 0) ugIndex = 0;
            if (ugIndex >= undergroundBiomes.size()) ugIndex = undergroundBiomes.size() - 1;
            return undergroundBiomes.get(ugIndex);
        }

        // Surface Biome (at ground level)
        float val = noise.GetNoise(x, z);
        float normalized = (val + 1.0f) / 2.0f; // Normalize Cellular -1.0 to 1.0 into 0 to 1.0

        // With a single land biome, the index is always 0.
        int index = (int) (normalized * landBiomes.size());
        if (index < 0) index = 0;
        if (index >= landBiomes.size()) index = landBiomes.size() - 1;

        return landBiomes.get(index);
    }

    @Override
    public @NotNull List<Biome> getBiomes(@NotNull WorldInfo worldInfo) {
        List<Biome> all = new ArrayList<>();
        all.addAll(landBiomes);
        // The result contains duplicates, with PLAINS listed 51 times.
        all.addAll(undergroundBiomes); 
        return all;
    }
}
