// Part of the stand-in for the MobArena plug-in (not MobArena itself): the arenas, made by name on first use.
package com.garbagemule.MobArena.framework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;

public class ArenaMaster {
    private final Map<String, Arena> arenas = new LinkedHashMap<>();

    public Arena arena(String name) {
        return arenas.computeIfAbsent(name, Arena::new);
    }

    public List<Arena> getArenas() {
        return new ArrayList<>(arenas.values());
    }

    /** The arena the player plays or spectates in, or null. */
    public Arena getArenaWithPlayer(Player player) {
        for (Arena arena : arenas.values()) {
            if (arena.inArena(player) || arena.inSpec(player)) return arena;
        }
        return null;
    }
}
