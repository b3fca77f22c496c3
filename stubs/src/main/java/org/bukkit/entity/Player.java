// Part of the stand-in for Paper (not Paper itself): a connected player; what reaches it is printed.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender, InventoryHolder {
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<BossBar> bossBars = new ArrayList<>();
    private InventoryView view;
    private ItemStack cursor;
    private Entity aimedAt;
    private int food = 20;
    private float saturation = 5;
    private int fireTicks;
    private float fallDistance;
    private boolean online = true;

    public Player(String name, boolean op, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || Bukkit.getServer().getPluginManager().isDefault(permission);
    }

    @Override
    public void sendMessage(Component message) {
        say("", Server.plain(message));
    }

    public void sendActionBar(Component message) {
        say(" action bar", Server.plain(message));
    }

    private void say(String where, String text) {
        Bukkit.getServer().print("[" + name + where + "] " + text);
    }

    /**
     * Does nothing here, while Paper plays the sound to this player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    /**
     * Only being online counts here; in Paper a dead player is not valid either.
     */
    @Override
    public boolean isValid() {
        return online;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setFoodLevel(int food) {
        this.food = food;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        say(" boss bar shown", Server.plain(bar.name()));
    }

    public void hideBossBar(BossBar bar) {
        if (bossBars.remove(bar)) say(" boss bar hidden", Server.plain(bar.name()));
    }

    public List<BossBar> bossBars() {
        return bossBars;
    }

    /** The open view; with none open, the player's own inventory is on top. */
    public InventoryView getOpenInventory() {
        // With nothing open, Paper gives the player's own view, whose top is the crafting grid
        // rather than the player inventory.
        return view != null ? view : new InventoryView(inventory, inventory);
    }

    /**
     * No InventoryOpenEvent fires here, so opening can't be cancelled, unlike Paper.
     */
    public InventoryView openInventory(Inventory top) {
        if (view != null) closeInventory();
        view = new InventoryView(top, inventory);
        say(" opened", Server.plain(top.title()) + " (" + top.getSize() + " slots)");
        return view;
    }

    public void closeInventory() {
        if (view == null) return;
        InventoryView closing = view;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (view == closing) view = null;
        say(" closed", Server.plain(closing.getTopInventory().title()));
    }

    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(org.bukkit.Material.AIR) : cursor;
    }

    public void setItemOnCursor(ItemStack stack) {
        cursor = stack == null || stack.getType().isAir() ? null : stack;
    }

    public void aimAt(Entity entity) {
        aimedAt = entity;
    }

    /**
     * The velocity argument is ignored; a snowball lands on whatever aimAt last set.
     */
    public <T extends Entity> T launchProjectile(Class<T> type, Vector velocity) {
        return getWorld().spawn(getEyeLocation(), type, projectile -> {
            if (projectile instanceof Snowball snowball) snowball.aim(this, aimedAt);
        });
    }

    @Override
    public String toString() {
        return name + " #" + getEntityId() + " at " + getLocation() + String.format(java.util.Locale.ROOT,
            ", health %.1f, food %d, saturation %.1f, fire %d, fall %.1f", getHealth(), food, saturation, fireTicks, fallDistance);
    }
}
