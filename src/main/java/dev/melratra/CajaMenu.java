package dev.melratra;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

/**
 * La animación de la caja es un carrusel de 9 casillas: los items de premio
 * avanzan de derecha a izquierda y frenan, cada vez más lento, con el premio
 * bajo la aguja.
 */
final class CajaMenu implements MenuClickable {

    /**
     * Three rows of 9. The middle row, slots 9 to 17, is the reel. The markers at 4 and 22 sit
     * above and below its center slot, 13.
     */
    private static final int SIZE = 27;
    private static final int FIRST_REEL_SLOT = 9;
    private static final int REEL_WIDTH = 9;
    private static final int CENTER_OFFSET = REEL_WIDTH / 2;
    private static final int STEPS = 30;

    // Los marcadores que enmarcan el carrusel (centrado).
    private static final int[] MARKER_SLOTS = {4, 22};

    private final MelraTra plugin;
    private final CajaMisteriosa caja;
    private final Player player;
    private final CajaMisteriosa.Premio prize;
    private final Inventory inventory;
    private final List<ItemStack> reel = new ArrayList<>();

    private int position;
    private boolean done;
    private BukkitTask task;

    CajaMenu(MelraTra plugin, CajaMisteriosa caja, Player player, CajaMisteriosa.Premio prize) {
        this.plugin = plugin;
        this.caja = caja;
        this.player = player;
        this.prize = prize;
        this.inventory = Bukkit.createInventory(this, SIZE, plugin.text("caja-misteriosa.titulo"));

        // The reel holds STEPS + REEL_WIDTH = 39 items, and the window shows
        // reel[position..position+8]. At the last position, 30, it shows 30..38, so index 34 (30 +
        // 4) sits under the markers and get never goes past 38.
        for (int i = 0; i < STEPS + REEL_WIDTH; i++) {
            //El premio queda en el centro al terminar el giro.
            reel.add(i == STEPS + CENTER_OFFSET ? prize.item() : caja.randomPrize().item());
        }

        ItemStack pane = pane(Material.PURPLE_STAINED_GLASS_PANE);
        for (int i = 0; i < SIZE; i++) inventory.setItem(i, pane);
        ItemStack marker = pane(Material.LIME_STAINED_GLASS_PANE);
        for (int slot : MARKER_SLOTS) inventory.setItem(slot, marker);

        drawReel();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    boolean isDone() {
        return done;
    }

    void start() {
        scheduleStep();
    }

    private void scheduleStep() {
        task = Bukkit.getScheduler().runTaskLater(plugin, this::step, delayFor(position));
    }

    /**
     * Ticks between steps grow as the reel slows: 15 steps at 1, 7 at 2, 4 at 3, 3 at 5, and the
     * last at 8. That is 64 ticks in total, about 3.2 seconds.
     */
    private static long delayFor(int position) {
        if (position < 15) return 1;
        if (position < 22) return 2;
        if (position < 26) return 3;
        if (position < 29) return 5;
        return 8;
    }

    private void step() {
        // A step still scheduled after skip or completion does nothing.
        if (done) return;

        position++;
        drawReel();
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 0.6f, 1.6f);

        // En el paso 30 queda centrado el item del premio y se entrega.
        if (position >= STEPS) complete();
        else scheduleStep();
    }

    private void drawReel() {
        for (int i = 0; i < REEL_WIDTH; i++) {
            inventory.setItem(FIRST_REEL_SLOT + i, reel.get(position + i));
        }
    }

    private void complete() {
        // done is set before finish, so a close during or after finish does not call skip again.
        done = true;
        caja.finish(player, this, prize);
        //Unos instantes para ver lo sorteado antes de volver a la tienda.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The shop reopens only if the player is still looking at this box.
            if (player.isOnline() && player.getOpenInventory().getTopInventory().getHolder(false) == this) {
                plugin.openShop(player);
            }
        }, 40L);
    }

    /** La caja se cerró antes de terminar la animación: se da el premio igualmente,
     *  que ya está pagado. */
    void skip() {
        if (done) return;
        done = true;
        // Cancelling stops the pending step, and done also blocks it.
        if (task != null) task.cancel();
        caja.finish(player, this, prize);
    }

    private static ItemStack pane(Material material) {
        ItemStack pane = new ItemStack(material);
        ItemMeta meta = pane.getItemMeta();
        meta.displayName(Component.empty());
        pane.setItemMeta(meta);
        return pane;
    }

    @Override
    public void handleClick(int slot) {
        // Animación pura, todo se deshabilita.
    }
}
