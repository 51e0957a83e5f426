package com.brabevex.goodworldgen;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion "gbg": %gbg_resetting_<world>% tells whether a live reset of that world
 * is running.
 */
public class GBGPlaceholderExpansion extends PlaceholderExpansion {

    private final GoodWorldGenPlugin plugin;

    public GBGPlaceholderExpansion(GoodWorldGenPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "gbg";
    }

    @Override
    public @NotNull String getAuthor() {
        // Several authors are joined with ", " into one string.
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    // Registered once in onEnable, so it must survive PlaceholderAPI reloads.
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (params.startsWith("resetting_")) {
            // Everything after "resetting_" is taken as the world name, so names with underscores
            // still work. The reply is "true" or "false".
            return String.valueOf(plugin.getLiveWorldFixer().isResetting(params.substring("resetting_".length())));
        }
        // Null tells PlaceholderAPI the placeholder is unknown, so it is left as written.
        return null;
    }
}
