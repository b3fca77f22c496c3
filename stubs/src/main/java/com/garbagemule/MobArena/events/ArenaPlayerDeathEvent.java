// Part of the stand-in for the MobArena plug-in (not MobArena itself): a player fell in the arena.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

import org.bukkit.entity.Player;

public class ArenaPlayerDeathEvent extends ArenaPlayerEvent {
    public ArenaPlayerDeathEvent(Player player, Arena arena) {
        super(player, arena);
    }
}
