// Part of the stand-in for the MobArena plug-in (not MobArena itself): an event about one arena.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

import org.bukkit.event.Event;

public abstract class ArenaEvent extends Event {
    private final Arena arena;

    protected ArenaEvent(Arena arena) {
        this.arena = arena;
    }

    public Arena getArena() {
        return arena;
    }
}
