// Part of the stand-in for Paper (not Paper itself): lit TNT; at the end of its fuse ExplosionPrimeEvent fires and it is gone.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public class TNTPrimed extends Entity {
    private int fuse = 80;

    public TNTPrimed(Location location) {
        super(EntityType.TNT, location);
    }

    public void setFuseTicks(int ticks) {
        fuse = ticks;
    }

    public void setSource(Entity source) {
    }

    @Override
    public void tick() {
        if (--fuse > 0) return;
        remove();
        Bukkit.getServer().getPluginManager().callEvent(new ExplosionPrimeEvent(this));
    }
}
