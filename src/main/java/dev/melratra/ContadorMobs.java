/*
 * Shows each running arena's players and spectators a boss bar with the wave number and how many
 * monsters are left. A repeating task calls update, which gives each running arena a State (bar,
 * viewers, wave, total) in the states map and drops the State of any arena that has stopped.
 * Per-viewer bookkeeping means a bar is shown or hidden only when someone joins or leaves the set.
 * start must run before anything is shown, and stop cancels the task and hides every bar.
 */
package dev.melratra;

import com.garbagemule.MobArena.framework.Arena;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Boss bar showing how many monsters remain in each running arena and which
 * wave is being fought. A single task scans the arenas and shows or hides the
 * bar to whoever is inside each arena; spectators get it too.
 */
final class ContadorMobs {

  /**
   * Both the initial delay and the repeat period of the task, in server ticks.
   */
  private static final long UPDATE_TICKS = 5L;

  private final MelraTra plugin;

  /** One arena's bar; totals reset on every wave change. */
  private static final class State {
    final BossBar bar;
    final Set<UUID> viewers = new HashSet<>();
    /**
     * Starts at -1, so the first update always counts as a wave change and sets total.
     */
    int wave = -1;
    /**
     * Highest count of remaining monsters seen during the current wave; the killed figure and the
     * bar's progress are measured against it.
     */
    int total;

    State(BossBar bar) {
      this.bar = bar;
    }
  }

  /** Keyed by the arena configuration name. */
  private final Map<String, State> states = new HashMap<>();
  private BukkitTask task;

  ContadorMobs(MelraTra plugin) {
    this.plugin = plugin;
  }

  /**
   * Starting twice would leave two timers running, and only the second could be cancelled by stop.
   */
  void start() {
    task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::update, UPDATE_TICKS, UPDATE_TICKS);
  }

  void stop() {
    if (task != null) {
      task.cancel();
    }
    for (State state : states.values()) {
      hideAll(state);
    }
    states.clear();
  }

  private void update() {
    // The counter is on when the key is missing; turning it off leaves activeArenas empty, so the
    // cleanup loop hides every bar.
    boolean enabled = plugin.getConfig().getBoolean("contador-mobs.activado", true);
    Set<String> activeArenas = new HashSet<>();
    if (enabled) {
      for (Arena arena : plugin.mobArena().getArenaMaster().getArenas()) {
        if (!arena.isRunning()) {
          continue;
        }
        activeArenas.add(arena.configName());
        updateArena(arena);
      }
    }
    // Arenas no longer running (or the counter disabled) hide their bar and drop the state.
    for (Iterator<Map.Entry<String, State>> it = states.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, State> entry = it.next();
      if (!activeArenas.contains(entry.getKey())) {
        hideAll(entry.getValue());
        it.remove();
      }
    }
  }

  private void updateArena(Arena arena) {
    State state = states.computeIfAbsent(arena.configName(),
        ignored -> new State(BossBar.bossBar(Component.empty(), 1f, BossBar.Color.RED, BossBar.Overlay.PROGRESS)));

    int remaining = 0;
    for (LivingEntity monster : arena.getMonsterManager().getMonsters()) {
      // Monsters that were removed or have died but are still tracked are not counted.
      if (monster.isValid() && !monster.isDead()) {
        remaining++;
      }
    }

    int wave = arena.getWaveManager().getWaveNumber();
    // For example, wave 3 begins with 10 monsters, so total is 10; later spawns push remaining to
    // 12, so total becomes 12; when 4 remain, killed is 8 and progress is 4/12, about 0.33.
    if (wave != state.wave) {
      state.wave = wave;
      state.total = remaining;
    } else {
      state.total = Math.max(state.total, remaining);
    }

    Map<String, String> params = Map.of(
        "wave", String.valueOf(wave),
        "remaining", String.valueOf(remaining),
        "killed", String.valueOf(state.total - remaining),
        "total", String.valueOf(state.total));
    boolean cleared = remaining == 0;
    state.bar.name(plugin.text(cleared ? "gui.contador-mobs-despejada" : "gui.contador-mobs", params));
    state.bar.color(cleared ? BossBar.Color.GREEN : BossBar.Color.RED);
    // A wave with no monsters counted gives progress 0 rather than dividing by zero.
    state.bar.progress(state.total > 0 ? Math.min(1f, (float) remaining / state.total) : 0f);

    Set<UUID> expected = new HashSet<>();
    for (Player player : arena.getPlayersInArena()) {
      expected.add(player.getUniqueId());
    }
    for (Player spectator : arena.getSpectators()) {
      expected.add(spectator.getUniqueId());
    }

    for (UUID uuid : expected) {
      Player player = plugin.getServer().getPlayer(uuid);
      // add returns true only for a UUID not yet in viewers, so the bar is sent once per viewer
      // and not on every update; offline players are skipped and tried again on the next run.
      if (player != null && state.viewers.add(uuid)) {
        player.showBossBar(state.bar);
      }
    }
    // Anyone no longer in the arena is dropped; if they are offline, only the bookkeeping entry
    // goes.
    for (Iterator<UUID> it = state.viewers.iterator(); it.hasNext(); ) {
      UUID uuid = it.next();
      if (!expected.contains(uuid)) {
        Player player = plugin.getServer().getPlayer(uuid);
        if (player != null) {
          player.hideBossBar(state.bar);
        }
        it.remove();
      }
    }
  }

  private void hideAll(State state) {
    for (UUID uuid : state.viewers) {
      Player player = plugin.getServer().getPlayer(uuid);
      if (player != null) {
        player.hideBossBar(state.bar);
      }
    }
    state.viewers.clear();
  }
}
