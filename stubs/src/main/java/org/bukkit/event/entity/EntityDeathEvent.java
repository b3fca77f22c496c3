// Part of the stand-in for Paper (not Paper itself): a living entity died; the killer is the source of the last hit, or null.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityDeathEvent extends Event {
    private final LivingEntity entity;
    private final Entity killer;

    public EntityDeathEvent(LivingEntity entity, Entity killer) {
        this.entity = entity;
        this.killer = killer;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public Entity getKiller() {
        return killer;
    }
}
