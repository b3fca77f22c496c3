// Part of the stand-in for Paper (not Paper itself): where a piece is worn or held.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
