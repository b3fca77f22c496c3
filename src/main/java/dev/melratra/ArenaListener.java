/*
 * Ties coin rewards and the coin-opened shop to arena play. A monitor-priority damage handler
 * marks arena bosses that have just taken a lethal hit. The kill handler uses that mark to choose
 * between the boss and the mob reward, and pays the coins through Monedero. Right-clicking the
 * coin while playing opens the shop. Clicks and drags in any view whose top inventory is held by a
 * MenuClickable are cancelled, and left clicks on that top inventory are forwarded to the menu by
 * raw slot.
 */
package dev.melratra;

import com.garbagemule.MobArena.events.ArenaKillEvent;
import com.garbagemule.MobArena.framework.Arena;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

final class ArenaListener implements Listener {

    private final MelraTra plugin;
    /** Jefes que acaban de recibir un golpe letal, durante un segundo. */
    private final Set<UUID> dyingBosses = new HashSet<>();

    ArenaListener(MelraTra plugin) {
        this.plugin = plugin;
    }

    //Jefes:

    // Detectamos el golpe letal para saber después, al matarlo, si premiar
    // como jefe o como mob.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLethalDamage(EntityDamageEvent event) {
        // Final damage at or above current health counts as lethal: 12 damage against 10 health
        // marks the entity, while 9 does not. With MONITOR and ignoreCancelled, only damage that
        // the other handlers let through is seen.
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (event.getFinalDamage() < entity.getHealth()) return;

        // Every arena is scanned, and the search stops at the first arena whose boss list contains
        // the entity.
        for (Arena arena : plugin.mobArena().getArenaMaster().getArenas()) {
            if (arena.getMonsterManager().getBossMonsters().contains(entity)) {
                UUID id = entity.getUniqueId();
                dyingBosses.add(id);
                // The mark expires after 20 ticks, so a lethal hit whose kill event never comes
                // leaves no lasting entry.
                plugin.getServer().getScheduler().runTaskLater(plugin, () -> dyingBosses.remove(id), 20L);
                return;
            }
        }
    }

    //Moneda por muerte

    @EventHandler
    public void onArenaKill(ArenaKillEvent event) {
        Player player = event.getPlayer();
        // Kills with no player, or by a player who is not inside the arena, earn nothing.
        if (player == null || !event.getArena().inArena(player)) return;

        // remove both tests and consumes the mark, so a boss pays the boss reward only once.
        boolean boss = dyingBosses.remove(event.getVictim().getUniqueId());
        // The defaults are 10 for a boss and 1 for a mob; a configured amount of zero or less pays
        // nothing and sends no message.
        int amount = plugin.getConfig().getInt(boss ? "moneda.por-jefe" : "moneda.por-mob", boss ? 10 : 1);
        if (amount <= 0) return;

        Monedero.give(player, plugin.coin(), amount);
        int total = Monedero.count(player, plugin.coin());
        player.sendActionBar(plugin.text("mensajes.moneda-ganada",
            Map.of("amount", String.valueOf(amount), "total", String.valueOf(total))));
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.6f, 1.4f);
    }

    // Click derecho con la moneda

    @EventHandler(priority = EventPriority.HIGH)
    public void onRightClickCoin(PlayerInteractEvent event) {
        // Interact events can fire once per hand, so only the main hand is handled to avoid
        // opening the shop twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!plugin.getConfig().getBoolean("abrir-con-moneda", true)) return;

        ItemStack hand = event.getItem();
        if (hand == null || hand.getType() != plugin.coin()) return;
        if (!plugin.isPlaying(event.getPlayer())) return;

        // Cancelling stops the coin's own right-click use.
        event.setCancelled(true);
        plugin.openShop(event.getPlayer());
    }

    //Clicks [Botones para comprar, pagina, entre otros]

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder(false) instanceof MenuClickable menu)) return;

        // Tampoco se puede coger el propio item para guardarlo en otro sitio
        event.setCancelled(true);
        // Cancellation comes before these checks, so clicks in the player's own inventory and
        // right clicks are blocked too, though they are not forwarded.
        if (event.getClickedInventory() != top) return;
        if (!event.getClick().isLeftClick()) return;

        menu.handleClick(event.getRawSlot());
    }

    @EventHandler
    public void onMenuDrag(InventoryDragEvent event) {
        // Drags can place items into menu slots without a click event, so they are cancelled as
        // well.
        if (event.getView().getTopInventory().getHolder(false) instanceof MenuClickable) event.setCancelled(true);
    }
}
