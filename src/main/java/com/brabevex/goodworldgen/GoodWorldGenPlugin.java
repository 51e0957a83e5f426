/*
 * Picks a chunk generator and biome provider for each world from the generator id or the
 * "worlds.<name>.biome" config key, and writes an explicit id back to the config so later loads
 * reuse it. At load time it overwrites the region, poi and entities folders of worlds flagged
 * reset-on-restart with their *_backup copies. When a world using GoodChunkGenerator initializes,
 * it fixes its game rules, time and difficulty, and may schedule a GoodPregenerator. The /gbg
 * command repairs a loaded world through LiveWorldFixer, snapshots a region folder, or toggles and
 * runs pre-generation.
 */
package com.brabevex.goodworldgen;

import com.brabevex.goodworldgen.generator.GoodChunkGenerator;
import com.brabevex.goodworldgen.generator.NaturalBiomeProvider;
import com.brabevex.goodworldgen.utils.GoodPregenerator;
import com.brabevex.goodworldgen.utils.LiveWorldFixer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

public class GoodWorldGenPlugin extends JavaPlugin implements Listener {
    
    /**
     * Both pregen settings are read from config.yml in onEnable; the pregen ON/OFF subcommand can
     * change them at runtime.
     */
    private boolean autoPregenEnabled = false;
    private int pregenRadius = 30;
    private LiveWorldFixer liveWorldFixer;
    
    @Override
    public void onLoad() {
        // Reset runs in onLoad, ahead of onEnable, so the world files are replaced as early in the
        // plugin lifecycle as possible; saveDefaultConfig writes config.yml only when it is
        // missing.
        saveDefaultConfig();
        handleAutoReset();
    }
    @Override
    public void onEnable() {
        saveDefaultConfig();
        
        // Reads config.yml from disk again, so the pregen values below reflect the file as it
        // stands now.
        reloadConfig();
        autoPregenEnabled = getConfig().getBoolean("auto-pregen", false);
        pregenRadius = getConfig().getInt("pregen-radius", 30);
        
        if (getServer().getPluginManager().getPlugin("Multiverse-Core") != null) {
            getLogger().info("Hooked into Multiverse-Core!");
        } else {
            getLogger().warning("Multiverse-Core not found! Some features may not work.");
        }

        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new GBGPlaceholderExpansion(this).register();
            getLogger().info("Registered PlaceholderAPI expansion!");
        }

	// The instance is kept in a field because /gbg reset calls it directly; it is also registered
	// as a listener for its own events.
	liveWorldFixer = new LiveWorldFixer(this);
        getServer().getPluginManager().registerEvents(liveWorldFixer, this);
        
        getServer().getPluginManager().registerEvents(this, this);
        
        getLogger().info("GoodWorldGen enabled successfully!");
    }

    public LiveWorldFixer getLiveWorldFixer() {
        return liveWorldFixer;
    }
    
    /**
     * For each key under "worlds" whose reset-on-restart is true, the folders are restored. A
     * world with no folder on disk, or with no region_backup, is skipped. For example, with
     * worlds.arena.reset-on-restart true, arena/region_backup is copied over arena/region.
     */
    private void handleAutoReset() {
	if(getConfig().getConfigurationSection("worlds") == null) return;	
        for (String worldName : getConfig().getConfigurationSection("worlds").getKeys(false)) {
            boolean resetOnRestart = getConfig().getBoolean("worlds." + worldName + ".reset-on-restart", false);
            
            if (resetOnRestart) {
                File worldFolder = new File(getServer().getWorldContainer(), worldName);
		if(!worldFolder.exists() || !worldFolder.isDirectory()) continue;

                File regionDir = new File(worldFolder, "region");
                File backupRegionDir = new File(worldFolder, "region_backup");

                File poiDir = new File(worldFolder, "poi");
                File backupPoiDir = new File(worldFolder, "poi_backup");

                File entitiesDir = new File(worldFolder, "entities");
                File backupEntitiesDir = new File(worldFolder, "entities_backup");

                // Only region_backup is required; poi_backup and entities_backup are restored only
                // when they exist.
                if (backupRegionDir.exists() && backupRegionDir.isDirectory()) {
                    // The target is emptied first because the copy only overwrites files with the
                    // same names. Region files created after the snapshot would otherwise survive
                    // the restore.
                    deleteFolderContents(regionDir);
                    // The &= steps keep a single flag, so one failed folder turns the log line
                    // into the warning.
                    boolean restored = copyFolderContents(backupRegionDir, regionDir);

                    if (backupPoiDir.exists()) {
                        deleteFolderContents(poiDir);
                        restored &= copyFolderContents(backupPoiDir, poiDir);
                    }

                    if (backupEntitiesDir.exists()) {
                        deleteFolderContents(entitiesDir);
                        restored &= copyFolderContents(backupEntitiesDir, entitiesDir);
                    }

                    if (restored) getLogger().log(Level.INFO, "Restored pregenerated chunks from backup for world ''{0}'' (Auto-Reset)", worldName);
                    else getLogger().log(Level.WARNING, "Could not restore every backup file for world ''{0}'' (Auto-Reset)", worldName);

                } else {
                    getLogger().log(Level.WARNING, "Auto-Reset is enabled for world ''{0}'', but no snapshot was found! Skipping reset.", worldName);
                    getLogger().log(Level.WARNING, "To fix this, run /gbg snapshot {0}", worldName);
                }
            }
        }
    }

    /**
     * Deletes only direct children; the return value of File.delete is not checked, so a
     * subdirectory that cannot be removed stays in place.
     */
    private void deleteFolderContents(File folder) {
        if(!folder.exists() || !folder.isDirectory()) return;
        
        File[] files = folder.listFiles();
        if(files == null) return;
	for(File f : files) f.delete();
    }

    /**
     * Flat copy of top-level entries only; one failed file is logged and the rest still copy, and
     * the result is false so callers don't report an incomplete copy as done.
     */
    private boolean copyFolderContents(File source, File destination) {
        // A missing source has nothing to copy, so it counts as success.
        if(!source.exists()) return true; 
        if(!destination.exists()) destination.mkdirs();

        File[] files = source.listFiles();
        // listFiles returns null on an I/O error, which is reported as a failed copy.
        if(files == null) return false;

        boolean copied = true;
        for(File file : files) {
            try { Files.copy(file.toPath(), new File(destination, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING); } catch(IOException e) { e.printStackTrace(); copied = false; }
        }
        return copied;
    }
    
    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        if (id != null && !id.isEmpty()) {
            String upperId = id.toUpperCase();
            getConfig().set("worlds." + worldName + ".biome", upperId);
            saveConfig();
            return new GoodChunkGenerator(upperId);
        }
        
        String configuredBiome = getConfig().getString("worlds." + worldName + ".biome", "NATURAL");
        return new GoodChunkGenerator(configuredBiome.toUpperCase());
    }
    
    @Override
    public BiomeProvider getDefaultBiomeProvider(String worldName, String id) {
	String biome;
        if (id != null && !id.isEmpty()) {
            biome = id.toUpperCase();
            getConfig().set("worlds." + worldName + ".biome", biome);
            saveConfig();
        } else {
            biome = getConfig().getString("worlds." + worldName + ".biome", "NATURAL");
        }

        if (biome.equalsIgnoreCase("NATURAL")) return new NaturalBiomeProvider();
        
        return null;
    }
    
    @EventHandler
    public void onWorldInit(WorldInitEvent event) {
        World world = event.getWorld();
        ChunkGenerator generator = world.getGenerator();
        
        if (generator instanceof GoodChunkGenerator) {
	    String wName = world.getName();
		// Adds the key with false only when it is absent, so the flag shows up in config.yml for
		// admins to edit and an existing value is never overwritten.
		if(!getConfig().contains("worlds." + wName + ".reset-on-restart")) {
		    getConfig().set("worlds." + wName + ".reset-on-restart", false);
		    saveConfig();
		}

            world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
            world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);

	    // A random tick speed of 0 stops random block ticks, such as crop growth and leaf decay,
	    // in this world.
	    world.setGameRule(GameRule.RANDOM_TICK_SPEED, 0);

            // With the daylight cycle off, time 6000 keeps the world at noon.
            world.setTime(6000L);

            world.setDifficulty(Difficulty.HARD);

            getLogger().info("Applied GoodWorldGen performance optimizations for world: " + world.getName());

            if (autoPregenEnabled) {
                getLogger().info("Auto-Pregen is ON! Starting pre-generation for world: " + world.getName());
                startPregen(world, pregenRadius);
            }
        }
    }
    
    /**
     * Automatic pregen always uses the non-aggressive mode.
     */
    private void startPregen(World world, int radius) { startPregen(world, radius, false); }

    private void startPregen(World world, int radius, boolean isAggressive) {
	getLogger().info("Starting native GoodWorldGen async pre-generator...");
	// The pregenerator starts after 40 ticks (two seconds at 20 ticks per second), which gives the
	// world time to finish initializing first.
	Bukkit.getScheduler().runTaskLater(this, () -> { new GoodPregenerator(this, world, radius, isAggressive).start(); }, 40L);
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("gbg")) {
            if(args.length == 0) {
                sender.sendMessage("§aGoodWorldGen §8» §7Commands: /gbg reset <world>, /gbg pregen <ON|OFF>");
                return true;
            }

            if(args[0].equalsIgnoreCase("reset") && args.length == 2) {
                String worldName = args[1];
                World targetWorld = getServer().getWorld(worldName);
                if(targetWorld == null) { sender.sendMessage("§cGoodWorldGen §8» §7World is not loaded or does not exist."); return true; }
                // Reset leaves the files alone and repairs the loaded world in place; the
                // file-based restore happens only at startup.
                liveWorldFixer.repairWorldLayerByLayer(targetWorld, sender);
                return true;
            }

            if(args[0].equalsIgnoreCase("snapshot") && args.length == 2) {
                String worldName = args[1];
                // Works on the folder on disk, so the world does not need to be loaded.
                File worldFolder = new File(getServer().getWorldContainer(), worldName);
                if (!worldFolder.exists() || !worldFolder.isDirectory()) { sender.sendMessage("§cGoodWorldGen §8» §7World not found."); return true; }
                File regionDir = new File(worldFolder, "region");
                File backupRegionDir = new File(worldFolder, "region_backup");
                if (regionDir.exists()) {
                    // Clearing the old backup first makes it match region exactly, without stale
                    // region files.
                    if (backupRegionDir.exists()) deleteFolderContents(backupRegionDir); 
                    // Only region is snapshotted; the poi and entities backups used at startup are
                    // not created here.
                    if (!copyFolderContents(regionDir, backupRegionDir)) { sender.sendMessage("§cGoodWorldGen §8» §7Snapshot for " + worldName + " is incomplete: some region files could not be copied."); return true; }
                    sender.sendMessage("§aGoodWorldGen §8» §7Successfully forced a new pristine snapshot for " + worldName);
                } else { sender.sendMessage("§cGoodWorldGen §8» §7No region folder found to snapshot."); }
                return true;
            }
            
            if (args[0].equalsIgnoreCase("pregen")) {
                if (args.length == 2) {
                    // The flag and config are updated together, but only worlds that initialize
                    // afterward are pregenerated; worlds already loaded are not affected.
                    if (args[1].equalsIgnoreCase("ON")) { autoPregenEnabled = true; getConfig().set("auto-pregen", true); saveConfig(); sender.sendMessage("§aGoodWorldGen §8» §7Auto-pregeneration is now §aON§7. New worlds will generate a " + pregenRadius + "-chunk radius automatically."); 	    } 
		    else if (args[1].equalsIgnoreCase("OFF")) { autoPregenEnabled = false; getConfig().set("auto-pregen", false); saveConfig(); sender.sendMessage("§aGoodWorldGen §8» §7Auto-pregeneration is now §cOFF§7."); }
			else { sender.sendMessage("§cGoodWorldGen §8» §7Usage: /gbg pregen <ON|OFF> OR /gbg pregen <world> <radius> <aggressive|safe>"); }
                } else if (args.length == 4) {
                    String worldName = args[1];
                    World targetWorld = getServer().getWorld(worldName);
                    if (targetWorld == null) { sender.sendMessage("§cGoodWorldGen §8» §7World not found!"); return true; }
                    int radius;
                    try { radius = Integer.parseInt(args[2]); } 
		    catch (NumberFormatException e) { sender.sendMessage("§cGoodWorldGen §8» §7Invalid radius number."); return true; }
                    // Any fourth word other than "aggressive", such as "safe" or a typo, selects
                    // safe mode; the radius is passed on without a range check.
                    boolean aggressive = args[3].equalsIgnoreCase("aggressive");
                    sender.sendMessage("§aGoodWorldGen §8» §7Starting " + (aggressive ? "§cAGGRESSIVE" : "§aSAFE") + " §7pregen for " + worldName + " with radius " + radius + " chunks.");
                    startPregen(targetWorld, radius, aggressive);
                    
                } else { sender.sendMessage("§cGoodWorldGen §8» §7Usage: /gbg pregen <ON|OFF> OR /gbg pregen <world> <radius> <aggressive|safe>"); }
                return true;
            }
        }
        return false;
    }
}
