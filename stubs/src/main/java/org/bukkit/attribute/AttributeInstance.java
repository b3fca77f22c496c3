// Part of the stand-in for Paper (not Paper itself): an attribute's base and its modifiers.
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class AttributeInstance {
    private final double base;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    /** The base plus every ADD_NUMBER, times one plus the sum of the ADD_SCALAR amounts. */
    public double getValue() {
        double value = base;
        double scale = 1;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_NUMBER) value += modifier.amount();
            else scale += modifier.amount();
        }
        return value * scale;
    }

    public AttributeModifier getModifier(NamespacedKey key) {
        return modifiers.get(key);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.key(), modifier);
    }
}
