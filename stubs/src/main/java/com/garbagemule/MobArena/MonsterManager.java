// Part of the stand-in for the MobArena plug-in (not MobArena itself): an arena's monsters; bosses are in both sets.
package com.garbagemule.MobArena;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.LivingEntity;

public class MonsterManager {
    private final Set<LivingEntity> monsters = new LinkedHashSet<>();
    private final Set<LivingEntity> bosses = new LinkedHashSet<>();

    public Set<LivingEntity> getMonsters() {
        return monsters;
    }

    public Set<LivingEntity> getBossMonsters() {
        return bosses;
    }
}
