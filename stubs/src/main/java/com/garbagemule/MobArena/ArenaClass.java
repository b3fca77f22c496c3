// Part of the stand-in for the MobArena plug-in (not MobArena itself): a class whose items and potion effects a player gets.
package com.garbagemule.MobArena;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class ArenaClass {
    private final List<ItemStack> items;
    private final List<PotionEffect> effects;

    public ArenaClass(List<ItemStack> items, List<PotionEffect> effects) {
        this.items = items;
        this.effects = effects;
    }

    public void grantItems(Player player) {
        for (ItemStack item : items) player.getInventory().addItem(item.clone());
    }

    public void grantPotionEffects(Player player) {
        effects.forEach(player::addPotionEffect);
    }
}
