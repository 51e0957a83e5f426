/*
 * Records block changes in worlds whose generator is GoodChunkGenerator and can later roll them
 * back. Event handlers at MONITOR priority, skipping cancelled events, store the earliest known
 * block data for each location, keyed by world name. repairWorldLayerByLayer removes loose
 * entities and rewrites the stored data one Y level per tick, lowest first. currentlyResetting
 * marks a world under repair so tracking pauses there and a second repair of the same world is
 * refused.
 */
package com.brabevex.goodworldgen.utils;

import com.brabevex.goodworldgen.GoodWorldGenPlugin;
import com.brabevex.goodworldgen.generator.GoodChunkGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class LiveWorldFixer implements Listener {

    private final GoodWorldGenPlugin plugin;

    // World Name -> Map of (Location -> Original BlockData)
    private final Map<String, Map<Location, BlockData>> worldModifications = new ConcurrentHashMap<>();

    // Tracks which worlds are currently undergoing animated repair to prevent collisions
    private final Set<String> currentlyResetting = Collections.synchronizedSet(new HashSet<>());

    public LiveWorldFixer(GoodWorldGenPlugin plugin) {
        this.plugin = plugin;
    }

    private boolean isTrackedWorld(World world) {
        if (world == null) return false;
        return world.getGenerator() instanceof GoodChunkGenerator;
    }

    /**
     * Stores a supplied earlier state, used when the block's current data already differs from
     * what should be restored.
     */
    private void trackBlock(Block block, BlockData originalData) {
        if (block == null) return;
        World world = block.getWorld();
        if (!isTrackedWorld(world)) return;

        String worldName = world.getName();
        if (currentlyResetting.contains(worldName)) return;

        // putIfAbsent keeps the first recorded state. If stone is broken and dirt is later placed
        // there, stone is what gets restored.
        worldModifications.computeIfAbsent(worldName, k -> new ConcurrentHashMap<>())
                .putIfAbsent(block.getLocation(), originalData.clone());
    }

    /**
     * Records the block's data as it is when the handler runs.
     */
    private void trackBlock(Block block) {
        if (block == null) return;
        World world = block.getWorld();
        if (!isTrackedWorld(world)) return;

        String worldName = world.getName();
        if (currentlyResetting.contains(worldName)) return;

        worldModifications.computeIfAbsent(worldName, k -> new ConcurrentHashMap<>())
                .putIfAbsent(block.getLocation(), block.getBlockData().clone());
    }

    public boolean isResetting(String worldName) {
        return currentlyResetting.contains(worldName);
    }

    // --- Layer-By-Layer Live Repair ---

    public void repairWorldLayerByLayer(World world, CommandSender sender) {
        String worldName = world.getName();

        // Nothing recorded for this world means nothing to restore.
        if (!worldModifications.containsKey(worldName) || worldModifications.get(worldName).isEmpty()) {
            sender.sendMessage("§cGoodWorldGen §8» §7No damaged chunks detected in " + worldName + ".");
            return;
        }

        if (currentlyResetting.contains(worldName)) {
            sender.sendMessage("§cGoodWorldGen §8» §7World " + worldName + " is already resetting!");
            return;
        }

        // Marked before any work so new changes during the repair are not recorded.
        currentlyResetting.add(worldName);
        Map<Location, BlockData> changes = worldModifications.get(worldName);

        // 1. Remove leftover items, crystals, TNT, arrows, orbs and falling blocks
        int clearedEntities = 0;
        // Scans every entity in the world, not just those near changed blocks.
        for (Entity entity : world.getEntities()) {
            if (entity instanceof Item ||
                    entity instanceof EnderCrystal ||
                    entity instanceof TNTPrimed ||
                    entity instanceof Arrow ||
                    entity instanceof ExperienceOrb ||
                    entity instanceof FallingBlock) {
                entity.remove();
                clearedEntities++;
            }
        }
        if (clearedEntities > 0) {
            sender.sendMessage("§aGoodWorldGen §8» §7Cleared " + clearedEntities + " leftover entities (crystals, items, tnt).");
        }

        // 2. Map modifications into a TreeMap by Y-level (Lowest to Highest)
        TreeMap<Integer, List<Location>> layers = new TreeMap<>();
        // TreeMap keys sort ascending, so polling the first entry always yields the lowest
        // remaining Y.
        for (Location loc : changes.keySet()) {
            layers.computeIfAbsent(loc.getBlockY(), k -> new ArrayList<>()).add(loc);
        }

        sender.sendMessage("§aGoodWorldGen §8» §7Beginning real-time layer-by-layer restoration of " + changes.size() + " blocks...");

        new BukkitRunnable() {
            @Override
            public void run() {
                // Once all layers are written, the record is emptied and the world unmarked so
                // tracking resumes.
                if (layers.isEmpty()) {
                    changes.clear();
                    currentlyResetting.remove(worldName);
                    sender.sendMessage("§aGoodWorldGen §8» §7World " + worldName + " has been completely restored!");
                    cancel();
                    return;
                }

                // Pull out the lowest layer
                Map.Entry<Integer, List<Location>> entry = layers.pollFirstEntry();
                List<Location> layerBlocks = entry.getValue();

                // Restore the blocks in this layer
                for (Location loc : layerBlocks) {
                    BlockData originalData = changes.get(loc);
                    if (originalData != null) {
                        Block block = loc.getBlock();
                        // false disables physics updates for the placed block.
                        block.setBlockData(originalData, false);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 1L); // Rebuilds one layer every game tick
    }

    // --- Event Handlers ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        trackBlock(event.getBlock());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (!isTrackedWorld(event.getBlock().getWorld())) return;
        // The replaced state is the block that was there before the placement.
        trackBlock(event.getBlock(), event.getBlockReplacedState().getBlockData());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        for (Block block : event.blockList()) trackBlock(block);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        for (Block block : event.blockList()) trackBlock(block);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        trackBlock(event.getBlock());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        // The clicked block is recorded as it is before the bucket takes its fluid.
        trackBlock(event.getBlockClicked());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBurn(BlockBurnEvent event) {
        trackBlock(event.getBlock());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockFade(BlockFadeEvent event) {
        trackBlock(event.getBlock()); // Tracks ice melt and snow melt
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockForm(BlockFormEvent event) {
        trackBlock(event.getBlock()); // Tracks snow formation and cobblestone formation
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockSpread(BlockSpreadEvent event) {
        trackBlock(event.getBlock()); // Tracks spreading blocks such as fire
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockFromTo(BlockFromToEvent event) {
        // Tracks Lava/Water flowing destinations
        trackBlock(event.getToBlock());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        trackBlock(event.getBlock()); // Tracks Falling Blocks, Enderman take/place
    }
}
