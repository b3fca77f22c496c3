/*
 * Runs the snowball launcher power-up. activate puts a tagged weapon in the player's inventory,
 * opens an Active entry with a countdown boss bar, and starts a once-per-second timer that counts
 * down. Right-clicks with the weapon fire tagged snowballs at a set rate, and onHit damages a
 * struck entity only if it is a monster or boss of the shooter's arena. end is the one cleanup
 * path: it cancels the timer, hides the bar and strips the weapons. It runs on timeout, on arena
 * death, on leaving the arena and on quitting, and endAll runs it for everyone.
 */
package dev.melratra;

import com.garbagemule.MobArena.MonsterManager;
import com.garbagemule.MobArena.events.ArenaPlayerDeathEvent;
import com.garbagemule.MobArena.events.ArenaPlayerLeaveEvent;
import com.garbagemule.MobArena.framework.Arena;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitTask;

/**
 * The snowball launcher: while the effect lasts the player holds a tagged
 * weapon. Right-clicking fires snowballs tagged through the PDC; their hits
 * damage only the monsters of the shooter's arena. The weapon cannot be
 * dropped and is removed when the effect ends, the player dies or leaves the
 * arena, or quits.
 */
final class Lanzanieves implements Listener {

  private static final String CONFIG = "powerups.lanzanieves.";

  private final MelraTra plugin;
  private final NamespacedKey weaponKey;

  /**
   * lastShot is a wall-clock time in milliseconds used for the fire-rate check; timer is the
   * per-second countdown task.
   */
  private static final class Active {
    int secondsLeft;
    long lastShot;
    BossBar bar;
    BukkitTask timer;
  }

  /**
   * An entry exists exactly while a player's effect runs; the timer, the shot handler and end all
   * look the player up here.
   */
  private final Map<UUID, Active> active = new HashMap<>();

  Lanzanieves(MelraTra plugin) {
    this.plugin = plugin;
    weaponKey = new NamespacedKey(plugin, "lanzanieves");
  }

  private int duration() {
    // At least one second, which also keeps updateBar from dividing by zero.
    return Math.max(1, plugin.getConfig().getInt(CONFIG + "duracion", 30));
  }

  /** Activates the effect; if it is already active it is extended. */
  boolean activate(Player player) {
    Active state = active.get(player.getUniqueId());
    if (state != null) {
      // Extending resets the countdown to the full duration instead of adding to it, and no second
      // weapon is given.
      state.secondsLeft = duration();
      player.sendMessage(plugin.text("mensajes.lanzanieves-ampliado",
          Map.of("seconds", String.valueOf(duration()))));
      player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.6f);
      updateBar(state);
      return true;
    }

    // addItem returns whatever did not fit; a non-empty result means there was no room, so nothing
    // is started and false is returned.
    if (!player.getInventory().addItem(createWeapon()).isEmpty()) {
      player.sendActionBar(plugin.text("mensajes.powerup-sin-espacio"));
      return false;
    }

    state = new Active();
    state.secondsLeft = duration();
    state.bar = BossBar.bossBar(plugin.text("gui.lanzanieves-barra"), 1f,
        BossBar.Color.BLUE, BossBar.Overlay.PROGRESS);
    updateBar(state);
    player.showBossBar(state.bar);
    // The first run comes 20 ticks after activation, and each run takes one second off.
    state.timer = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> tick(player), 20L, 20L);
    active.put(player.getUniqueId(), state);

    player.sendMessage(plugin.text("mensajes.lanzanieves-activado",
        Map.of("seconds", String.valueOf(duration()))));
    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.6f);
    return true;
  }

  private ItemStack createWeapon() {
    String name = plugin.getConfig().getString(CONFIG + "material-arma", "DIAMOND_HOE");
    Material material = Material.matchMaterial(name);
    ItemStack item = new ItemStack(material == null ? Material.DIAMOND_HOE : material);
    ItemMeta meta = item.getItemMeta();
    meta.displayName(plugin.text("gui.lanzanieves-arma"));
    meta.lore(plugin.textList("gui.lanzanieves-arma-lore", Map.of()));
    meta.setEnchantmentGlintOverride(true);
    meta.setUnbreakable(true);
    // The byte value is never read; isWeapon only checks that the key is present.
    meta.getPersistentDataContainer().set(weaponKey, PersistentDataType.BYTE, (byte) 1);
    item.setItemMeta(meta);
    return item;
  }

  private boolean isWeapon(ItemStack item) {
    return item != null && item.hasItemMeta()
        && item.getItemMeta().getPersistentDataContainer().has(weaponKey, PersistentDataType.BYTE);
  }

  private void tick(Player player) {
    Active state = active.get(player.getUniqueId());
    if (state == null) {
      return;
    }
    state.secondsLeft--;
    // The effect also ends early once the player is offline or no longer playing.
    if (state.secondsLeft <= 0 || !player.isOnline() || !plugin.isPlaying(player)) {
      end(player, true);
      return;
    }
    updateBar(state);
  }

  private void updateBar(Active state) {
    state.bar.name(plugin.text("gui.lanzanieves-barra",
        Map.of("seconds", String.valueOf(state.secondsLeft))));
    // Clamped because the configured duration may change while an effect runs; for example, 15
    // seconds left of 30 gives 0.5.
    state.bar.progress(Math.max(0f, Math.min(1f, (float) state.secondsLeft / duration())));
  }

  private void end(Player player, boolean notify) {
    // The entry is removed first, so any further end call for the same player returns at the null
    // check.
    Active state = active.remove(player.getUniqueId());
    if (state == null) {
      return;
    }
    state.timer.cancel();
    player.hideBossBar(state.bar);
    removeWeapons(player);
    if (notify && player.isOnline()) {
      player.sendMessage(plugin.text("mensajes.lanzanieves-fin"));
      player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.6f, 1.2f);
    }
  }

  void endAll() {
    // Keys are copied because end removes entries while the loop runs.
    for (UUID uuid : new ArrayList<>(active.keySet())) {
      Player player = plugin.getServer().getPlayer(uuid);
      if (player != null) {
        end(player, false);
      } else {
        // For an offline player only the timer is cancelled; the bar and weapon are not touched.
        active.remove(uuid).timer.cancel();
      }
    }
  }

  /** Removes every tagged weapon from the inventory and the cursor. */
  private void removeWeapons(Player player) {
    PlayerInventory inventory = player.getInventory();
    ItemStack[] contents = inventory.getContents();
    // Index i of getContents is used as the slot number for setItem.
    for (int i = 0; i < contents.length; i++) {
      if (isWeapon(contents[i])) {
        inventory.setItem(i, null);
      }
    }
    if (isWeapon(player.getItemOnCursor())) {
      player.setItemOnCursor(null);
    }
  }

  @EventHandler(priority = EventPriority.HIGH)
  public void onShoot(PlayerInteractEvent event) {
    // Interact events can fire once per hand; filtering to the main hand stops one click from
    // counting twice.
    if (event.getHand() != EquipmentSlot.HAND) {
      return;
    }
    ItemStack item = event.getItem();
    if (!isWeapon(item)) {
      return;
    }
    Action action = event.getAction();
    if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
      return;
    }
    // Cancelling keeps the weapon's normal right-click use from happening.
    event.setCancelled(true);

    Player player = event.getPlayer();
    Active state = active.get(player.getUniqueId());
    if (state == null) {
      // Weapon without effect (should not happen): it must not linger around.
      removeWeapons(player);
      return;
    }

    long now = System.currentTimeMillis();
    // Ticks are turned into milliseconds at 50 ms each; the default 4 ticks gives at most one shot
    // per 200 ms.
    long cooldownMs = plugin.getConfig().getLong(CONFIG + "cadencia-ticks", 4L) * 50L;
    if (now - state.lastShot < cooldownMs) {
      return;
    }
    state.lastShot = now;

    double speed = plugin.getConfig().getDouble(CONFIG + "velocidad", 1.8);
    Snowball snowball = player.launchProjectile(Snowball.class,
        player.getLocation().getDirection().multiply(speed));
    // This tag is how onHit tells launcher snowballs from ordinary ones.
    snowball.getPersistentDataContainer().set(weaponKey, PersistentDataType.BYTE, (byte) 1);
    player.playSound(player.getLocation(), Sound.ENTITY_SNOWBALL_THROW, 0.5f, 1.4f);
  }

  @EventHandler
  public void onHit(ProjectileHitEvent event) {
    if (!(event.getEntity() instanceof Snowball snowball)) {
      return;
    }
    if (!snowball.getPersistentDataContainer().has(weaponKey, PersistentDataType.BYTE)) {
      return;
    }
    if (!(snowball.getShooter() instanceof Player shooter)) {
      return;
    }
    // A hit on a block has no hit entity, so it ends here.
    if (!(event.getHitEntity() instanceof LivingEntity target)) {
      return;
    }
    // Only monsters of the shooter's arena take damage.
    Arena arena = plugin.mobArena().getArenaMaster().getArenaWithPlayer(shooter);
    if (arena == null) {
      return;
    }
    MonsterManager manager = arena.getMonsterManager();
    if (!manager.getMonsters().contains(target) && !manager.getBossMonsters().contains(target)) {
      return;
    }
    // Clear the invulnerability frames so rapid hits all register.
    target.setNoDamageTicks(0);
    target.damage(plugin.getConfig().getDouble(CONFIG + "danio", 5.0), shooter);
  }

  /**
   * Drops already cancelled by another handler are skipped.
   */
  @EventHandler(ignoreCancelled = true)
  public void onDrop(PlayerDropItemEvent event) {
    if (isWeapon(event.getItemDrop().getItemStack())) {
      event.setCancelled(true);
    }
  }

  /**
   * MONITOR priority runs this after other listeners have reacted to the death.
   */
  @EventHandler(priority = EventPriority.MONITOR)
  public void onArenaDeath(ArenaPlayerDeathEvent event) {
    end(event.getPlayer(), false);
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onArenaLeave(ArenaPlayerLeaveEvent event) {
    end(event.getPlayer(), false);
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    end(event.getPlayer(), false);
  }
}
