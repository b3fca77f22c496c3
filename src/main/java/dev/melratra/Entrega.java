package dev.melratra;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Where given gear goes: into an empty armor slot or, when there is none, the inventory or the ground. */
final class Entrega {

  private Entrega() {
  }

  /** Armor slot to store the piece in, or null when it is not armor or that slot is taken. */
  static EquipmentSlot emptyArmorSlotFor(Player player, ItemStack item) {
    // Only the four armor slots qualify. Any other slot, such as a hand, means the item is not
    // treated as armor.
    EquipmentSlot slot = item.getType().getEquipmentSlot();
    if (slot != EquipmentSlot.HEAD && slot != EquipmentSlot.CHEST
        && slot != EquipmentSlot.LEGS && slot != EquipmentSlot.FEET) {
      return null;
    }
    ItemStack equipped = player.getInventory().getItem(slot);
    if (equipped == null || equipped.getType().isAir()) {
      return slot;
    }
    return null;
  }

  /**
   * Gives the item, putting it into an empty armor slot first, then the inventory, then the
   * ground.
   */
  static void give(Player player, ItemStack item) {
    EquipmentSlot slot = emptyArmorSlotFor(player, item);
    if (slot != null) {
      player.getInventory().setItem(slot, item);
      return;
    }
    // addItem returns what did not fit; that rest is dropped at the player's feet so nothing is
    // lost.
    player.getInventory().addItem(item).values()
        .forEach(rest -> player.getWorld().dropItem(player.getLocation(), rest));
  }
}
