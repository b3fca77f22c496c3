/*
 * Builds a 27-slot menu of player heads, one for each player the revive tracker lists as fallen in
 * the viewer's arena, and turns a click on a head into a payment for that player. render fills
 * slotTargets in step with the head slots, so handleClick can map a clicked slot back to the
 * player drawn there. render must run before clicks mean anything. After each payment attempt the
 * menu is redrawn, so the lore shows whether a player is already paid for. The back arrow reopens
 * the shop on a later server tick.
 */
package dev.melratra;

import com.garbagemule.MobArena.framework.Arena;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** Sub-menú con las cabezas de los jugadores que cayeron en la arena del comprador. */
final class RevivirMenu implements MenuClickable {

    private static final int SIZE = 27;
    /**
     * Heads use slots 0 to 17, the first two rows of 9, so fallen players past the eighteenth are
     * not shown.
     */
    private static final int MAX_HEADS = 18; // filas 0-1
    /**
     * Slot 22 sits in the third row, outside the head range, so the back button can never clash
     * with a head.
     */
    private static final int SLOT_BACK = 22;

    private final MelraTra plugin;
    private final Player player;
    private final Inventory inventory;
    /**
     * Index i holds the player whose head is in slot i, or null when that slot is empty;
     * handleClick reads it to find who to pay for.
     */
    private final Player[] slotTargets = new Player[MAX_HEADS];

    RevivirMenu(MelraTra plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inventory = Bukkit.createInventory(this, SIZE, plugin.text("gui.revivir-titulo"));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    void render() {
        inventory.clear();
        Arena arena = plugin.mobArena().getArenaMaster().getArenaWithPlayer(player);
        // A viewer who is in no arena gets an empty list, so only the barrier and the back arrow
        // are drawn.
        List<Player> fallen = arena == null ? List.of() : plugin.resurrecciones().fallenIn(arena);
        String precio = String.valueOf(plugin.resurrecciones().price());

        for (int i = 0; i < MAX_HEADS; i++) {
            Player caido = i < fallen.size() ? fallen.get(i) : null;
            // Every index is rewritten, nulls included, so targets left over from an earlier
            // render cannot be clicked.
            slotTargets[i] = caido;
            if (caido == null) {
                continue;
            }
            Map<String, String> vars = Map.of("player", caido.getName(), "price", precio);
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(caido);
            meta.displayName(plugin.text("gui.revivir-jugador", vars));
            // A player already marked pending gets the "pagado" lore instead of the normal one;
            // both lores get the same player and price variables.
            meta.lore(plugin.textList(
                    plugin.resurrecciones().isPending(caido) ? "gui.revivir-jugador-pagado"
                            : "gui.revivir-jugador-lore", vars));
            head.setItemMeta(meta);
            inventory.setItem(i, head);
        }

        if (fallen.isEmpty()) {
            inventory.setItem(4, named(Material.BARRIER, "gui.revivir-sin-caidos"));
        }
        inventory.setItem(SLOT_BACK, named(Material.ARROW, "gui.volver"));
    }

    private ItemStack named(Material material, String key) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(plugin.text(key));
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public void handleClick(int slot) {
        if (slot == SLOT_BACK) {
            // Opening the shop goes through the scheduler, so it runs as a separate task and not
            // inside this click call.
            Bukkit.getScheduler().runTask(plugin, () -> plugin.openShop(player));
            return;
        }
        // Rejects negative slots, slots past the head rows (the back arrow is handled above) and
        // head slots with no player behind them.
        if (slot < 0 || slot >= MAX_HEADS || slotTargets[slot] == null) {
            return;
        }
        plugin.resurrecciones().pay(player, slotTargets[slot]);
        // The menu is redrawn whatever pay did, so heads and lore match the tracker's current
        // state.
        render();
    }
}
