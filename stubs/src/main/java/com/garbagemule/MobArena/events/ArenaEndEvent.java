// Part of the stand-in for the MobArena plug-in (not MobArena itself): the arena stopped.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

public class ArenaEndEvent extends ArenaEvent {
    public ArenaEndEvent(Arena arena) {
        super(arena);
    }
}
