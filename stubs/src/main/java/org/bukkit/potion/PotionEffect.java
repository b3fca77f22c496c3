// Part of the stand-in for Paper (not Paper itself): an effect with its ticks left and amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    /**
     * Takes a null type without complaint, unlike Bukkit, whose constructor throws on a null
     * effect type.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public PotionEffect lessOneTick() {
        return new PotionEffect(type, duration - 1, amplifier, ambient, particles, icon);
    }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + " (" + duration + " ticks)";
    }
}
