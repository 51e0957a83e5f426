// Stand-in for Paper's org.bukkit.command.CommandSender: whoever receives a command's replies.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
