// Part of the stand-in for Paper (not Paper itself): a thrown snowball; it lands on the next tick on what its shooter aimed at.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.ProjectileHitEvent;

public class Snowball extends Entity {
    private Entity shooter;
    private Entity target;

    public Snowball(Location location) {
        super(EntityType.SNOWBALL, location);
    }

    public Entity getShooter() {
        return shooter;
    }

    void aim(Entity shooter, Entity target) {
        this.shooter = shooter;
        this.target = target;
    }

    @Override
    public void tick() {
        remove();
        Bukkit.getServer().getPluginManager().callEvent(new ProjectileHitEvent(this, target));
    }
}
