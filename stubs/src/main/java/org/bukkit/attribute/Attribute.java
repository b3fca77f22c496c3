// Part of the stand-in for Paper (not Paper itself): the attributes the plug-in reads.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH, MOVEMENT_SPEED
}
