// Stand-in for the PlaceholderAPI plug-in itself: the plug-in named PlaceholderAPI, with the console
// command "papi parse <text>".
package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 2 || !args[0].equalsIgnoreCase("parse")) return false;
        // Takes no player argument, unlike PlaceholderAPI.
        sender.sendMessage(PlaceholderAPI.setPlaceholders(null, String.join(" ", Arrays.copyOfRange(args, 1, args.length))));
        return true;
    }
}
