/*
 * Checks plugin start-up and the /gbg command. On load the default config is written. The
 * Multiverse and PlaceholderAPI hooks are set up, with a warning when Multiverse is missing.
 * Loading a GoodWorldGen world sets its game rules and saves its reset flag, and the auto-pregen
 * switch is saved and acted on. Every error reply is checked. Each test starts the server with
 * just the extra plugins it names.
 */
package com.brabevex.goodworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/** Load and enable, world init, and the /gbg switches and their error replies. */
class PluginLifecycleTest extends ServerHarness {

    @Test
    void loadWritesDefaultConfigAndEnableHooksBothPlugins() throws Exception {
        start("PlaceholderAPI", "Multiverse-Core");
        // The default config must already be on disk when start() returns.
        String config = Files.readString(new File(folder, "plugins/GoodWorldGen/config.yml").toPath());
        assertTrue(config.contains("auto-pregen: false") && config.contains("pregen-radius: 30"), config);
        assertTrue(logs.contains("Hooked into Multiverse-Core!"), logs::toString);
        assertTrue(logs.contains("Registered PlaceholderAPI expansion!"), logs::toString);
        // Both listeners are registered: world init applies the rules, and block breaks are tracked.
        World world = world("arena", "PLAINS");
        assertEquals(Difficulty.HARD, world.getDifficulty());
        server.getPluginManager().callEvent(new org.bukkit.event.block.BlockBreakEvent(world.getBlockAt(0, 10, 0)));
        // The reply counts exactly the one block broken above.
        assertTrue(command("gbg reset arena").contains("restoration of 1 blocks"), messages::toString);
    }

    @Test
    void enableWithoutHooksWarnsAndCommandsStillWork() throws Exception {
        start();
        assertTrue(logs.contains("Multiverse-Core not found! Some features may not work."), logs::toString);
        // Without PlaceholderAPI installed, no expansion is registered.
        assertFalse(logs.contains("Registered PlaceholderAPI expansion!"));
        // Bare /gbg still answers with help even though both hooks are missing.
        assertTrue(command("gbg").contains("Commands: /gbg reset <world>"));
    }

    @Test
    void worldInitTunesOnlyGoodWorldGenWorldsAndAddsResetFlagOnce() throws Exception {
        start();
        // A world without the GoodWorldGen generator gets no game rules and no config entry.
        World plain = server.createWorld("plain", null, 1L);
        assertNull(plain.getGameRuleValue(GameRule.DO_MOB_SPAWNING));
        assertFalse(plugin.getConfig().contains("worlds.plain"));

        World desert = world("desert", "DESERT");
        // Generated worlds get mob spawning, weather and daylight cycles off, random ticks at 0,
        // time fixed at 6000 and hard difficulty.
        assertEquals(false, desert.getGameRuleValue(GameRule.DO_MOB_SPAWNING));
        assertEquals(false, desert.getGameRuleValue(GameRule.DO_WEATHER_CYCLE));
        assertEquals(false, desert.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
        assertEquals(0, desert.getGameRuleValue(GameRule.RANDOM_TICK_SPEED));
        assertEquals(6000L, desert.getTime());
        assertEquals(Difficulty.HARD, desert.getDifficulty());
        // The reset flag is written as false when the world first loads.
        assertEquals(false, plugin.getConfig().get("worlds.desert.reset-on-restart", null));

        // A flag switched on by the admin is kept when the world loads again.
        plugin.getConfig().set("worlds.desert.reset-on-restart", true);
        // Unloading without saving and then loading again runs world init a second time.
        server.unloadWorld(desert, false);
        world("desert", "DESERT");
        assertEquals(true, plugin.getConfig().get("worlds.desert.reset-on-restart", null));
        // Auto-pregen is off by default, so no pregen starts.
        assertFalse(logs.stream().anyMatch(line -> line.startsWith("Auto-Pregen is ON")));
    }

    @Test
    void autoPregenSwitchIsSavedAndStartsPregenForNewWorlds() throws Exception {
        start();
        File configFile = new File(folder, "plugins/GoodWorldGen/config.yml");
        // Switching on is saved to config.yml at once, which is read back from disk below.
        assertTrue(command("gbg pregen ON").contains("now §aON§7. New worlds will generate a 30-chunk radius"));
        assertTrue(FileConfiguration.loadConfiguration(configFile).getBoolean("auto-pregen", false));
        world("fresh", "VOID");
        assertTrue(logs.contains("Auto-Pregen is ON! Starting pre-generation for world: fresh"), logs::toString);
        // Forty ticks give the pregen time to log its plan: radius 30 covers (2 * 30 + 1)^2 = 61 *
        // 61 = 3721 chunks.
        ticks(40);
        assertTrue(logs.contains("   Radius: 30 chunks (3721 total)"), logs::toString);

        // The switch accepts lowercase too; off is saved as well, and a later world then starts no
        // pregen.
        assertTrue(command("gbg pregen off").contains("now §cOFF"));
        assertFalse(FileConfiguration.loadConfiguration(configFile).getBoolean("auto-pregen", true));
        world("later", "VOID");
        assertFalse(logs.contains("Auto-Pregen is ON! Starting pre-generation for world: later"));
    }

    @Test
    void everyGbgErrorReply() throws Exception {
        start();
        world("w", "VOID");
        // The shared reply when pregen gets a bad switch value or too few arguments.
        String usage = "§cGoodWorldGen §8» §7Usage: /gbg pregen <ON|OFF> OR /gbg pregen <world> <radius> <aggressive|safe>";
        Map<String, String> replies = Map.of(
                "gbg pregen maybe", usage,
                "gbg pregen w 2", usage,
                "gbg pregen nowhere 2 safe", "§cGoodWorldGen §8» §7World not found!",
                "gbg pregen w two safe", "§cGoodWorldGen §8» §7Invalid radius number.",
                "gbg reset nowhere", "§cGoodWorldGen §8» §7World is not loaded or does not exist.",
                "gbg snapshot nowhere", "§cGoodWorldGen §8» §7World not found.",
                "gbg snapshot w", "§cGoodWorldGen §8» §7No region folder found to snapshot.",
                // Unknown subcommands return false, so the server prints the usage from plugin.yml.
                "gbg reset", "/gbg [reset <world> | snapshot <world> | pregen <ON|OFF> | pregen <world> <radius> <aggressive|safe>]");
        // Each line is sent as a command, and the reply returned by command() is compared.
        replies.forEach((line, reply) -> assertEquals(reply, command(line), line));
    }
}
