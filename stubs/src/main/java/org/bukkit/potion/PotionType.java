// Part of the stand-in for Paper (not Paper itself): base potion types.
package org.bukkit.potion;

public enum PotionType {
    WATER, HEALING, STRONG_HEALING, REGENERATION, STRENGTH, SWIFTNESS, FIRE_RESISTANCE, NIGHT_VISION, INVISIBILITY,
    LEAPING, POISON, SLOWNESS
}
