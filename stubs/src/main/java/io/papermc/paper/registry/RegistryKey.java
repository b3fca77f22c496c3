// Part of the stand-in for Paper (not Paper itself): names a registry and holds its values.
package io.papermc.paper.registry;

import java.util.Map;

import net.kyori.adventure.key.Key;

import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;

public final class RegistryKey<T> {
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>(Enchantment.ALL);

    final Registry<T> registry;

    private RegistryKey(Map<Key, T> values) {
        this.registry = values::get;
    }
}
