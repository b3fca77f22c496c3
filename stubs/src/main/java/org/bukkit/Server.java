// Part of the stand-in for Paper (not Paper itself): the server with its players, plug-ins, scheduler and one world.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream out;
    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private int joins;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        // Each new Server replaces the static one, whereas Bukkit.setServer throws once a server
        // is set.
        Bukkit.server = this;
    }

    public File getFolder() {
        return folder;
    }

    public void print(String line) {
        out.println(line);
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        // Case-sensitive map lookup here, unlike Bukkit's getPlayerExact, which ignores case.
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    /** A player connects and stands at a spot of its own. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(world, joins++ * 10, 64, 0));
        players.put(name, player);
        return player;
    }

    public void quit(Player player) {
        players.remove(player.getName());
    }

    /** One tick: the scheduled tasks, then the world. */
    public void tick() {
        scheduler.tick();
        world.tick();
        for (Player player : players.values()) player.tickEffects();
    }
}
