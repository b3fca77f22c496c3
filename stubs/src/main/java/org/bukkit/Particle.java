// Part of the stand-in for Paper (not Paper itself): the particles the plug-in shows.
package org.bukkit;

public enum Particle {
    EXPLOSION, EXPLOSION_EMITTER, HEART
}
