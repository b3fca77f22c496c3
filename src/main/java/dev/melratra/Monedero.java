package dev.melratra;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Coin payments for MelraTra.
 *
 * A player's wallet is the set of stacks whose type equals the configured coin
 * material.
 */
final class Monedero {

    private Monedero() {
    }

    /** Total coins in the storage grid and off-hand of a player. */
    static int count(Player player, Material coin) {
        PlayerInventory inventory = player.getInventory();
        int total = 0;
        // The storage grid holds the 36 main slots, not the armour or off-hand slots, so the
        // off-hand is added separately.
        for (ItemStack stack : inventory.getStorageContents()) {
            if (stack != null && stack.getType() == coin) total += stack.getAmount();
        }
        ItemStack offHand = inventory.getItemInOffHand();
        if (offHand.getType() == coin) total += offHand.getAmount();
        return total;
    }

    /** Gives coins, dropping whatever does not fit at the player's feet. */
    static void give(Player player, Material coin, int amount) {
        // addItem returns the stacks that did not fit. For example, giving 100 coins with room for
        // 30 drops 70.
        player.getInventory().addItem(new ItemStack(coin, amount)).values()
                .forEach(overflow -> player.getWorld().dropItem(player.getLocation(), overflow));
    }

    /**
     * Remove {@code amount} coins, from the storage grid first and then the
     * off-hand. The caller must validate the balance first.
     */
    static void take(Player player, Material coin, int amount) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] storage = inventory.getStorageContents();
        int remaining = removeFrom(storage, coin, amount);
        // The edited array is written back in full.
        inventory.setStorageContents(storage);
        if (remaining > 0) {
            ItemStack offHand = inventory.getItemInOffHand();
            if (offHand.getType() == coin) {
                // Only reached when the grid held too few coins. The caller's balance check keeps
                // this amount from going below zero.
                offHand.setAmount(offHand.getAmount() - remaining);
                inventory.setItemInOffHand(offHand.getAmount() > 0 ? offHand : null);
            }
        }
    }

    /**
     * True when giving {@code reward} after charging {@code price} would fit in
     * the current layout. Works on copies, so the real inventory is untouched.
     */
    static boolean fitsAfterPaying(Player player, Material coin, int price, ItemStack reward) {
        ItemStack[] storage = player.getInventory().getStorageContents();
        for (int slot = 0; slot < storage.length; slot++) {
            // removeFrom edits stacks in place. Cloning keeps those edits inside the probe.
            storage[slot] = storage[slot] == null ? null : storage[slot].clone();
        }
        // Only the grid is charged here. If part of the price would come from the off-hand, the
        // probe frees fewer slots than the real payment.
        removeFrom(storage, coin, price);
        // 36 slots match a player's storage grid.
        Inventory probe = Bukkit.createInventory(null, 36);
        probe.setContents(storage);
        return probe.addItem(reward.clone()).isEmpty();
    }

    /** Removes up to {@code amount} coins from the array and returns how many were still missing. */
    private static int removeFrom(ItemStack[] storage, Material coin, int amount) {
        int remaining = amount;
        // Stops as soon as enough coins are removed. For example, 20 coins from stacks of 10 and
        // 64 clears the first stack and leaves 54 in the second.
        for (int slot = 0; slot < storage.length && remaining > 0; slot++) {
            ItemStack stack = storage[slot];
            if (stack == null || stack.getType() != coin) continue;
            int used = Math.min(remaining, stack.getAmount());
            remaining -= used;
            if (used == stack.getAmount()) storage[slot] = null;
            else stack.setAmount(stack.getAmount() - used);
        }
        return remaining;
    }
}
