package dev.melratra;

import com.garbagemule.MobArena.events.ArenaEndEvent;
import com.garbagemule.MobArena.events.ArenaPlayerDeathEvent;
import com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent;
import com.garbagemule.MobArena.events.NewWaveEvent;
import com.garbagemule.MobArena.framework.Arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Paid revives. A teammate pays the price for a fallen player, who is brought
 * back next to the payer when the next wave begins.
 */
final class Resurrecciones implements Listener {

    private final MelraTra plugin;

    /** Fallen player -> name of the arena they fell in. Kept until the match ends. */
    private final Map<UUID, String> fallen = new HashMap<>();

    /** Fallen player -> the teammate who paid for them. At most one payment per fallen player. */
    private final Map<UUID, UUID> pending = new HashMap<>();

    Resurrecciones(MelraTra plugin) {
        this.plugin = plugin;
    }

    int price() {
        return plugin.getConfig().getInt("revivir.precio", 50);
    }

    /** Everyone in the arena who can still be brought back. */
    List<Player> fallenIn(Arena arena) {
        List<Player> out = new ArrayList<>();
        for (var entry : fallen.entrySet()) {
            Player candidate = Bukkit.getPlayer(entry.getKey());
            if (candidate == null || !entry.getValue().equals(arena.configName())) continue;
            // Only those still spectating this arena.
            if (arena.inSpec(candidate)) out.add(candidate);
        }
        return out;
    }

    boolean isPending(Player fallenPlayer) {
        return pending.containsKey(fallenPlayer.getUniqueId());
    }

    /**
     * Called from the menu. Takes the price from the payer and books the
     * revive for the next wave; the coins are taken only after every check.
     */
    void pay(Player payer, Player fallenPlayer) {
        Arena arena = plugin.mobArena().getArenaMaster().getArenaWithPlayer(payer);
        if (arena == null || !arena.inArena(payer)) {
            payer.sendMessage(plugin.text("mensajes.solo-en-partida"));
            return;
        }
        // Rechecked here because the menu can be stale: the fallen player may have left spectating
        // or been revived.
        if (!fallenIn(arena).contains(fallenPlayer)) {
            payer.sendMessage(plugin.text("mensajes.revivir-no-disponible",
                    Map.of("player", fallenPlayer.getName(), "payer", payer.getName())));
            return;
        }
        if (isPending(fallenPlayer)) {
            payer.sendMessage(plugin.text("mensajes.revivir-ya-pagado",
                    Map.of("player", fallenPlayer.getName(), "payer", payer.getName())));
            return;
        }
        // The balance check comes before take(), which requires enough coins. For example, 30
        // carried against a price of 50 reports 20 missing.
        int carried = Monedero.count(payer, plugin.coin());
        if (carried < price()) {
            payer.sendMessage(plugin.text("mensajes.sin-monedas",
                    Map.of("missing", String.valueOf(price() - carried))));
            payer.playSound(payer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            return;
        }

        Monedero.take(payer, plugin.coin(), price());
        pending.put(fallenPlayer.getUniqueId(), payer.getUniqueId());
        payer.sendMessage(plugin.text("mensajes.revivir-pagado",
                Map.of("player", fallenPlayer.getName(), "payer", payer.getName())));
        fallenPlayer.sendMessage(plugin.text("mensajes.revivir-aviso",
                Map.of("player", fallenPlayer.getName(), "payer", payer.getName())));
        payer.playSound(payer.getLocation(), Sound.ITEM_TOTEM_USE, 0.5f, 1.5f);
    }

    /**
     * No ignoreCancelled here, so every death event is recorded as a fall. Falling again in
     * another arena replaces the stored arena.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(ArenaPlayerDeathEvent event) {
        Player died = event.getPlayer();
        fallen.put(died.getUniqueId(), event.getArena().configName());
        // Revives this player had paid for are void now; the coins are not refunded.
        cancelPaidBy(died);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerLeave(ArenaPlayerLeaveEvent event) {
        Player left = event.getPlayer();
        // Leaving clears the player's own fall and the revive booked for them. Their coins are not
        // returned to the payer.
        fallen.remove(left.getUniqueId());
        pending.remove(left.getUniqueId());
        // Same as a death: the payer is gone.
        cancelPaidBy(left);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onArenaEnd(ArenaEndEvent event) {
        // Forget everyone who fell in this arena, together with their pending revives.
        String arena = event.getArena().configName();
        // pending entries are removed together with their fallen entry. Bookings for other arenas
        // stay.
        fallen.entrySet().removeIf(entry -> {
            if (!entry.getValue().equals(arena)) return false;
            pending.remove(entry.getKey());
            return true;
        });
    }

    /** Paid revives in this arena happen when its next wave starts. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNewWave(NewWaveEvent event) {
        Arena arena = event.getArena();
        var payments = pending.entrySet().iterator();
        while (payments.hasNext()) {
            var payment = payments.next();
            // A fallen player with no entry maps to null, so that payment is skipped and kept.
            if (!arena.configName().equals(fallen.get(payment.getKey()))) continue;
            // The payment is used up before any check. A payment that fails is never retried or
            // refunded.
            payments.remove(); // one chance, whatever happens next

            Player fallenPlayer = Bukkit.getPlayer(payment.getKey());
            Player payer = Bukkit.getPlayer(payment.getValue());
            if (fallenPlayer == null || !arena.inSpec(fallenPlayer)) continue;
            // The payer must still be playing, because the revived player spawns at the payer's
            // location.
            if (payer == null || !arena.inArena(payer)) continue;

            Map<String, String> who = Map.of("player", fallenPlayer.getName(), "payer", payer.getName());
            if (ArenaInternals.bringBack(plugin, arena, fallenPlayer, payer.getLocation())) {
                // On success the player is no longer fallen. After a failed revive they stay
                // fallen and can be paid for again.
                fallen.remove(fallenPlayer.getUniqueId());
                fallenPlayer.sendMessage(plugin.text("mensajes.revivir-vuelve", who));
                // Everyone else in the arena is told as well.
                for (Player member : arena.getPlayersInArena()) {
                    if (member != fallenPlayer) {
                        member.sendMessage(plugin.text("mensajes.revivir-hecho", who));
                    }
                }
                fallenPlayer.playSound(fallenPlayer.getLocation(),
                        Sound.ITEM_TOTEM_USE, 0.8f, 1.0f);
            } else {
                // The revive failed; tell the payer.
                payer.sendMessage(plugin.text("mensajes.revivir-error", who));
            }
        }
    }

    private void cancelPaidBy(Player payer) {
        var payments = pending.entrySet().iterator();
        while (payments.hasNext()) {
            var payment = payments.next();
            if (!payment.getValue().equals(payer.getUniqueId())) continue;
            payments.remove();

            Player fallenPlayer = Bukkit.getPlayer(payment.getKey());
            // A payment for an offline player is still cancelled, but nobody is told.
            if (fallenPlayer == null) continue;
            Map<String, String> who = Map.of("player", fallenPlayer.getName(), "payer", payer.getName());
            // No refund is given.
            fallenPlayer.sendMessage(plugin.text("mensajes.revivir-fallido", who));
            // The payer gets the same message as the fallen player.
            payer.sendMessage(plugin.text("mensajes.revivir-fallido", who));
        }
    }
}
