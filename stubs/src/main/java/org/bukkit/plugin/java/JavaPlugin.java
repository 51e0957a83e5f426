// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: the base of a plug-in's main class, with
// its logger, its config.yml in plugins/<name>/ and the hooks the server calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.generator.BiomeProvider;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File configFile;
    private FileConfiguration config;
    private Logger logger;

    /** Host-only: the server's plug-in loader hands the new plug-in its place. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.configFile = new File(dataFolder, "config.yml");
        // A logger of its own per plug-in instance, printed through the console's handlers.
        this.logger = new Logger(description.getName(), null) {};
        this.logger.setParent(Logger.getLogger(""));
    }

    public void onLoad() {}

    public void onEnable() {}

    @Override
    public String getName() { return description.getName(); }

    public PluginDescriptionFile getDescription() { return description; }

    public Logger getLogger() { return logger; }

    public Server getServer() { return server; }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Paper also uses the jar's config.yml as defaults for missing keys, but here only the file is
     * read.
     */
    public void reloadConfig() { config = FileConfiguration.loadConfiguration(configFile); }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.severe("Could not save config to " + configFile + ": " + e);
        }
    }

    /** Copies config.yml from the plug-in's jar unless the data folder already has one. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            configFile.getParentFile().mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) { return null; }

    public BiomeProvider getDefaultBiomeProvider(String worldName, String id) { return null; }
}
