// Part of the stand-in for Paper (not Paper itself): runs a command.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, String label, String[] args);
}
