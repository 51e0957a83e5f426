/*
 * Pregenerates a square of chunks centred on chunk (0,0), visiting them in an outward spiral.
 * start() calls processNext(), which fills a window of asynchronous chunk loads. Each load's
 * success or failure hops back to the main thread, decrements inFlight and calls processNext()
 * again to refill the window. In safe mode low TPS pauses dispatching. When every chunk has been
 * dispatched and none is pending, the world is saved and a "gbg snapshot" console command is
 * queued.
 */
package com.brabevex.goodworldgen.utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class GoodPregenerator {

    private final JavaPlugin plugin;
    private final World world;
    private final int radiusChunks;
    private final int totalChunks;
    private final boolean isAggressive;

    /**
     * Counts chunks dispatched, not finished; it is incremented before the load completes.
     */
    private int processedChunks = 0;
    private int lastProcessedChunks = 0;
    private long startTime;
    private long lastPrintTime;

    private boolean isRunning = false;

    // Spiral coordinates for outward expansion
    private int currentX = 0;
    /**
     * Spiral position and direction; the first step from (0,0) turns east.
     */
    private int currentZ = 0;
    private int dx = 0;
    private int dz = -1;

    public GoodPregenerator(JavaPlugin plugin, World world, int radiusChunks, boolean isAggressive) {
        this.plugin = plugin;
        this.world = world;
        this.radiusChunks = radiusChunks;
        this.isAggressive = isAggressive;

        // Radius 2 gives side 5 and 25 chunks total.
        int side = (radiusChunks * 2) + 1;
        this.totalChunks = side * side;
    }

    public void start() {
        // Guards against a second start launching a parallel dispatch loop.
        if (isRunning) return;
        isRunning = true;
        startTime = System.currentTimeMillis();
        lastPrintTime = startTime;

        plugin.getLogger().info("=========================================");
        plugin.getLogger().info("   Starting GoodWorldGen Pregen");
        plugin.getLogger().info("   World: " + world.getName());
        plugin.getLogger().info("   Radius: " + radiusChunks + " chunks (" + totalChunks + " total)");
        plugin.getLogger().info("   Mode: " + (isAggressive ? "AGGRESSIVE" : "SAFE"));
        plugin.getLogger().info("=========================================");

        processNext();
    }

    /**
     * Loads requested but not yet returned; only changed on the main thread via scheduled tasks.
     */
    private AtomicInteger inFlight = new AtomicInteger(0);

    private void processNext() {
        if (!isRunning) return;

        // Finishing needs both conditions, so the summary waits for the last pending load after
        // the final dispatch.
        if (processedChunks >= totalChunks && inFlight.get() == 0) {
            long timeTaken = System.currentTimeMillis() - startTime;

            plugin.getLogger().info("=========================================");
            plugin.getLogger().info("   Pregen Complete for: " + world.getName());
            plugin.getLogger().info("   Time Elapsed: " + (timeTaken / 1000) + " seconds");
            plugin.getLogger().info("=========================================");

            plugin.getLogger().info("Saving chunks to disk and creating pristine snapshot...");
            world.save();
            
            // Automatically snapshot the pregenerated world
            Bukkit.getScheduler().runTask(plugin, () -> {
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "gbg snapshot " + world.getName());
                plugin.getLogger().info("Snapshot creation dispatched!");
            });

            isRunning = false;
            return;
        }

        if (!isAggressive) {
            // Index 0 is the server's most recent one-minute TPS average.
            double[] tps = Bukkit.getTPS();
            if (tps[0] < 17.5) {
                // A retry is scheduled only when nothing is pending; otherwise the next load
                // completion calls processNext again. 40 ticks is 2 seconds at 20 TPS.
                if (inFlight.get() == 0) {
                    plugin.getLogger().warning(String.format("[Pregen] Server TPS dropped below 17.5 (%.2f). Pausing for 2 seconds to let the server recover...", tps[0]));
                    Bukkit.getScheduler().runTaskLater(plugin, this::processNext, 40L);
                }
                return;
            }
        }

        // Keep up to a fixed number of chunk loads in flight
        int maxInFlight = isAggressive ? 40 : 10;

        // Refills the window up to 40 aggressive or 10 safe pending loads.
        while (inFlight.get() < maxInFlight && processedChunks < totalChunks) {
            // Position is captured before stepping so the spiral's first chunk is (0,0).
            int cx = currentX;
            int cz = currentZ;
            stepSpiral();

            processedChunks++;
            inFlight.incrementAndGet();

            // The true flag makes the server generate the chunk if it does not exist yet.
            world.getChunkAtAsync(cx, cz, true)
                    .thenAccept(chunk -> {
                        // Sync back to main thread to unload the chunk and continue with the next ones
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            if (chunk != null) {
                                // Unload the chunk from memory, saving it to disk
                                chunk.unload();
                            }
                            inFlight.decrementAndGet();
                            printStatistics();
                            processNext();
                        });
                    })
                    .exceptionally(ex -> {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            inFlight.decrementAndGet();
                            processNext();
                        });
                        return null;
                    });
        }
    }

    private void printStatistics() {
        long now = System.currentTimeMillis();
        long elapsedSincePrint = now - lastPrintTime;

        // Broadcast progress in the console once every 3 seconds
        if (elapsedSincePrint >= 3000) {
            int chunksSincePrint = processedChunks - lastProcessedChunks;

            // Calculate progress %
            double pct = ((double) processedChunks / totalChunks) * 100.0;

            // Calculate CPS (Total Time)
            double secondsElapsedTotal = (now - startTime) / 1000.0;
            double secondsElapsedRecent = elapsedSincePrint / 1000.0;
            double overallCps = processedChunks / secondsElapsedTotal;

            // Calculate CPS over the recent time window & ETA
            double currentCps = chunksSincePrint / secondsElapsedRecent;
            long remainingChunks = totalChunks - processedChunks;
            // With no recent progress the divisor becomes 1, so the ETA equals the remaining chunk
            // count in seconds; 1000 remaining at 50 per second gives 20 seconds, printed
            // 00:00:20.
            long etaSeconds = (long) (remainingChunks / (currentCps > 0 ? currentCps : 1));

            long h = etaSeconds / 3600;
            long m = (etaSeconds % 3600) / 60;
            long s = etaSeconds % 60;
            String etaFormatted = String.format("%02d:%02d:%02d", h, m, s);

            // RAM Stats
            Runtime r = Runtime.getRuntime();
            // Converted from bytes to megabytes.
            long maxMem = r.maxMemory() / (1024 * 1024);
            long allocatedMem = r.totalMemory() / (1024 * 1024);
            long freeMem = r.freeMemory() / (1024 * 1024);
            long usedMem = allocatedMem - freeMem;

            // Log the progress line
            plugin.getLogger().info(String.format("[%s] Progress: %.2f%% (%d / %d) | CPS: %.1f (Avg: %.1f) | ETA: %s | RAM: %dMB / %dMB",
                    world.getName(), pct, processedChunks, totalChunks, currentCps, overallCps, etaFormatted, usedMem, maxMem));

            lastPrintTime = now;
            lastProcessedChunks = processedChunks;
        }
    }

    /**
     * Generates sequential coordinates in a spiral pattern outward from (0,0)
     */
    private void stepSpiral() {
        // Turns left at each corner of the growing square. Traced from (0,0): (1,0), (1,1), (0,1),
        // (-1,1), (-1,0), (-1,-1), (0,-1), (1,-1), then (2,-1). The first 9 positions cover the
        // 3x3 square, so side squared steps cover the full radius.
        if ((currentX == currentZ) || ((currentX < 0) && (currentX == -currentZ)) || ((currentX > 0) && (currentX == 1-currentZ))) {
            int temp = dx;
            dx = -dz;
            dz = temp;
        }
        currentX += dx;
        currentZ += dz;
    }
}
