// Part of the stand-in for Paper (not Paper itself): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
