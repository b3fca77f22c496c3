// Part of the stand-in for Paper (not Paper itself): an open view, its top inventory above the player's own.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(Inventory top, Inventory bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    /** The inventory a raw slot lies in: the top one first. */
    public Inventory getInventory(int rawSlot) {
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** A raw slot as a slot of its inventory: below the top come the player's storage rows, then the hotbar. */
    public int convertSlot(int rawSlot) {
        if (rawSlot < top.getSize() || top == bottom) return rawSlot;
        int below = rawSlot - top.getSize();
        return below < 27 ? below + 9 : below - 27;
    }
}
