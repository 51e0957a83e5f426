package com.brabevex.goodworldgen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.PluginDescriptionFile;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server joins it: a server in a temp folder and the plug-in made
 * from the project's own plugin.yml, with its replies and log lines kept for the asserts.
 */
abstract class ServerHarness {
    @TempDir
    File folder;
    Server server;
    GoodWorldGenPlugin plugin;
    final List<String> messages = new ArrayList<>();
    final List<String> logs = new ArrayList<>();

    /** Loads the named stand-in plug-ins, then GoodWorldGen, and calls onLoad and onEnable. */
    void start(String... builtIns) throws Exception {
        server = new Server(folder);
        for (String name : builtIns) server.loadBuiltInPlugin(name);
        plugin = (GoodWorldGenPlugin) server.getPluginManager().loadPlugin(
                new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml")), getClass().getClassLoader());
        // Keeps plug-in lines off the console; the handler below collects them for the asserts.
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(new Handler() {
            // formatMessage fills in the record's parameters without time or level, so asserts
            // match the bare text.
            @Override public void publish(LogRecord record) { logs.add(new SimpleFormatter().formatMessage(record)); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.onLoad();
        plugin.onEnable();
    }

    /** A world with generator GoodWorldGen:<type>, or plain GoodWorldGen for a null type. */
    World world(String name, String type) {
        // The fixed seed 42 makes the terrain the same on every run.
        return server.createWorld(name, type == null ? "GoodWorldGen" : "GoodWorldGen:" + type, 42L);
    }

    String command(String line) {
        server.dispatchCommand(messages::add, line);
        // Returns only the last reply. If the command sent none, this is an earlier reply, or it
        // throws on an empty list.
        return messages.get(messages.size() - 1);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    /** The y of the ground's top block, below any cactus or snow layer, scanning down from 150. */
    static int top(World world, int x, int z) {
        int y = 150;
        while (List.of(Material.AIR, Material.CACTUS, Material.SNOW).contains(world.getType(x, y, z))) y--;
        return y;
    }
}
