package dev.melratra;

import com.garbagemule.MobArena.framework.Arena;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitTask;

/**
 * A partir de cierta oleada los mobs de los tipos configurados se vuelven más rápidos:
 * un % extra cada X oleadas. Se resuelve con una comprobación periódica sobre los monstruos
 * vivos; la clave del modificador transitorio evita que se aplique dos veces.
 */
final class ZombiesRapidos {

    private static final long CHECK_TICKS = 10L; // medio segundo

    private final MelraTra plugin;
    private final NamespacedKey modifierKey;
    private BukkitTask task;

    ZombiesRapidos(MelraTra plugin) {
        this.plugin = plugin;
        this.modifierKey = new NamespacedKey(plugin, "velocidad-oleada");
    }

    void start() {
        // The first check runs after 10 ticks, then every 10 ticks.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this::check, CHECK_TICKS, CHECK_TICKS);
    }

    void stop() {
        // task is null if start() was never called.
        if (task != null) {
            task.cancel();
        }
    }

    /** Acelera a los mobs elegibles de cada arena corriendo según su oleada actual. */
    private void check() {
        // The config is read on every check, so changes take effect without restarting the task.
        if (!plugin.getConfig().getBoolean("zombies-rapidos.activado", true)) {
            return;
        }
        // The minimum of 1 keeps the division below from dividing by zero.
        int cada = Math.max(1, plugin.getConfig().getInt("zombies-rapidos.cada-oleadas", 5));
        double porcentaje = plugin.getConfig().getDouble("zombies-rapidos.porcentaje", 5.0);
        Set<EntityType> tipos = configuredTypes();

        for (Arena arena : plugin.mobArena().getArenaMaster().getArenas()) {
            if (!arena.isRunning()) {
                continue;
            }
            // One tier per full block of waves. With wave 12, cada-oleadas 5 and porcentaje 5,
            // that is 2 tiers and a bonus of 0.10 (+10%).
            int tramos = arena.getWaveManager().getWaveNumber() / cada;
            if (tramos <= 0) {
                continue;
            }
            // + porcentaje% por tramo de oleadas, sobre la velocidad base del mob.
            double bonus = tramos * porcentaje / 100.0;
            for (LivingEntity monster : arena.getMonsterManager().getMonsters()) {
                if (tipos.contains(monster.getType()) && monster.isValid()) {
                    speedUp(monster, bonus);
                }
            }
        }
    }

    private void speedUp(LivingEntity entity, double bonus) {
        AttributeInstance speed = entity.getAttribute(Attribute.MOVEMENT_SPEED);
        // A mob keeps the bonus it got first. Later tiers only raise the bonus for mobs that don't
        // have the modifier yet.
        if (speed == null || speed.getModifier(modifierKey) != null) {
            return; // ya acelerado (o sin atributo): un solo modificador por mob
        }
        // ADD_SCALAR adds bonus times the base speed. A transient modifier is not saved with the
        // entity.
        speed.addTransientModifier(new AttributeModifier(
                modifierKey, bonus, AttributeModifier.Operation.ADD_SCALAR));
    }

    private Set<EntityType> configuredTypes() {
        Set<EntityType> result = new HashSet<>();
        for (String name : plugin.getConfig().getStringList("zombies-rapidos.tipos")) {
            try {
                // Unknown type names are skipped. An empty list speeds up no mob.
                result.add(EntityType.valueOf(name.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException ignored) {
                // tipo inexistente: se ignora
            }
        }
        return result;
    }
}
