/*
 * Draws the shop inventory from the Tienda layout and handles purchases paid with the configured
 * coin item, counted from the player's inventory. render counts the balance once and puts it into
 * each article's lore, the purse item and the box icon, then fills the slots left empty with the
 * filler. handleClick sends the revive and box slots to their own handlers and looks up an article
 * for any other slot. A purchase checks arena play, then balance, then room. Only after all three
 * pass does it take the coins and give the item, then redraw the menu.
 */
package dev.melratra;

import com.garbagemule.MobArena.framework.Arena;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Menú propio de la tienda: compras pagadas con las monedas del inventario. */
final class TiendaMenu implements MenuClickable {

    private final MelraTra plugin;
    private final Player player;
    /**
     * The layout is taken once at construction, and this menu uses it for as long as it exists.
     */
    private final Tienda tienda;
    private final Inventory inventory;

    TiendaMenu(MelraTra plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.tienda = plugin.tienda();
        // The size is rows times 9, for example 45 for 5 rows, the same bounds Tienda.load checked
        // slots against.
        this.inventory = Bukkit.createInventory(this, tienda.rows() * 9, plugin.text("tienda.titulo"));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** Reconstruye el menú con el saldo y el estado de compra del monedero actual. */
    void render() {
        int balance = Monedero.count(player, plugin.coin());
        // Clearing first stops items from a previous render from lingering and lets the filler
        // loop find the truly empty slots.
        inventory.clear();

        for (var entry : tienda.articles().entrySet()) {
            inventory.setItem(entry.getKey(), icon(entry.getValue(), balance));
        }
        if (tienda.infoSlot() >= 0) {
            // The stack size shows the balance, clamped to 1 to 64, so 0 coins shows 1 and 200
            // coins shows 64. The exact total goes in the name.
            ItemStack purse = new ItemStack(plugin.coin(), Math.max(1, Math.min(balance, 64)));
            ItemMeta meta = purse.getItemMeta();
            meta.displayName(plugin.text("gui.info-nombre", Map.of("total", String.valueOf(balance))));
            meta.lore(List.of(plugin.text("gui.info-lore")));
            purse.setItemMeta(meta);
            inventory.setItem(tienda.infoSlot(), purse);
        }
        if (tienda.reviveSlot() >= 0) {
            inventory.setItem(tienda.reviveSlot(), reviveButton());
        }
        // The box is hidden when it has no prizes, even if its slot is configured.
        if (tienda.boxSlot() >= 0 && plugin.caja().hasPrizes()) {
            inventory.setItem(tienda.boxSlot(), plugin.caja().icon(balance));
        }
        // The filler goes in last, so it only takes slots nothing else has claimed; its name is
        // set empty.
        if (!tienda.filler().isAir()) {
            ItemStack glass = new ItemStack(tienda.filler());
            ItemMeta meta = glass.getItemMeta();
            meta.displayName(Component.empty());
            glass.setItemMeta(meta);
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (inventory.getItem(slot) == null) {
                    inventory.setItem(slot, glass);
                }
            }
        }
    }

    /** El icono del artículo con su precio y si el jugador puede pagarlo. */
    private ItemStack icon(Tienda.Articulo articulo, int balance) {
        // Cloning keeps the appended price lines off the shared article template, which the next
        // render and delivery reuse.
        ItemStack item = articulo.item().clone();
        ItemMeta meta = item.getItemMeta();
        List<Component> lore = new ArrayList<>();
        // Lore from the config is kept, and a blank line, the price and the affordability line are
        // added after it.
        if (meta.lore() != null) {
            lore.addAll(meta.lore());
        }
        lore.add(Component.empty());
        lore.add(plugin.text("gui.precio", Map.of("price", String.valueOf(articulo.price()))));
        // For example, with price 30 and balance 12 the line is "te-faltan" with missing 18.
        lore.add(balance >= articulo.price()
                ? plugin.text("gui.puedes-comprar")
                : plugin.text("gui.te-faltan", Map.of("missing",
                        String.valueOf(articulo.price() - balance))));
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /** Botón de revivir: abre el sub-menú de resurrección. */
    private ItemStack reviveButton() {
        Arena arena = plugin.mobArena().getArenaMaster().getArenaWithPlayer(player);
        // The count is 0 when the viewer is in no arena, which shows the no-fallen line.
        int fallen = arena == null ? 0 : plugin.resurrecciones().fallenIn(arena).size();
        ItemStack button = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = button.getItemMeta();
        meta.displayName(plugin.text("gui.revivir-nombre"));
        List<Component> lore = new ArrayList<>(plugin.textList("gui.revivir-lore",
                Map.of("price", String.valueOf(plugin.resurrecciones().price()))));
        lore.add(Component.empty());
        lore.add(fallen > 0
                ? plugin.text("gui.revivir-caidos", Map.of("count", String.valueOf(fallen)))
                : plugin.text("gui.revivir-sin-caidos"));
        meta.lore(lore);
        button.setItemMeta(meta);
        return button;
    }

    @Override
    public void handleClick(int slot) {
        if (slot == tienda.reviveSlot()) {
            // The sub-menu is opened through the scheduler as a separate task, not inside this
            // click call.
            Bukkit.getScheduler().runTask(plugin, () -> plugin.openReviveMenu(player));
            return;
        }
        // Tienda.load never puts an article on a button slot, so these checks cannot hide an
        // article.
        if (slot == tienda.boxSlot()) {
            plugin.caja().buy(player);
            return;
        }
        Tienda.Articulo articulo = tienda.articles().get(slot);
        if (articulo != null) {
            buy(articulo);
        }
    }

    /** Cobra el precio y entrega el artículo, validando partida, saldo y espacio. */
    private void buy(Tienda.Articulo articulo) {
        Material coin = plugin.coin();
        // A player outside a match gets a message, and the menu is closed through the scheduler.
        if (!plugin.isPlaying(player)) {
            player.sendMessage(plugin.text("mensajes.solo-en-partida"));
            Bukkit.getScheduler().runTask(plugin, () -> player.closeInventory());
            return;
        }
        // The balance is counted again at click time instead of reusing the render value, so coins
        // lost since then are taken into account.
        int balance = Monedero.count(player, coin);
        if (balance < articulo.price()) {
            fail(plugin.text("mensajes.sin-monedas",
                    Map.of("missing", String.valueOf(articulo.price() - balance))));
            return;
        }
        ItemStack delivery = articulo.item().clone();
        // The purchase goes ahead if the item has an empty armour slot to go to, or if it fits in
        // the inventory once the coins are paid, since paying can free a slot. It is refused only
        // when neither holds.
        if (Entrega.emptyArmorSlotFor(player, delivery) == null
                && !Monedero.fitsAfterPaying(player, coin, articulo.price(), delivery)) {
            fail(plugin.text("mensajes.inventario-lleno"));
            return;
        }
        // Coins are taken only after every check has passed, so a refused purchase charges
        // nothing.
        Monedero.take(player, coin, articulo.price());
        Entrega.give(player, delivery);
        player.sendMessage(plugin.text("mensajes.comprado",
                Map.of("item", itemName(delivery), "price", String.valueOf(articulo.price()))));
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1.2F);
        render();
    }

    /** Nombre legible del artículo comprado (cantidad incluida). */
    private String itemName(ItemStack delivery) {
        String name = PlainTextComponentSerializer.plainText().serialize(delivery.effectiveName());
        // A stack of 16 arrows reads "16x Arrow"; a single item shows just its name.
        return delivery.getAmount() > 1 ? delivery.getAmount() + "x " + name : name;
    }

    /** Mensaje de compra fallida con su sonidito de error. */
    private void fail(Component mensaje) {
        player.sendMessage(mensaje);
        // Every refused purchase sends its message and plays the villager "no" sound.
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1F, 1F);
    }
}
