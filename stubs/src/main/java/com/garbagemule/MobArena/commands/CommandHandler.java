// Part of the stand-in for the MobArena plug-in (not MobArena itself): runs /ma <sub> through the registered sub-commands.
package com.garbagemule.MobArena.commands;

import com.garbagemule.MobArena.MobArena;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandHandler implements CommandExecutor {
    private final MobArena plugin;
    private final List<Command> commands = new ArrayList<>();

    public CommandHandler(MobArena plugin) {
        this.plugin = plugin;
    }

    public void register(Command command) {
        commands.add(command);
    }

    /** The first argument is matched against each pattern ignoring case; the permission is checked. */
    @Override
    public boolean onCommand(CommandSender sender, String label, String[] args) {
        for (Command command : commands) {
            CommandInfo info = command.getClass().getAnnotation(CommandInfo.class);
            if (args.length == 0 || !args[0].matches("(?i)(" + info.pattern() + ")")) continue;
            if (!sender.hasPermission(info.permission())) {
                sender.sendMessage(Component.text("You don't have permission to do that."));
                return true;
            }
            return command.execute(plugin.getArenaMaster(), sender, Arrays.copyOfRange(args, 1, args.length));
        }
        sender.sendMessage(Component.text("Command not found. Usage: /" + label + " <command>"));
        return true;
    }
}
