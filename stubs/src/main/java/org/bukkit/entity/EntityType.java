// Part of the stand-in for Paper (not Paper itself): kinds of entity.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ZOMBIE, HUSK, DROWNED, ZOMBIE_VILLAGER, SKELETON, SPIDER, CREEPER, BLAZE, WITCH, ITEM, TNT, SNOWBALL
}
