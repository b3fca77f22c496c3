package dev.melratra;

import org.bukkit.inventory.InventoryHolder;

/** Menu that handles clicks on its own slots. */
interface MenuClickable extends InventoryHolder {

  /**
   * Receives the slot that was clicked in this holder's inventory.
   */
  void handleClick(int slot);
}
