/*
 * Mystery box: a player pays coins for a weighted random prize from the pool in config, shown
 * either at once or through a CajaMenu spinning animation. load rebuilds the pool. buy checks that
 * the player is playing, has no box still opening, and has enough coins and inventory room. It
 * then takes the coins, draws the prize, and either delivers it directly or registers a menu in
 * opening and shows it a tick later. The menu calls finish when its animation ends or when skip
 * runs on close. finish delivers only for the menu registered to that player and removes it first,
 * so each animated box pays out at most once.
 */
package dev.melratra;

import com.garbagemule.MobArena.framework.Arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Caja misteriosa: sortea un item de un pool de premios, con una animación.
 * Los premios, el precio y el material del icono se configuran en config.yml.
 */
final class CajaMisteriosa implements Listener {

    /** Un premio: el item que se entrega y su probabilidad relativa de salir. */
    record Premio(String id, ItemStack item, double weight, boolean announce) {
    }

    private final MelraTra plugin;
    private final List<Premio> prizes = new ArrayList<>();
    /**
     * Holds one entry per player whose paid box is still animating, which blocks a second purchase
     * until finish removes it.
     */
    private final Map<UUID, CajaMenu> opening = new HashMap<>();

    CajaMisteriosa(MelraTra plugin) {
        this.plugin = plugin;
    }

    //Configuración

    /** Carga el pool de premios desde config.yml. Al llamar despues de recargar. */
    void load() {
        // Clearing first keeps a reload from adding the prizes twice.
        prizes.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("caja-misteriosa.premios");
        if (section != null) {
            // Only direct child keys are read; each one must be a section, and other entries are
            // skipped.
            for (String id : section.getKeys(false)) {
                ConfigurationSection prize = section.getConfigurationSection(id);
                if (prize == null) continue;
                // Any IllegalArgumentException in this block, including the weight check below,
                // drops only this prize with a warning.
                try {
                    ItemStack item = Tienda.createItem(prize);
                    String rarity = prize.getString("rareza");
                    // A rareza value replaces the item's whole lore with that single line.
                    if (rarity != null) {
                        ItemMeta meta = item.getItemMeta();
                        meta.lore(List.of(MelraTra.colorize(rarity)));
                        item.setItemMeta(meta);
                    }
                    // A prize with no peso gets weight 1.
                    double weight = prize.getDouble("peso", 1.0);
                    if (weight <= 0) throw new IllegalArgumentException("'peso' (weight) must be greater than 0");
                    prizes.add(new Premio(id, item, weight, prize.getBoolean("anunciar", false)));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Mystery box prize '" + id + "' ignored: " + e.getMessage());
                }
            }
        }
        plugin.getLogger().info("Mystery box loaded with " + prizes.size() + " prizes.");
    }

    /**
     * Read from config on each call, with a default of 100.
     */
    int price() {
        return plugin.getConfig().getInt("caja-misteriosa.precio", 100);
    }

    boolean hasPrizes() {
        return !prizes.isEmpty();
    }

    /** Icono de la caja en la tienda, con el precio y lo que le falta al jugador. */
    ItemStack icon(int money) {
        // An unknown material name gives null and falls back to ENDER_CHEST.
        Material material = Material.matchMaterial(plugin.getConfig().getString("caja-misteriosa.material", "ENDER_CHEST"));
        ItemStack item = new ItemStack(material == null ? Material.ENDER_CHEST : material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.text("caja-misteriosa.nombre"));
        meta.setEnchantmentGlintOverride(true);

        List<Component> lore = new ArrayList<>(plugin.textList("caja-misteriosa.lore", Map.of()));
        lore.add(Component.empty());
        lore.add(plugin.text("gui.precio", Map.of("price", String.valueOf(price()))));
        // With a price of 100 and 60 coins, the last lore line shows 40 missing.
        lore.add(money >= price()
            ? plugin.text("gui.puedes-comprar")
            : plugin.text("gui.te-faltan", Map.of("missing", String.valueOf(price() - money))));

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // Sorteo

    Premio randomPrize() {
        // This is a weighted draw by cumulative subtraction. With weights 3 and 1 the total is 4.
        // A roll of 2.5 drops below zero at the first prize, while 3.2 leaves 0.2 and then -0.8 at
        // the second, so the first wins three times in four. It needs a non-empty pool, because
        // nextDouble rejects a bound of 0.
        double total = prizes.stream().mapToDouble(Premio::weight).sum();
        double roll = ThreadLocalRandom.current().nextDouble(total);
        for (Premio prize : prizes) {
            roll -= prize.weight();
            if (roll < 0) return prize;
        }
        // If rounding keeps roll from going below zero, the last prize is returned.
        return prizes.get(prizes.size() - 1);
    }

    //Compra

    void buy(Player player) {
        if (!plugin.isPlaying(player)) {
            player.sendMessage(plugin.text("mensajes.solo-en-partida"));
            return;
        }
        // Returns with no message when the pool is empty or a box is already opening.
        if (!hasPrizes() || opening.containsKey(player.getUniqueId())) return;

        int owned = Monedero.count(player, plugin.coin());
        if (owned < price()) {
            fail(player, plugin.text("mensajes.sin-monedas", Map.of("missing", String.valueOf(price() - owned))));
            return;
        }

        // Checks that one diamond sword would still fit once the price is paid; if not, nothing is
        // charged.
        if (!Monedero.fitsAfterPaying(player, plugin.coin(), price(), new ItemStack(Material.DIAMOND_SWORD))) {
            fail(player, plugin.text("mensajes.inventario-lleno"));
            return;
        }

        //Cobramos antes del temporizador y no despues.
        Monedero.take(player, plugin.coin(), price());
        // The prize is fixed here, so the animation only reveals a result already chosen.
        Premio prize = randomPrize();

        // With the animation off, the prize is delivered at once and nothing is put in opening.
        if (!plugin.getConfig().getBoolean("caja-misteriosa.animacion", true)) {
            deliver(player, prize);
            return;
        }

        CajaMenu menu = new CajaMenu(plugin, this, player, prize);
        // The menu is registered before the deferred open, so another buy in the same tick is
        // rejected.
        opening.put(player.getUniqueId(), menu);
        // Abrir el inventario no es algo seguro dentro de un click: se difiere un tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // Opening and starting run in one task, so the reel only moves once the inventory is
            // shown.
            player.openInventory(menu.getInventory());
            menu.start();
        });
    }

    /** Fin de la animación: le da el premio al jugador. */
    void finish(Player player, CajaMenu menu, Premio prize) {
        // Compares by identity, so a menu that is not the one registered for this player delivers
        // nothing.
        if (opening.get(player.getUniqueId()) != menu) return;
        opening.remove(player.getUniqueId());
        deliver(player, prize);
    }

    private void deliver(Player player, Premio prize) {
        // A player who has gone offline or is no longer playing gets no item, though the coins
        // were already taken.
        if (!player.isOnline() || !plugin.isPlaying(player)) {
            if (player.isOnline()) player.sendMessage(plugin.text("mensajes.caja-perdida"));
            return;
        }

        // A clone is given, so the pool's own item is never handed out.
        Entrega.give(player, prize.item().clone());

        // Nombre del item en texto plano para los mensajes.
        String itemName = PlainTextComponentSerializer.plainText()
            .serialize(prize.item().effectiveName());
        // The same placeholders serve both the winner's message and the arena announcement.
        Map<String, String> placeholders = Map.of("player", player.getName(), "item", itemName);

        player.sendMessage(plugin.text("mensajes.caja-premio", placeholders));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

        // The announcement goes to everyone in the arena, including the winner.
        if (prize.announce()) {
            Arena arena = plugin.mobArena().getArenaMaster().getArenaWithPlayer(player);
            if (arena != null) {
                for (Player inside : arena.getPlayersInArena()) {
                    inside.sendMessage(plugin.text("mensajes.caja-anuncio", placeholders));
                    inside.playSound(inside.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.6f, 1f);
                }
            }
        }
    }

    private void fail(Player player, Component message) {
        player.sendMessage(message);
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
    }

    //Cerrado:
    // Si se cierra la caja antes de terminar la animación, se entrega el premio igualmente.
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Closing during the animation makes skip deliver the prize. A close that comes after
        // completion, such as complete reopening the shop, finds isDone true and does nothing.
        if (event.getInventory().getHolder(false) instanceof CajaMenu menu && !menu.isDone()) menu.skip();
    }
}
