// Part of the stand-in for the MobArena plug-in (not MobArena itself): a /ma sub-command.
package com.garbagemule.MobArena.commands;

import com.garbagemule.MobArena.framework.ArenaMaster;

import org.bukkit.command.CommandSender;

public interface Command {
    boolean execute(ArenaMaster arenaMaster, CommandSender sender, String... args);
}
