package dev.melratra;

import com.garbagemule.MobArena.events.ArenaPlayerDeathEvent;
import com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/** Power-up "velocidad": movimiento rapidísimo por N segundos, con contador en la barra de boss. */
final class Velocidad implements Listener {

    private static final String CONFIG = "powerups.velocidad.";

    /** Estado de un efecto en curso: la barra y el temporizador que lo gestionan. */
    private static final class Active {
        int secondsLeft;
        BossBar bar;
        BukkitTask timer;
    }

    private final MelraTra plugin;
    private final Map<UUID, Active> active = new HashMap<>();

    Velocidad(MelraTra plugin) {
        this.plugin = plugin;
    }

    /** Duración del efecto en segundos, leída del config (mínimo 1). */
    private int duration() {
        // At least 1 second, even when the config says 0 or less.
        return Math.max(1, plugin.getConfig().getInt(CONFIG + "duracion", 15));
    }

    /** Concede (o renueva) la velocidad al jugador durante la duración configurada. */
    void activate(Player player) {
        int duration = duration();
        // Amplificador 4 = velocidad V: rapidísimo. Las partículas delatan a quién lo tiene.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration * 20, 4,
                false, true, true));
        player.playSound(player.getLocation(), Sound.ENTITY_BREEZE_WIND_BURST, 0.6F, 1.4F);
        player.sendMessage(plugin.text("mensajes.powerup-velocidad",
                Map.of("seconds", String.valueOf(duration))));

        // Pickup repetido: renueva el efecto en vez de abrirse una barra nueva.
        Active state = active.get(player.getUniqueId());
        // A repeated pickup keeps the existing bar and timer and only resets the counter below.
        if (state == null) {
            state = new Active();
            state.bar = BossBar.bossBar(Component.empty(), 1F,
                    BossBar.Color.YELLOW, BossBar.Overlay.PROGRESS);
            player.showBossBar(state.bar);
            state.timer = plugin.getServer().getScheduler()
                    .runTaskTimer(plugin, () -> tick(player), 20L, 20L);
            active.put(player.getUniqueId(), state);
        }
        state.secondsLeft = duration;
        updateBar(state);
    }

    private void tick(Player player) {
        Active state = active.get(player.getUniqueId());
        if (state == null) {
            return;
        }
        // The counter drops before the check. With 15 s the bar shows 15, then 14 down to 1, and
        // it ends on the 15th tick.
        state.secondsLeft--;
        // El efecto de poción se agotará solo; aquí solo quitamos la barra a tiempo.
        if (state.secondsLeft <= 0 || !player.isOnline() || !plugin.isPlaying(player)) {
            // The end notice is only sent when time runs out, not when the player leaves the match
            // or goes offline.
            end(player, state.secondsLeft <= 0);
            return;
        }
        updateBar(state);
    }

    private void updateBar(Active state) {
        state.bar.name(plugin.text("gui.velocidad-barra", Map.of("seconds", String.valueOf(state.secondsLeft))));
        // The duration is re-read from the config. A reload that shortens it could push the ratio
        // above 1, hence the clamp. 10 of 15 seconds left gives about 0.67.
        state.bar.progress(Math.max(0F,
                Math.min(1F, state.secondsLeft / (float) duration())));
    }

    private void end(Player player, boolean avisar) {
        // Removing first makes end idempotent, so the death, leave and quit handlers can all fire
        // without harm.
        Active state = active.remove(player.getUniqueId());
        if (state == null) {
            return;
        }
        state.timer.cancel();
        player.hideBossBar(state.bar);
        if (avisar && player.isOnline()) {
            player.sendMessage(plugin.text("mensajes.velocidad-fin"));
            player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.6F, 1.2F);
        }
    }

    /** Quita todas las barras y temporizadores. Los efectos de poción expiran solos. */
    void endAll() {
        // The keys are copied because end removes entries while the loop runs.
        for (UUID uuid : new ArrayList<>(active.keySet())) {
            Player player = plugin.getServer().getPlayer(uuid);
            if (player != null) {
                end(player, false);
            } else {
                // With the player offline there is no bar to hide; only the timer is stopped.
                active.remove(uuid).timer.cancel();
            }
        }
    }

    /**
     * MONITOR runs after the other listeners. Unlike leave, the death handler runs even if the
     * event was cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onArenaDeath(ArenaPlayerDeathEvent event) {
        end(event.getPlayer(), false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onArenaLeave(ArenaPlayerLeaveEvent event) {
        end(event.getPlayer(), false);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        end(event.getPlayer(), false);
    }
}
