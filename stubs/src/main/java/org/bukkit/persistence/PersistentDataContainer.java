// Part of the stand-in for Paper (not Paper itself): values stored on an item or entity by key.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values;

    public PersistentDataContainer() {
        values = new LinkedHashMap<>();
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        values = new LinkedHashMap<>(other.values);
    }

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        values.put(key, value);
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return type.type.isInstance(values.get(key));
    }

    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        // A stored value of another type gives null here, where Bukkit throws
        // IllegalArgumentException.
        return has(key, type) ? type.type.cast(values.get(key)) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer data && values.equals(data.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
