// Part of the stand-in for the MobArena plug-in (not MobArena itself): the arena went to its next wave.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

public class NewWaveEvent extends ArenaEvent {
    public NewWaveEvent(Arena arena) {
        super(arena);
    }
}
