// Part of the stand-in for Paper (not Paper itself): values found by their key.
package org.bukkit;

import net.kyori.adventure.key.Key;

public interface Registry<T> {
    T get(Key key);
}
