// Part of the stand-in for the MobArena plug-in (not MobArena itself): an event about a player in an arena.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

import org.bukkit.entity.Player;

public abstract class ArenaPlayerEvent extends ArenaEvent {
    private final Player player;

    protected ArenaPlayerEvent(Player player, Arena arena) {
        super(arena);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
