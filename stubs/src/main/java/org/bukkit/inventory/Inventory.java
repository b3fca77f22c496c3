// Part of the stand-in for Paper (not Paper itself): slots of items; a stored stack is a copy of the one given.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final InventoryHolder holder;
    private final Component title;
    protected final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder(boolean useSnapshot) {
        return holder;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null || stack.getType().isAir() ? null : stack.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void setContents(ItemStack[] stacks) {
        for (int slot = 0; slot < items.length; slot++) setItem(slot, slot < stacks.length ? stacks[slot] : null);
    }

    public void clear() {
        setContents(new ItemStack[0]);
    }

    /** The slots that addItem fills. */
    protected int storageSize() {
        return items.length;
    }

    /**
     * Stacks onto similar stacks up to the stack size, then into empty slots; returns what did not fit by the
     * index of the stack given.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int amount = stack.getAmount();
            int max = stack.getType().getMaxStackSize();
            for (int pass = 0; pass < 2 && amount > 0; pass++) {
                for (int slot = 0; slot < storageSize() && amount > 0; slot++) {
                    ItemStack there = items[slot];
                    if (pass == 0 ? there == null || !there.isSimilar(stack) : there != null) continue;
                    if (there == null) {
                        there = items[slot] = stack.clone();
                        there.setAmount(0);
                    }
                    int moved = Math.max(0, Math.min(amount, max - there.getAmount()));
                    there.setAmount(there.getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }
}
