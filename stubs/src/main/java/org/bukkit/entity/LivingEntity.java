// Part of the stand-in for Paper (not Paper itself): an entity with health, attributes and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private boolean dead;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(type == EntityType.PLAYER ? 0.1 : 0.23));
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getHealth() {
        return health;
    }

    /** Health at 0 kills. */
    public void setHealth(double value) {
        // Out-of-range values are clamped here, unlike Bukkit, which throws
        // IllegalArgumentException for health below 0 or above the maximum.
        health = Math.max(0, Math.min(value, getAttribute(Attribute.MAX_HEALTH).getValue()));
        if (health == 0 && !dead) die(null);
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    /** Fires EntityDamageEvent, then lowers health; at 0 the entity dies. */
    public void damage(double amount, Entity source) {
        if (dead) return;
        EntityDamageEvent event = new EntityDamageEvent(this, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, health - event.getFinalDamage());
        if (health == 0) die(source);
    }

    private void die(Entity killer) {
        dead = true;
        if (!(this instanceof Player)) remove();
        Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this, killer));
    }

    @Override
    public boolean isDead() {
        return dead || super.isDead();
    }

    /**
     * Ignored here, while Paper sets how long the entity is immune to damage.
     */
    public void setNoDamageTicks(int ticks) {
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** Potion effects count down and end. */
    public void tickEffects() {
        effects.replaceAll((type, effect) -> effect.lessOneTick());
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    @Override
    public void tick() {
        tickEffects();
    }

    @Override
    public String toString() {
        return super.toString() + String.format(java.util.Locale.ROOT, ", health %.1f, speed %.4f", health,
            getAttribute(Attribute.MOVEMENT_SPEED).getValue());
    }
}
