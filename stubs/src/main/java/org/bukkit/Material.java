// Part of the stand-in for Paper (not Paper itself): the materials the plug-in and its bundled files name.
package org.bukkit;

import java.util.Locale;

import org.bukkit.inventory.EquipmentSlot;

public enum Material {
    AIR, WATER, GOLD_NUGGET, GOLD_INGOT, IRON_INGOT, DIAMOND, EMERALD, BREAD, COOKED_BEEF, GOLDEN_APPLE,
    ENCHANTED_GOLDEN_APPLE, ENDER_PEARL, SNOWBALL, TNT, ARROW, SPECTRAL_ARROW, TIPPED_ARROW, POTION, SPLASH_POTION,
    LINGERING_POTION, WOODEN_SWORD, STONE_SWORD, IRON_SWORD, DIAMOND_SWORD, NETHERITE_SWORD, IRON_AXE, DIAMOND_AXE,
    DIAMOND_HOE, BOW, CROSSBOW, SHIELD, LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS,
    DIAMOND_BOOTS, GOLDEN_BOOTS, TOTEM_OF_UNDYING, PLAYER_HEAD, BARRIER, CHEST, ENDER_CHEST,
    PURPLE_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    public static Material matchMaterial(String name) {
        String plain = name.trim().toUpperCase(Locale.ROOT);
        if (plain.startsWith("MINECRAFT:")) plain = plain.substring("MINECRAFT:".length());
        try {
            return valueOf(plain.replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isItem() {
        return this != WATER;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public EquipmentSlot getEquipmentSlot() {
        if (name().endsWith("_HELMET")) return EquipmentSlot.HEAD;
        if (name().endsWith("_CHESTPLATE")) return EquipmentSlot.CHEST;
        if (name().endsWith("_LEGGINGS")) return EquipmentSlot.LEGS;
        if (name().endsWith("_BOOTS")) return EquipmentSlot.FEET;
        // PLAYER_HEAD falls through to HAND in this stub, while Bukkit gives HEAD for heads.
        return this == SHIELD ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
    }

    public int getMaxStackSize() {
        if (this == SNOWBALL || this == ENDER_PEARL) return 16;
        boolean single = getEquipmentSlot() != EquipmentSlot.HAND || name().matches(".*_(SWORD|AXE|HOE)|BOW|CROSSBOW")
            || name().endsWith("POTION") || this == TOTEM_OF_UNDYING;
        return single ? 1 : 64;
    }

    /** The name in words, such as "Iron Sword". */
    public String words() {
        // Bukkit's Material has no such method; DIAMOND_CHESTPLATE, for one, gives Diamond
        // Chestplate.
        StringBuilder words = new StringBuilder();
        for (String part : name().toLowerCase(Locale.ROOT).split("_")) {
            if (words.length() > 0) words.append(' ');
            words.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return words.toString();
    }
}
