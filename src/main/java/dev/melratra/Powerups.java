package dev.melratra;

import com.garbagemule.MobArena.events.ArenaKillEvent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionType;

/**
 * Power-ups. A kill in the arena may drop a glowing orb; a player in the match
 * who walks over it gets its effect instead of the item.
 */
final class Powerups implements Listener {

    /**
     * These strings are stored on each orb and used in the config paths. Renaming one makes
     * existing orbs unknown.
     */
    static final String LANZANIEVES = "lanzanieves";
    static final String VIDA        = "vida";
    static final String BOOOM       = "booom";
    static final String VELOCIDAD   = "velocidad";

    /**
     * This order is the order pickType walks when choosing a type.
     */
    private static final List<String> TIPOS = List.of(
            LANZANIEVES, VIDA, BOOOM, VELOCIDAD);

    private final MelraTra plugin;
    private final NamespacedKey powerupKey;
    /** A random id per drop, so two orbs of the same kind never merge into one stack. */
    private final NamespacedKey uniqueKey;

    private final Lanzanieves lanzanieves;
    private final Booom booom;
    private final Velocidad velocidad;

    Powerups(MelraTra plugin) {
        this.plugin = plugin;
        this.powerupKey  = new NamespacedKey(plugin, "powerup");
        this.uniqueKey   = new NamespacedKey(plugin, "powerup-id");
        this.lanzanieves = new Lanzanieves(plugin);
        this.booom       = new Booom(plugin);
        this.velocidad   = new Velocidad(plugin);
    }

    Lanzanieves lanzanieves() { return lanzanieves; }
    Booom booom()             { return booom; }
    Velocidad velocidad()     { return velocidad; }

    // --- drop ----------------------------------------------------------------

    @EventHandler
    public void onArenaKill(ArenaKillEvent event) {
        // No orbs while a booom explosion is going on.
        if (booom.isExploding()) return;
        // The chance is a percentage. 2.5 drops on about one kill in forty, 100 or more drops on
        // every kill, and 0 or less never drops.
        double chance = plugin.getConfig().getDouble("powerups.probabilidad", 2.5);
        if (ThreadLocalRandom.current().nextDouble(100.0) >= chance) return;

        String type = pickType();
        if (type != null) drop(event.getVictim().getLocation(), type);
    }

    /** Weighted random pick among the enabled types; null when none is enabled. */
    private String pickType() {
        double total = 0.0;
        for (String type : TIPOS) total += weight(type);
        if (total <= 0.0) return null;

        // With weights 1, 1, 2 and 0, the total is 4. A roll of 2.5 falls through lanzanieves
        // (1.5) and vida (0.5) and lands on booom (-1.5). A weight of 0 can never be picked.
        double roll = ThreadLocalRandom.current().nextDouble(total);
        for (String type : TIPOS) {
            roll -= weight(type);
            if (roll < 0) return type;
        }
        return null;
    }

    private double weight(String type) {
        String path = "powerups." + type + ".";
        // A disabled type counts as weight 0 whatever its peso is.
        if (!plugin.getConfig().getBoolean(path + "activado", true)) return 0.0;
        return Math.max(0.0, plugin.getConfig().getDouble(path + "peso", 1.0));
    }

    private void drop(Location where, String type) {
        ItemStack item = orbItem(type);
        ItemMeta meta = item.getItemMeta();
        Component name = plugin.text("powerups." + type + ".nombre");
        meta.displayName(name);
        meta.setEnchantmentGlintOverride(true);
        meta.getPersistentDataContainer().set(powerupKey, PersistentDataType.STRING, type);
        meta.getPersistentDataContainer().set(uniqueKey, PersistentDataType.STRING,
                UUID.randomUUID().toString());
        item.setItemMeta(meta);

        Item dropped = where.getWorld().dropItemNaturally(where, item);
        // The name is also put on the dropped entity, so it shows above the orb on the ground.
        dropped.customName(name);
        dropped.setCustomNameVisible(true);
        dropped.setGlowing(true);
        where.getWorld().playSound(where, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.5f);

        // Remove the orb if nobody picks it up in time.
        long ticks = plugin.getConfig().getLong("powerups.segundos-en-suelo", 15) * 20L;
        // The orb may already be picked up or gone by then. The validity check avoids removing it
        // twice.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (dropped.isValid()) dropped.remove();
        }, ticks);
    }

    /**
     * Each type wears its own item: a healing potion for vida, TNT for booom,
     * golden boots for velocidad and a snowball for lanzanieves.
     */
    private static ItemStack orbItem(String type) {
        // Lanzanieves, and any other unknown type, falls through to the snowball.
        return switch (type) {
            case VIDA -> {
                ItemStack potion = new ItemStack(Material.POTION);
                PotionMeta meta = (PotionMeta) potion.getItemMeta();
                meta.setBasePotionType(PotionType.HEALING);
                potion.setItemMeta(meta);
                yield potion;
            }
            case BOOOM     -> new ItemStack(Material.TNT);
            case VELOCIDAD -> new ItemStack(Material.GOLDEN_BOOTS);
            default        -> new ItemStack(Material.SNOWBALL);
        };
    }

    // --- pickup --------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        ItemStack stack = event.getItem().getItemStack();
        ItemMeta meta = stack.getItemMeta();
        String type = meta == null ? null
                : meta.getPersistentDataContainer().get(powerupKey, PersistentDataType.STRING);
        // Items without the power-up key are left to normal pickup.
        if (type == null) return;

        // An orb never goes into an inventory; only its effect is applied.
        event.setCancelled(true);
        // The pickup is cancelled before these checks, so mobs, spectators and players outside a
        // match cannot collect an orb either.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.isPlaying(player)) return;

        // The orb is only consumed when the effect accepted it.
        if (activate(player, type)) event.getItem().remove();
    }

    /** False means the effect refused, and the orb stays where it is. */
    private boolean activate(Player player, String type) {
        return switch (type) {
            case LANZANIEVES -> lanzanieves.activate(player);
            case VIDA        -> { heal(player); yield true; }
            case BOOOM       -> { booom.launch(player); yield true; }
            case VELOCIDAD   -> { velocidad.activate(player); yield true; }
            // An unknown stored type counts as used, so such an orb is removed with no effect.
            default          -> true;
        };
    }

    private void heal(Player player) {
        // Full health, falling back to 20 when there is no max health attribute.
        AttributeInstance max = player.getAttribute(Attribute.MAX_HEALTH);
        player.setHealth(max == null ? 20.0 : max.getValue());
        player.getWorld().spawnParticle(Particle.HEART,
                player.getLocation().add(0, 2, 0), 8, 0.5, 0.3, 0.5);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 2.0f);
        player.sendMessage(plugin.text("mensajes.powerup-vida"));
    }

    void shutdown() {
        lanzanieves.endAll();
        velocidad.endAll();
    }
}
