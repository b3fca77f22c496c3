// Part of the stand-in for Paper (not Paper itself): the one world, its entities and items on the ground.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.ItemStack;

public class World {
    private final List<Entity> entities = new ArrayList<>();

    public List<Entity> getEntities() {
        return entities;
    }

    public void add(Entity entity) {
        entities.add(entity);
    }

    /** Makes the entity, lets the consumer set it up, then puts it in the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setUp) {
        T entity;
        if (type == TNTPrimed.class) entity = type.cast(new TNTPrimed(location));
        else if (type == Snowball.class) entity = type.cast(new Snowball(location));
        else entity = type.cast(new LivingEntity(EntityType.ZOMBIE, location));
        if (setUp != null) setUp.accept(entity);
        add(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack stack) {
        Item item = new Item(location, stack);
        add(item);
        return item;
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        return dropItem(location, stack);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Fuses burn and launched snowballs land. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity.isValid()) entity.tick();
        }
    }
}
