// Stand-in for Multiverse-Core's com.onarandombox.MultiverseCore.api.MVWorldManager. Every world the
// stand-in server has loaded counts as managed.
package com.onarandombox.MultiverseCore.api;

import java.io.File;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;

public class MVWorldManager {

    public MultiverseWorld getMVWorld(String name) { return Bukkit.getServer().getWorld(name) == null ? null : new MultiverseWorld(); }

    /**
     * Unloads the world unsaved, deletes its region files and makes it again with its generator,
     * under a new random seed, a given seed, or the old one.
     */
    public boolean regenWorld(String name, boolean useNewSeed, boolean randomSeed, String seed) {
        Server server = Bukkit.getServer();
        World world = server.getWorld(name);
        if (world == null) return false;
        long newSeed = !useNewSeed ? world.getSeed() : randomSeed || seed == null ? new Random().nextLong() : Long.parseLong(seed);
        server.unloadWorld(world, false);
        File[] regionFiles = new File(world.getWorldFolder(), "region").listFiles();
        for (File file : regionFiles == null ? new File[0] : regionFiles) file.delete();
        server.createWorld(name, world.getGeneratorName(), newSeed);
        return true;
    }
}
