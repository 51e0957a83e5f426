// Stand-in for Paper's org.bukkit.World: a world of chunks kept in memory, generated through the
// world's ChunkGenerator and its populators, and saved as one file per chunk under <world>/region.
package org.bukkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.LimitedRegion;
import org.bukkit.generator.WorldInfo;

/**
 * Chunks load from disk or generate on first access; the comments below mark where it departs from
 * Paper.
 */
public class World implements WorldInfo {
    private final Server server;
    private final String name;
    private final String generatorName;
    private final long seed;
    private final File folder;
    private final ChunkGenerator generator;
    private final BiomeProvider biomeProvider;
    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private long time;
    private Difficulty difficulty = Difficulty.NORMAL;

    World(Server server, String name, String generatorName, Long seed, ChunkGenerator generator, BiomeProvider biomeProvider) {
        this.server = server;
        this.name = name;
        this.generatorName = generatorName;
        this.folder = new File(server.getWorldContainer(), name);
        this.generator = generator;
        File seedFile = new File(folder, "seed.txt");
        try {
            if (seed == null) seed = seedFile.exists() ? Long.parseLong(Files.readString(seedFile.toPath()).trim()) : new Random().nextLong();
            folder.mkdirs();
            Files.writeString(seedFile.toPath(), Long.toString(seed));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.seed = seed;
        // As on the real server, the generator's own provider is the fallback.
        this.biomeProvider = biomeProvider != null || generator == null ? biomeProvider : generator.getDefaultBiomeProvider(this);
    }

    public String getName() { return name; }

    /** Host-only: the generator as the world was created with it ("Plugin:id"), for Multiverse regen. */
    public String getGeneratorName() { return generatorName; }

    @Override
    public long getSeed() { return seed; }

    /**
     * Fixed here, while Paper reads the minimum height from the world's dimension type, so nether
     * and end worlds differ.
     */
    @Override
    public int getMinHeight() { return -64; }

    public File getWorldFolder() { return folder; }

    public ChunkGenerator getGenerator() { return generator; }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    /**
     * A rule never set gives null here, while Paper returns the rule's current value, which starts
     * at its default.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) gameRules.get(rule); }

    public void setTime(long time) { this.time = time; }

    public long getTime() { return time; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public Difficulty getDifficulty() { return difficulty; }

    public List<Entity> getEntities() {
        entities.removeIf(entity -> !entity.isValid());
        return new ArrayList<>(entities);
    }

    /**
     * The location is ignored here, while Paper places the entity there.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            T entity = type.getDeclaredConstructor().newInstance();
            entities.add(entity);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) { return getChunkAt(x >> 4, z >> 4).data.getType(x & 15, y, z & 15); }

    public void setType(int x, int y, int z, Material type) { getChunkAt(x >> 4, z >> 4).data.setBlock(x & 15, y, z & 15, type); }

    public Biome getBiome(int x, int y, int z) { return biomeProvider == null ? Biome.PLAINS : biomeProvider.getBiome(this, x, y, z); }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(key(x, z), key -> loadChunk(x, z));
    }

    private static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /** Like Paper, the chunk is handed over on the main thread, here on the next tick. */
    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate) {
        CompletableFuture<Chunk> future = new CompletableFuture<>();
        server.getScheduler().runTask(null, () -> future.complete(getChunkAt(x, z)));
        return future;
    }

    public boolean unloadChunk(Chunk chunk) {
        write(chunk);
        return chunks.remove(key(chunk.x, chunk.z)) != null;
    }

    public void save() { chunks.values().forEach(this::write); }

    private File chunkFile(int x, int z) { return new File(folder, "region/c." + x + "." + z + ".dat"); }

    private Chunk loadChunk(int x, int z) {
        ChunkGenerator.ChunkData data = new ChunkGenerator.ChunkData();
        File file = chunkFile(x, z);
        if (file.exists()) {
            try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
                in.readNBytes(data.blocks, 0, data.blocks.length);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else if (generator != null) {
            Random random = new Random(seed ^ (x * 341873128712L + z * 132897987541L));
            // Only generateNoise runs here, while Paper also calls generateSurface,
            // generateBedrock and generateCaves before the populators.
            generator.generateNoise(this, random, x, z, data);
            LimitedRegion region = new LimitedRegion(x, z, data);
            for (BlockPopulator populator : generator.getDefaultPopulators(this)) populator.populate(this, random, x, z, region);
        }
        return new Chunk(this, x, z, data);
    }

    private void write(Chunk chunk) {
        File file = chunkFile(chunk.x, chunk.z);
        file.getParentFile().mkdirs();
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(chunk.data.blocks);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
