/*
 * Regenerates a world by name through Multiverse-Core, reporting the outcome to the command
 * sender.
 */
package com.brabevex.goodworldgen.utils;

import com.onarandombox.MultiverseCore.MultiverseCore;
import com.onarandombox.MultiverseCore.api.MultiverseWorld;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class MultiverseHook {

    public static void resetWorld(Plugin mvPlugin, String worldName, CommandSender sender) {
        // The plugin passed in must be the Multiverse-Core instance, or this cast fails.
        MultiverseCore mvCore = (MultiverseCore) mvPlugin;

        MultiverseWorld mvWorld = mvCore.getMVWorldManager().getMVWorld(worldName);
        if (mvWorld != null) {
            mvCore.getMVWorldManager().regenWorld(worldName, true, true, null);
            sender.sendMessage("§aGoodWorldGen §8» §7Regenerated world §f" + worldName + " §7via Multiverse.");
        } else {
            sender.sendMessage("§cGoodWorldGen §8» §7World not found in Multiverse.");
        }
    }
}
