// Part of the stand-in for the MobArena plug-in (not MobArena itself): a player's state in an arena.
package com.garbagemule.MobArena;

public class ArenaPlayer {
    private final ArenaClass arenaClass;
    private boolean dead;

    public ArenaPlayer(ArenaClass arenaClass) {
        this.arenaClass = arenaClass;
    }

    public ArenaClass getArenaClass() {
        return arenaClass;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }
}
