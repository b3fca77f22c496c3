// Part of the stand-in for the MobArena plug-in (not MobArena itself): a monster of the arena died; the player is the killer, or null.
package com.garbagemule.MobArena.events;

import com.garbagemule.MobArena.framework.Arena;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class ArenaKillEvent extends ArenaPlayerEvent {
    private final LivingEntity victim;

    public ArenaKillEvent(Arena arena, Player killer, LivingEntity victim) {
        super(killer, arena);
        this.victim = victim;
    }

    public LivingEntity getVictim() {
        return victim;
    }
}
