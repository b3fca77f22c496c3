// Part of the stand-in for the MobArena plug-in (not MobArena itself): an arena, its players, spectators, waves and monsters, moved by the console.
package com.garbagemule.MobArena.framework;

import com.garbagemule.MobArena.ArenaClass;
import com.garbagemule.MobArena.ArenaPlayer;
import com.garbagemule.MobArena.MonsterManager;
import com.garbagemule.MobArena.events.ArenaEndEvent;
import com.garbagemule.MobArena.events.ArenaKillEvent;
import com.garbagemule.MobArena.events.ArenaPlayerDeathEvent;
import com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent;
import com.garbagemule.MobArena.events.NewWaveEvent;
import com.garbagemule.MobArena.waves.WaveManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * A concrete class in this stub, whereas MobArena's framework.Arena is an interface.
 */
public class Arena {
    /** The default class: its items are given on joining. */
    private static final ArenaClass DEFAULT_CLASS = new ArenaClass(
        List.of(new ItemStack(Material.STONE_SWORD), new ItemStack(Material.BREAD, 8)), List.of());

    private final String name;
    private final Set<Player> arenaPlayers = new LinkedHashSet<>();
    private final Set<Player> specPlayers = new LinkedHashSet<>();
    private final Set<Player> deadPlayers = new LinkedHashSet<>();
    private final Set<Player> movingPlayers = new LinkedHashSet<>();
    private final Map<Player, ArenaPlayer> states = new HashMap<>();
    private final MonsterManager monsterManager = new MonsterManager();
    private final WaveManager waveManager = new WaveManager();
    private boolean running;

    public Arena(String name) {
        this.name = name;
    }

    public String configName() {
        return name;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean inArena(Player player) {
        return arenaPlayers.contains(player);
    }

    public boolean inSpec(Player player) {
        return specPlayers.contains(player);
    }

    public ArenaPlayer getArenaPlayer(Player player) {
        return states.get(player);
    }

    public MonsterManager getMonsterManager() {
        return monsterManager;
    }

    public WaveManager getWaveManager() {
        return waveManager;
    }

    public Set<Player> getPlayersInArena() {
        return new LinkedHashSet<>(arenaPlayers);
    }

    public Set<Player> getSpectators() {
        return new LinkedHashSet<>(specPlayers);
    }

    private static void call(Event event) {
        Bukkit.getServer().getPluginManager().callEvent(event);
    }

    public void join(Player player) {
        player.getInventory().clear();
        arenaPlayers.add(player);
        states.put(player, new ArenaPlayer(DEFAULT_CLASS));
        DEFAULT_CLASS.grantItems(player);
        DEFAULT_CLASS.grantPotionEffects(player);
    }

    public void spectate(Player player) {
        specPlayers.add(player);
    }

    /** The player falls: to the spectators and the dead, inventory emptied. */
    public void die(Player player) {
        if (!arenaPlayers.remove(player)) return;
        specPlayers.add(player);
        deadPlayers.add(player);
        states.get(player).setDead(true);
        player.getInventory().clear();
        call(new ArenaPlayerDeathEvent(player, this));
    }

    public void leave(Player player) {
        if (!inArena(player) && !inSpec(player)) return;
        ArenaPlayerLeaveEvent event = new ArenaPlayerLeaveEvent(player, this);
        call(event);
        if (event.isCancelled()) return;
        for (Set<Player> set : List.of(arenaPlayers, specPlayers, deadPlayers, movingPlayers)) set.remove(player);
        states.remove(player);
    }

    public void start() {
        running = true;
        nextWave();
    }

    public void nextWave() {
        waveManager.setWaveNumber(waveManager.getWaveNumber() + 1);
        call(new NewWaveEvent(this));
    }

    /** The arena stops: monsters removed, everyone out, ArenaEndEvent. */
    public void end() {
        running = false;
        waveManager.setWaveNumber(0);
        monsterManager.getMonsters().forEach(Entity::remove);
        monsterManager.getMonsters().clear();
        monsterManager.getBossMonsters().clear();
        for (Set<Player> set : List.of(arenaPlayers, specPlayers, deadPlayers, movingPlayers)) set.clear();
        states.clear();
        call(new ArenaEndEvent(this));
    }

    public List<LivingEntity> spawn(EntityType type, int count, boolean boss, Location where) {
        List<LivingEntity> spawned = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LivingEntity monster = new LivingEntity(type, where.clone().add(i, 0, 0));
            where.getWorld().add(monster);
            monsterManager.getMonsters().add(monster);
            if (boss) monsterManager.getBossMonsters().add(monster);
            spawned.add(monster);
        }
        return spawned;
    }

    /** A monster of this arena died: it leaves the sets and ArenaKillEvent fires. */
    public void monsterDied(LivingEntity victim, Entity killer) {
        if (!monsterManager.getMonsters().remove(victim)) return;
        monsterManager.getBossMonsters().remove(victim);
        call(new ArenaKillEvent(this, killer instanceof Player player ? player : null, victim));
    }
}
