// Part of the stand-in for Paper (not Paper itself): a projectile landed, on an entity or on none.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {
    private final Entity projectile;
    private final Entity hit;

    public ProjectileHitEvent(Entity projectile, Entity hit) {
        this.projectile = projectile;
        this.hit = hit;
    }

    public Entity getEntity() {
        return projectile;
    }

    public Entity getHitEntity() {
        return hit;
    }
}
