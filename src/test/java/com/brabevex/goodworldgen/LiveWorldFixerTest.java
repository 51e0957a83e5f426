/*
 * Checks live resets. Blocks changed through tracked events are recorded, and /gbg reset first
 * removes leftover entities, then puts blocks back over several ticks, lowest layer first. Worlds
 * from other generators are not tracked, and the gbg_resetting placeholder follows a running
 * reset. MultiverseHook regenerates a loaded world with a new seed. breakBlock fires the break
 * event before changing the block, so the recorded state is the one from before the block turned
 * to air.
 */
package com.brabevex.goodworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.brabevex.goodworldgen.utils.MultiverseHook;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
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
import org.junit.jupiter.api.Test;

/** Live tracking and /gbg reset, the placeholder, and the Multiverse hook. */
class LiveWorldFixerTest extends ServerHarness {

    @Test
    void brokenBlockAndLeftoversAreClearedByReset() throws Exception {
        start();
        World arena = world("arena", "PLAINS");
        // One broken block plus an item and an arrow, so the reply counts two cleared entities.
        breakBlock(arena.getBlockAt(0, 40, 0));
        arena.spawn(null, Item.class);
        arena.spawn(null, Arrow.class);
        command("gbg reset arena");
        assertEquals("§aGoodWorldGen §8» §7Cleared 2 leftover entities (crystals, items, tnt).", messages.get(0));
        // Three ticks are enough for a one-block restore to finish and report.
        ticks(3);
        assertEquals(Material.STONE, arena.getType(0, 40, 0));
        assertEquals(List.of(), arena.getEntities());
        assertEquals("§aGoodWorldGen §8» §7World arena has been completely restored!", messages.get(messages.size() - 1));
        // Once restored, nothing is tracked any more, so a second reset finds no damage.
        assertEquals("§cGoodWorldGen §8» §7No damaged chunks detected in arena.", command("gbg reset arena"));
    }

    @Test
    void everyTrackedEventIsRestoredToItsFirstStateLowestLayerFirst() throws Exception {
        start();
        World arena = world("arena", "PLAINS");
        Block[] blocks = new Block[13];
        // Each block sits one layer higher than the last (y 30 to 42), so the order of the restore
        // shows tick by tick; blocks[12] serves only as the source of the explode and flow events.
        for (int i = 0; i < blocks.length; i++) blocks[i] = arena.getBlockAt(i, 30 + i, 0);
        // Twelve event kinds, one for each of blocks 0 to 11, and each is expected to record its
        // block.
        List<Event> events = List.of(new BlockBreakEvent(blocks[0]), new BlockExplodeEvent(blocks[12], List.of(blocks[1])),
                new EntityExplodeEvent(List.of(blocks[2])), new PlayerBucketEmptyEvent(blocks[3]), new PlayerBucketFillEvent(blocks[4]),
                new BlockBurnEvent(blocks[5]), new BlockFadeEvent(blocks[6]), new BlockFormEvent(blocks[7]), new BlockSpreadEvent(blocks[8]),
                new BlockFromToEvent(blocks[12], blocks[9]), new EntityChangeBlockEvent(blocks[10]),
                new BlockPlaceEvent(blocks[11], blocks[11].getState()));
        for (Event event : events) server.getPluginManager().callEvent(event);
        // Later changes of already tracked blocks keep the first recorded state.
        blocks[0].setType(Material.CACTUS);
        blocks[11].setType(Material.CACTUS);
        // These repeat events must not replace the first recorded state, or blocks 0 and 11 would
        // come back as cactus.
        server.getPluginManager().callEvent(new BlockBreakEvent(blocks[0]));
        server.getPluginManager().callEvent(new BlockPlaceEvent(blocks[11], blocks[11].getState()));
        // All tracked blocks are cleared so the restore has something to put back.
        for (int i = 0; i < 12; i++) blocks[i].setType(Material.AIR);

        // Twelve distinct blocks are reported, and the repeat events add none.
        assertEquals("§aGoodWorldGen §8» §7Beginning real-time layer-by-layer restoration of 12 blocks...", command("gbg reset arena"));
        // After one tick only the lowest layer (block 0, y 30) is back, while block 1 at y 31 is
        // still air.
        ticks(1);
        assertEquals(Material.STONE, blocks[0].getType());
        assertEquals(Material.AIR, blocks[1].getType());
        // Eleven more ticks cover the remaining eleven layers.
        ticks(11);
        for (int i = 0; i < 12; i++) assertEquals(Material.STONE, blocks[i].getType(), "block " + i);
    }

    @Test
    void otherGeneratorsAreIgnoredAndASecondResetWaits() throws Exception {
        start("PlaceholderAPI");
        // Created with no generator, so its broken block is not tracked.
        World plain = server.createWorld("plain", null, 1L);
        breakBlock(plain.getBlockAt(0, 0, 0));
        assertEquals("§cGoodWorldGen §8» §7No damaged chunks detected in plain.", command("gbg reset plain"));

        World arena = world("arena", "PLAINS");
        breakBlock(arena.getBlockAt(0, 40, 0));
        assertEquals("false", PlaceholderAPI.setPlaceholders(null, "%gbg_resetting_arena%"));
        command("gbg reset arena");
        // During the reset the placeholder reads true, and an unknown gbg placeholder is left as
        // written.
        assertEquals("true %gbg_other%", PlaceholderAPI.setPlaceholders(null, "%gbg_resetting_arena% %gbg_other%"));
        assertEquals("§cGoodWorldGen §8» §7World arena is already resetting!", command("gbg reset arena"));
        // After two ticks the one-block reset has ended and the placeholder reads false again.
        ticks(2);
        assertEquals("false", PlaceholderAPI.setPlaceholders(null, "%gbg_resetting_arena%"));
    }

    @Test
    void multiverseHookRegeneratesLoadedWorldsOnly() throws Exception {
        start("Multiverse-Core");
        World world = world("w", "DESERT");
        // The block is changed and saved, so the regenerated world can be told apart by stone at
        // that spot.
        world.getBlockAt(0, 40, 0).setType(Material.AIR);
        world.save();
        MultiverseHook.resetWorld(server.getPluginManager().getPlugin("Multiverse-Core"), "w", messages::add);
        assertEquals("§aGoodWorldGen §8» §7Regenerated world §fw §7via Multiverse.", messages.get(0));
        World regenerated = server.getWorld("w");
        // Regeneration yields a new World object whose seed is not 42.
        assertTrue(regenerated != world && regenerated.getSeed() != 42L);
        assertEquals(Material.STONE, regenerated.getType(0, 40, 0));
        // The optimization line is expected twice for w: once when it is first created and once
        // after regeneration.
        assertEquals(2, logs.stream().filter(line -> line.endsWith("optimizations for world: w")).count());
        // An unknown world name gets an error through the same message callback.
        MultiverseHook.resetWorld(server.getPluginManager().getPlugin("Multiverse-Core"), "nowhere", messages::add);
        assertEquals("§cGoodWorldGen §8» §7World not found in Multiverse.", messages.get(1));
    }

    private void breakBlock(Block block) {
        server.getPluginManager().callEvent(new BlockBreakEvent(block));
        block.setType(Material.AIR);
    }
}
