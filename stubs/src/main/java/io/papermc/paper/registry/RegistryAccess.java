// Part of the stand-in for Paper (not Paper itself): reaches the registries.
package io.papermc.paper.registry;

import org.bukkit.Registry;

public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();

    public static RegistryAccess registryAccess() {
        return INSTANCE;
    }

    public <T> Registry<T> getRegistry(RegistryKey<T> key) {
        return key.registry;
    }
}
