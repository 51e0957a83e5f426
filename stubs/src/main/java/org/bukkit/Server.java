// Stand-in for the Paper server (org.bukkit.Server and the program behind it). It loads plug-ins,
// makes worlds, ticks the scheduler 20 times a second and reads console commands; it is not the
// real server and has no players, network, physics or vanilla generation.
package org.bukkit;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.world.WorldInitEvent;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    // The PlaceholderAPI and Multiverse-Core stand-ins ship inside this jar; --with=<names> loads them.
    private static final Map<String, String> BUILT_IN = Map.of(
            "PlaceholderAPI", "{name: PlaceholderAPI, main: me.clip.placeholderapi.PlaceholderAPIPlugin, version: stand-in,"
                    + " commands: {papi: {usage: '/papi parse <text>'}}}",
            "Multiverse-Core", "{name: Multiverse-Core, main: com.onarandombox.MultiverseCore.MultiverseCore, version: stand-in}");
    private static final Logger LOG = Logger.getLogger("Server");

    private final File worldContainer;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    // Start times of the ticks of the last 15 minutes, for getTPS.
    private final ArrayDeque<Long> tickTimes = new ArrayDeque<>();
    private final CommandSender console = message -> System.out.println(message.replaceAll("§.", ""));

    public Server(File worldContainer) {
        this.worldContainer = worldContainer;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public File getWorldContainer() { return worldContainer; }

    public World getWorld(String name) { return worlds.get(name); }

    public CommandSender getConsoleSender() { return console; }

    public JavaPlugin loadBuiltInPlugin(String name) throws ReflectiveOperationException {
        return pluginManager.loadPlugin(new PluginDescriptionFile(new ByteArrayInputStream(
                BUILT_IN.get(name).getBytes(StandardCharsets.UTF_8))), Server.class.getClassLoader());
    }

    /**
     * Makes or loads a world. generator is written as in bukkit.yml, "Plugin" or "Plugin:id"; null
     * gives an empty world. A null seed reuses the saved one, else picks a random one.
     */
    public World createWorld(String name, String generator, Long seed) {
        ChunkGenerator chunkGenerator = null;
        BiomeProvider biomeProvider = null;
        if (generator != null) {
            String[] parts = generator.split(":", 2);
            JavaPlugin owner = (JavaPlugin) pluginManager.getPlugin(parts[0]);
            String id = parts.length > 1 ? parts[1] : null;
            chunkGenerator = owner.getDefaultWorldGenerator(name, id);
            biomeProvider = owner.getDefaultBiomeProvider(name, id);
        }
        // Paper returns the already loaded world when one of this name exists. This stub always
        // makes a new World, puts it in the map in place of any old one, and fires only
        // WorldInitEvent, not WorldLoadEvent.
        World world = new World(this, name, generator, seed, chunkGenerator, biomeProvider);
        worlds.put(name, world);
        pluginManager.callEvent(new WorldInitEvent(world));
        return world;
    }

    /**
     * Paper fires a cancellable WorldUnloadEvent and refuses to unload the overworld. This stub
     * removes any loaded world without an event.
     */
    public boolean unloadWorld(World world, boolean save) {
        if (save) world.save();
        return worlds.remove(world.getName()) != null;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            Map<String, Object> command = plugin.getDescription().getCommands().get(label);
            if (command == null) continue;
            if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(String.valueOf(command.getOrDefault("usage", "/" + label)).replace("<command>", label));
            }
            return true;
        }
        sender.sendMessage("Unknown command: " + label);
        return false;
    }

    /** One server tick: runs the scheduler's due tasks and records the tick for getTPS. */
    public void tick() {
        long now = System.nanoTime();
        tickTimes.addLast(now);
        while (now - tickTimes.getFirst() > 15 * 60_000_000_000L) tickTimes.removeFirst();
        scheduler.mainThreadHeartbeat();
    }

    /** Ticks per second over the last 1, 5 and 15 minutes (or since the first tick), at most 20. */
    public double[] getTPS() {
        long now = System.nanoTime();
        double[] tps = new double[3];
        long[] minutes = {1, 5, 15};
        for (int i = 0; i < 3; i++) {
            long from = Math.max(now - minutes[i] * 60_000_000_000L, tickTimes.isEmpty() ? now : tickTimes.getFirst());
            int ticks = 0;
            for (Iterator<Long> it = tickTimes.descendingIterator(); it.hasNext() && it.next() >= from; ) ticks++;
            tps[i] = now == from ? 20 : Math.min(20, ticks * 1e9 / (now - from));
        }
        return tps;
    }

    /** A console line: the host commands below act as a player would, anything else is a command. */
    private void runConsoleLine(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].equals("stop")) {
            worlds.values().forEach(World::save);
            System.exit(0);
        }
        if (words.length >= 5 && List.of("break", "place", "block").contains(words[0])) {
            World world = getWorld(words[1]);
            if (world == null) { console.sendMessage("No world named " + words[1]); return; }
            int x = Integer.parseInt(words[2]), y = Integer.parseInt(words[3]), z = Integer.parseInt(words[4]);
            Block block = world.getBlockAt(x, y, z);
            if (words[0].equals("break")) {
                BlockBreakEvent event = new BlockBreakEvent(block);
                pluginManager.callEvent(event);
                if (event.isCancelled()) return;
                block.setType(Material.AIR);
                world.spawn(block.getLocation(), Item.class);
            } else if (words[0].equals("place")) {
                BlockPlaceEvent event = new BlockPlaceEvent(block, block.getState());
                pluginManager.callEvent(event);
                if (!event.isCancelled()) block.setType(Material.valueOf(words[5].toUpperCase()));
            } else {
                console.sendMessage(block.getType() + " in " + world.getBiome(x, y, z));
            }
            return;
        }
        dispatchCommand(console, line);
    }

    /**
     * Run from the server folder: java -jar paper-stand-in.jar [--with=PlaceholderAPI,Multiverse-Core]
     * world[:Plugin[:id]] ... Loads plugins/*.jar, then makes the named worlds and ticks.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        List<String> worldSpecs = new ArrayList<>();
        for (String arg : args) {
            if (!arg.startsWith("--with=")) { worldSpecs.add(arg); continue; }
            for (String name : arg.substring(7).split(",")) server.loadBuiltInPlugin(name);
        }
        File[] jars = new File("plugins").listFiles((dir, file) -> file.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try (JarFile file = new JarFile(jar)) {
                server.pluginManager.loadPlugin(new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml"))),
                        new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader()));
            }
        }
        for (JavaPlugin plugin : server.pluginManager.getPlugins()) {
            plugin.getLogger().info("Loading " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onLoad();
        }
        for (JavaPlugin plugin : server.pluginManager.getPlugins()) {
            plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onEnable();
        }
        for (String spec : worldSpecs) {
            String[] parts = spec.split(":", 2);
            LOG.info("Preparing level \"" + parts[0] + "\"");
            server.createWorld(parts[0], parts.length > 1 ? parts[1] : null, null);
        }
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line;
                    if (!command.isBlank()) server.scheduler.runTask(null, () -> server.runConsoleLine(command));
                }
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Console input closed", e);
            }
        }, "Console");
        reader.setDaemon(true);
        reader.start();
        LOG.info("Done! Type gbg, papi parse <text>, break|place|block <world> <x> <y> <z> [material], or stop.");
        while (true) {
            long start = System.nanoTime();
            try {
                server.tick();
            } catch (RuntimeException e) {
                LOG.log(Level.SEVERE, "Error while ticking", e);
            }
            long sleep = 50 - (System.nanoTime() - start) / 1_000_000;
            if (sleep > 0) Thread.sleep(sleep);
        }
    }
}
