// Part of the stand-in for Paper (not Paper itself): an item's name, lore, enchantments and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Boolean glint;
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();

    /** The meta that suits the material: PotionMeta for potions and tipped arrows, SkullMeta for player heads. */
    public static ItemMeta of(Material material) {
        if (material.name().endsWith("POTION") || material == Material.TIPPED_ARROW) return new PotionMeta();
        return material == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        displayName = name;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<? extends Component> lines) {
        lore = lines == null ? null : new ArrayList<>(lines);
    }

    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored and any level is stored, where Bukkit refuses a level
        // outside the enchantment's range unless told to ignore it; Bukkit also returns true when
        // only the level changes, while this gives false.
        return enchants.put(enchantment, level) == null;
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** What the subclasses add. */
    protected Object extra() {
        return null;
    }

    private List<Object> state() {
        return Arrays.asList(getClass(), displayName, lore, enchants, glint, unbreakable, data, extra());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta meta && state().equals(meta.state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = new PersistentDataContainer(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        if (displayName != null) text.append("'").append(Server.plain(displayName)).append("'");
        if (lore != null) lore.forEach(line -> text.append(" | ").append(Server.plain(line)));
        if (!enchants.isEmpty()) text.append(" ").append(enchants);
        if (extra() != null) text.append(" (").append(extra()).append(")");
        return text.toString().trim();
    }
}
