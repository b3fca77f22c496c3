// Part of the stand-in for Paper (not Paper itself): an item lying on the ground.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(EntityType.ITEM, location);
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + stack;
    }
}
