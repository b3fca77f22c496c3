// Part of the stand-in for the MobArena plug-in (not MobArena itself): a player leaves the arena; cancelled, it stays.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

import org.bukkit.entity.Player;

public class ArenaPlayerLeaveEvent extends ArenaPlayerEvent {
    public ArenaPlayerLeaveEvent(Player player, Arena arena) {
        super(player, arena);
    }
}
