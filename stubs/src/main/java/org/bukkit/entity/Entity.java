// Part of the stand-in for Paper (not Paper itself): anything in the world, with an id the console names it by.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Location location;
    private boolean removed;
    private Component customName;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public boolean isValid() {
        return !removed && getWorld().getEntities().contains(this);
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        getWorld().getEntities().remove(this);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void customName(Component name) {
        customName = name;
    }

    /**
     * This setter and the next two ignore their argument here, while Paper shows the name, makes
     * the entity glow and sets its motion.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public void setGlowing(boolean glowing) {
    }

    public void setVelocity(Vector velocity) {
    }

    /** What the entity does in one tick of the world. */
    public void tick() {
    }

    @Override
    public String toString() {
        return "#" + id + " " + type + (customName == null ? "" : " '" + org.bukkit.Server.plain(customName) + "'")
            + " at " + location;
    }
}
