/*
 * Revives a spectating or dead player inside an arena by editing the arena's private player sets
 * through reflection, then resets the player and hands back their class kit. bringBack fetches the
 * four sets with playerSet, moves the player from the spectator and dead sets into the fighting
 * set, and clears the dead flag. It then calls restore before granting the class items and
 * effects, and teleports the player to the given spawn. A reflection failure or a field holding
 * the wrong type is logged and returned as false.
 */
package dev.melratra;

import com.garbagemule.MobArena.ArenaClass;
import com.garbagemule.MobArena.ArenaPlayer;
import com.garbagemule.MobArena.framework.Arena;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

/**
 * Mecánica que usa el interior de MobArena (por reflexión) porque no hay otra forma.
 * Los accesos están contenidos en esta clase.
 **/
final class ArenaInternals {

    private ArenaInternals() {
    }

    /** Devuelve al jugador a su espawn dentro de la arena. */
    static boolean bringBack(MelraTra plugin, Arena arena, Player player, Location spawn) {
        try {
            // All four sets are looked up before any is changed, so a missing field aborts the
            // revive before the player's membership is touched.
            Set<Player> arenaPlayers = playerSet(arena, "arenaPlayers");
            Set<Player> specPlayers = playerSet(arena, "specPlayers");
            Set<Player> deadPlayers = playerSet(arena, "deadPlayers");
            Set<Player> movingPlayers = playerSet(arena, "movingPlayers");

            specPlayers.remove(player);
            deadPlayers.remove(player);
            arenaPlayers.add(player);

            // getArenaPlayer may return null; the dead flag and class kit are then skipped, but
            // the set changes and the teleport still happen.
            ArenaPlayer arenaPlayer = arena.getArenaPlayer(player);
            if (arenaPlayer != null)
                arenaPlayer.setDead(false);

            // Limpiamos la vida y los efectos del espectador antes
            // de regalarle la clase.
            restore(player);

            ArenaClass arenaClass = arenaPlayer == null ? null : arenaPlayer.getArenaClass();
            if (arenaClass != null) {
                arenaClass.grantItems(player);
                arenaClass.grantPotionEffects(player);
            }

            // The player is listed in movingPlayers only for the duration of the teleport call,
            // and the finally block takes them out again even if teleport throws.
            movingPlayers.add(player);
            try {
                player.teleport(spawn);
            } finally {
                movingPlayers.remove(player);
            }

            return true;
        } catch (ReflectiveOperationException | ClassCastException error) {
            plugin.getLogger().log(Level.SEVERE,
                "Could not revive " + player.getName() + " (is MobArena a version other than 0.109?)",
                error);
            return false;
        }
    }

    /**
     * Must run before grantItems and grantPotionEffects, or it would wipe the kit just given; it
     * falls back to 20 health when the player has no max health attribute.
     */
    private static void restore(Player player) {
        player.getInventory().clear();

        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }

        AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
        player.setHealth(maxHealth == null ? 20 : maxHealth.getValue());
        player.setFoodLevel(20);
        player.setSaturation(5);
        player.setFireTicks(0);
        player.setFallDistance(0);
    }

    /**
     * getDeclaredField only sees fields declared on one exact class, so the search starts at the
     * arena's runtime class and climbs superclasses until the field is found or the superclass is
     * null. The returned set is the arena's own live object, so changes to it go straight into the
     * arena.
     */
    private static Set<Player> playerSet(Arena arena, String fieldName) throws ReflectiveOperationException {
        Class<?> type = arena.getClass();

        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);

                @SuppressWarnings("unchecked")
                Set<Player> players = (Set<Player>) field.get(arena);
                return players;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }

        throw new NoSuchFieldException(fieldName);
    }
}
