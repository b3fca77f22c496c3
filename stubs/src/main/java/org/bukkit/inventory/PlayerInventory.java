// Part of the stand-in for Paper (not Paper itself): 36 storage slots (hotbar 0-8), armour 36-39 (feet to head), off-hand 40.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private static final int STORAGE = 36;
    private static final int OFF_HAND = 40;
    private int held;

    public PlayerInventory(Player player) {
        super(player, 41, Component.text("Inventory"));
    }

    @Override
    protected int storageSize() {
        return STORAGE;
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, STORAGE);
    }

    public void setStorageContents(ItemStack[] stacks) {
        // A shorter array throws here, where Bukkit empties the slots it lacks.
        for (int slot = 0; slot < STORAGE; slot++) setItem(slot, stacks[slot]);
    }

    /** Armour slots run from feet (36) to head (39). */
    private int slotOf(EquipmentSlot slot) {
        return slot == EquipmentSlot.HAND ? held : slot == EquipmentSlot.OFF_HAND ? OFF_HAND : STORAGE + slot.ordinal() - 2;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return getItem(slotOf(slot));
    }

    public void setItem(EquipmentSlot slot, ItemStack stack) {
        setItem(slotOf(slot), stack);
    }

    public ItemStack getItemInOffHand() {
        return items[OFF_HAND] == null ? new ItemStack(Material.AIR) : items[OFF_HAND];
    }

    public void setItemInOffHand(ItemStack stack) {
        setItem(OFF_HAND, stack);
    }

    public ItemStack getItemInMainHand() {
        return items[held] == null ? new ItemStack(Material.AIR) : items[held];
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        // Any number is stored, where Bukkit throws for a slot outside 0 to 8.
        held = slot;
    }
}
