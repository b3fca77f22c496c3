// Part of the stand-in for Paper (not Paper itself): the enchantments the bundled files use, by key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.key.Key;

public final class Enchantment {
    public static final Map<Key, Enchantment> ALL = new LinkedHashMap<>();

    static {
        for (String name : new String[] {"sharpness", "smite", "knockback", "fire_aspect", "looting", "power",
            "punch", "flame", "infinity", "protection", "thorns", "feather_falling", "unbreaking", "mending"}) {
            ALL.put(Key.key(name), new Enchantment(name));
        }
    }

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
