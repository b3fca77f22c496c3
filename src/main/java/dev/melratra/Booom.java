/*
 * Booom power-up: throws a primed TNT from the player's eyes, then cancels the real blast and
 * kills the arena's monsters instead. launch tags the TNT with a persistent key and records the
 * arena and the thrower in launched, keyed by the TNT's UUID. onExplode recognises the tag, takes
 * that record out, and plays the explosion effects. If the arena is still running, it runs
 * killWave. The exploding flag is true only while killWave is damaging monsters, and other code
 * reads it through isExploding.
 */
package dev.melratra;

import com.garbagemule.MobArena.MonsterManager;
import com.garbagemule.MobArena.framework.Arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Vector;

final class Booom implements Listener {

    /**
     * Stores the thrower's UUID rather than the Player, so the thrower is looked up again when the
     * TNT goes off.
     */
    private record Launch(Arena arena, UUID thrower) {
    }

    private final MelraTra plugin;
    private final NamespacedKey tntKey;
    /**
     * Each entry is removed when its TNT primes its explosion.
     */
    private final Map<UUID, Launch> launched = new HashMap<>();
    private boolean exploding;

    Booom(MelraTra plugin) {
        this.plugin = plugin;
        this.tntKey = new NamespacedKey(plugin, "booom");
    }

    /** Verdadero mientras la explosión esta en ciclo y reventando mobs. */
    boolean isExploding() {
        return exploding;
    }

    //Lanzamiento

    void launch(Player player) {
        Arena arena = plugin.mobArena().getArenaMaster().getArenaWithPlayer(player);
        if (arena == null) return;

        // The fuse is read in seconds and turned into ticks. For example, 2.0 becomes 40 ticks,
        // while 0.01 becomes 0.2 and is raised to 1 by max before the cast.
        int fuse = (int) Math.max(1, plugin.getConfig().getDouble("powerups.booom.mecha", 2.0) * 20);

        Location eye = player.getEyeLocation();
        // The consumer configures the TNT before it is added to the world, so it never exists
        // without its tag, fuse and source.
        TNTPrimed tnt = eye.getWorld().spawn(eye, TNTPrimed.class, entity -> {
            entity.setFuseTicks(fuse);
            entity.setSource(player);
            //Hacia donde mira el jugador, ligeramente hacia arriba
            entity.setVelocity(eye.getDirection().multiply(0.9).add(new Vector(0, 0.25, 0)));
            entity.getPersistentDataContainer().set(tntKey, PersistentDataType.BYTE, (byte) 1);
        });

        launched.put(tnt.getUniqueId(), new Launch(arena, player.getUniqueId()));
        player.playSound(player.getLocation(), Sound.ENTITY_TNT_PRIMED, 1f, 1f);
        player.sendMessage(plugin.text("mensajes.powerup-booom"));
    }

    //Explosión y oleada de muertes
    // Se cancela la explosión real: solo efectos y muerte de los mobs de la arena.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onExplode(ExplosionPrimeEvent event) {
        // Only tagged TNT is handled; other explosions pass untouched. LOWEST priority makes this
        // cancellation happen before other handlers see the event.
        if (!event.getEntity().getPersistentDataContainer().has(tntKey, PersistentDataType.BYTE)) return;

        event.setCancelled(true);
        Launch launch = launched.remove(event.getEntity().getUniqueId());

        Location where = event.getEntity().getLocation();
        where.getWorld().spawnParticle(Particle.EXPLOSION_EMITTER, where, 3, 1, 1, 1);
        where.getWorld().playSound(where, Sound.ENTITY_GENERIC_EXPLODE, 4f, 0.8f);

        // A tagged TNT with no record, or one whose arena has stopped, still shows the effects but
        // kills nothing.
        if (launch == null || !launch.arena().isRunning()) return;

        killWave(launch);
    }

    private void killWave(Launch launch) {
        Arena arena = launch.arena();
        Player thrower = plugin.getServer().getPlayer(launch.thrower());
        //Solo se atribuyen las muertes si el jugador sigue en la arena.
        Player attributed = thrower != null && arena.inArena(thrower) ? thrower : null;

        // Bosses are spared unless the config sets this to true.
        boolean killBosses = plugin.getConfig().getBoolean("powerups.booom.matar-jefes", false);
        MonsterManager spawns = arena.getMonsterManager();
        // The loop runs over a copy, so the arena's monster collection changing while monsters die
        // cannot disturb it.
        List<LivingEntity> targets = new ArrayList<>(spawns.getMonsters());

        //Marcamos que la explosión está en curso
        exploding = true;
        int killed = 0;
        // The finally block resets exploding even if a damage call throws.
        try {
            for (LivingEntity monster : targets) {
                // Monsters already dead or removed are skipped and not counted.
                if (!monster.isValid() || monster.isDead()) continue;
                if (!killBosses && spawns.getBossMonsters().contains(monster)) continue;

                monster.getWorld().spawnParticle(Particle.EXPLOSION, monster.getLocation().add(0, 1, 0), 1);
                //Quitamos los i-frames solo al bicho que vamos a matar.
                monster.setNoDamageTicks(0);
                // 1,000,000 damage exceeds any normal health. Passing the thrower makes them the
                // damager, so the kill is credited to them.
                if (attributed != null) monster.damage(1_000_000, attributed);
                else monster.damage(1_000_000);
                //Por si hay algún evento que cancele la muerte.
                if (!monster.isDead()) monster.setHealth(0);
                // killed counts every monster that was hit in this loop, whatever cancelled or
                // allowed its death.
                killed++;
            }
        } finally {
            exploding = false;
        }

        // "?" stands in the message when the thrower is no longer online.
        String culpable = thrower != null ? thrower.getName() : "?";
        for (Player player : arena.getPlayersInArena()) {
            player.sendMessage(plugin.text("mensajes.powerup-booom-explosion", Map.of(
                "player", culpable,
                "count", String.valueOf(killed))));
        }
    }
}
