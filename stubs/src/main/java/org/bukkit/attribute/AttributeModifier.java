// Part of the stand-in for Paper (not Paper itself): a change to an attribute, found by its key.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public record AttributeModifier(NamespacedKey key, double amount, Operation operation) {

    public enum Operation {
        ADD_NUMBER, ADD_SCALAR
    }
}
