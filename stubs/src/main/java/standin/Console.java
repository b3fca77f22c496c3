// Part of the stand-in for Paper and MobArena (not either of them): the server's console, one line at a time.
package standin;

import com.garbagemule.MobArena.MobArena;
import com.garbagemule.MobArena.framework.Arena;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    private final Server server;
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "console";
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            server.print("[console] " + Server.plain(message));
        }
    };

    public Console(File folder, PrintStream out) {
        server = new Server(folder, out);
    }

    public Server server() {
        return server;
    }

    /** Starts the server: MobArena's stand-in first, then each plug-in jar, then enables them. */
    public void start(List<File> jars) throws Exception {
        server.getPluginManager().add(JavaPlugin.create("MobArena", null, List.of("ma"), MobArena::new));
        for (File jar : jars) server.getPluginManager().load(jar);
        server.getPluginManager().enableAll();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("."), System.out);
        console.start(Arrays.stream(args).map(File::new).toList());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && console.run(line); line = in.readLine()) {
            System.out.flush();
        }
        console.stop();
    }

    public void stop() {
        server.getPluginManager().disableAll();
    }

    /** Runs one console line; false after stop. */
    public boolean run(String line) {
        server.print("> " + line);
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "", "#" -> { }
                case "stop" -> {
                    return false;
                }
                case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
                case "quit" -> quit(player(words[1]));
                case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                case "give" -> give(player(words[1]), Material.matchMaterial(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                case "hold" -> player(words[1]).getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
                case "use" -> use(player(words[1]), words.length > 2 ? entity(words[2]) : null);
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
                case "drag" -> drag(player(words[1]), Integer.parseInt(words[2]));
                case "close" -> player(words[1]).closeInventory();
                case "drop" -> drop(player(words[1]));
                case "pickup" -> pickup(player(words[1]));
                case "hit" -> ((LivingEntity) entity(words[2])).damage(Double.parseDouble(words[3]), player(words[1]));
                case "arena" -> arena(words);
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tick();
                }
                case "look" -> {
                    if (words.length > 1) look(player(words[1]));
                    else server.getWorld().getEntities().forEach(entity -> server.print("  " + entity));
                }
                default -> command(console, words);
            }
        } catch (RuntimeException e) {
            server.print("[Server] could not run '" + line + "': " + e);
        }
        return true;
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private Entity entity(String id) {
        List<Entity> all = new ArrayList<>(server.getWorld().getEntities());
        all.addAll(server.getOnlinePlayers());
        for (Entity entity : all) {
            if (String.valueOf(entity.getEntityId()).equals(id)) return entity;
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void command(CommandSender sender, String[] words) {
        // Plug-ins are asked in loading order, and the first with an executor for the name wins;
        // Bukkit's command map also matches aliases and a plugin:name prefix.
        for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null && command.getExecutor() != null) {
                // The executor's return value is ignored, where Bukkit sends the command's usage
                // text when it returns false.
                command.getExecutor().onCommand(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        server.print("[Server] Unknown command: " + words[0]);
    }

    private void quit(Player player) {
        for (Arena arena : mobArena().getArenaMaster().getArenas()) arena.leave(player);
        call(new PlayerQuitEvent(player));
        player.setOnline(false);
        server.quit(player);
    }

    private void give(Player player, Material material, int amount) {
        // Leftovers are only printed; the game's give command drops what does not fit at the
        // player.
        player.getInventory().addItem(new ItemStack(material, amount)).values()
            .forEach(rest -> server.print("[Server] no room for " + rest));
    }

    private void use(Player player, Entity target) {
        player.aimAt(target);
        ItemStack held = player.getInventory().getItemInMainHand();
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held.getType().isAir() ? null : held, EquipmentSlot.HAND));
    }

    /** An uncancelled click swaps the cursor with the slot's item. */
    private void click(Player player, int raw, boolean right) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, raw, right ? ClickType.RIGHT : ClickType.LEFT);
        call(event);
        if (event.isCancelled()) return;
        Inventory inventory = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        ItemStack there = inventory.getItem(slot);
        // Left and right clicks both swap whole stacks here; in the game a right click picks up
        // half a stack or places one item, and similar stacks merge.
        inventory.setItem(slot, player.getItemOnCursor());
        player.setItemOnCursor(there);
    }

    /** An uncancelled drag puts the cursor's item into an empty slot. */
    private void drag(Player player, int raw) {
        InventoryView view = player.getOpenInventory();
        InventoryDragEvent event = new InventoryDragEvent(view);
        call(event);
        Inventory inventory = view.getInventory(raw);
        int slot = view.convertSlot(raw);
        if (event.isCancelled() || inventory.getItem(slot) != null) return;
        // The whole cursor stack goes into this one slot, where the game spreads a drag over
        // several slots.
        inventory.setItem(slot, player.getItemOnCursor());
        player.setItemOnCursor(null);
    }

    private void drop(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack held = inventory.getItemInMainHand();
        if (held.getType().isAir()) return;
        // The whole held stack is dropped, where the game's drop key throws one item unless the
        // whole stack is asked for.
        Item item = player.getWorld().dropItem(player.getLocation(), held);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        call(event);
        if (event.isCancelled()) item.remove();
        else inventory.setItem(inventory.getHeldItemSlot(), null);
    }

    private void pickup(Player player) {
        // Every item in the world is offered, at any distance, where the game only picks up items
        // the player touches.
        for (Entity entity : new ArrayList<>(server.getWorld().getEntities())) {
            if (!(entity instanceof Item item)) continue;
            EntityPickupItemEvent event = new EntityPickupItemEvent(player, item);
            call(event);
            if (event.isCancelled() || !item.isValid()) continue;
            var left = player.getInventory().addItem(item.getItemStack());
            if (left.isEmpty()) item.remove();
            else item.getItemStack().setAmount(left.get(0).getAmount());
        }
    }

    private MobArena mobArena() {
        return (MobArena) server.getPluginManager().getPlugin("MobArena");
    }

    private void arena(String[] words) {
        Arena arena = mobArena().getArenaMaster().arena(words[1]);
        String verb = words.length > 2 ? words[2] : "";
        switch (verb) {
            case "join" -> arena.join(player(words[3]));
            case "spec" -> arena.spectate(player(words[3]));
            case "die" -> arena.die(player(words[3]));
            case "leave" -> arena.leave(player(words[3]));
            case "start" -> arena.start();
            case "wave" -> arena.nextWave();
            case "end" -> arena.end();
            case "spawn" -> {
                boolean boss = words[words.length - 1].equals("boss");
                int count = words.length > 4 && !words[4].equals("boss") ? Integer.parseInt(words[4]) : 1;
                EntityType type = EntityType.valueOf(words[3].toUpperCase(Locale.ROOT));
                for (LivingEntity monster : arena.spawn(type, count, boss, new Location(server.getWorld(), 0, 64, 20))) {
                    server.print("[Server] spawned #" + monster.getEntityId() + " " + type + (boss ? " (boss)" : ""));
                }
            }
            case "" -> {
                server.print("arena " + arena.configName() + ": running " + arena.isRunning() + ", wave "
                    + arena.getWaveManager().getWaveNumber() + ", players " + names(arena.getPlayersInArena())
                    + ", spectators " + names(arena.getSpectators()));
                for (LivingEntity monster : arena.getMonsterManager().getMonsters()) {
                    server.print("  " + monster + (arena.getMonsterManager().getBossMonsters().contains(monster) ? " (boss)" : ""));
                }
            }
            default -> throw new IllegalArgumentException("unknown arena verb " + verb);
        }
    }

    private static List<String> names(Iterable<Player> players) {
        List<String> names = new ArrayList<>();
        players.forEach(player -> names.add(player.getName()));
        return names;
    }

    private void look(Player player) {
        server.print(player.toString());
        player.getActivePotionEffects().forEach(effect -> server.print("  effect " + effect));
        for (BossBar bar : player.bossBars()) {
            server.print("  boss bar " + Server.plain(bar.name()) + " (" + bar.color() + ", " + bar.progress() + ")");
        }
        PlayerInventory inventory = player.getInventory();
        server.print("  held slot " + inventory.getHeldItemSlot() + ", cursor " + player.getItemOnCursor());
        print("  inventory", inventory);
        InventoryView view = player.getOpenInventory();
        if (view.getTopInventory() != inventory) print("  open view '" + Server.plain(view.getTopInventory().title()) + "'", view.getTopInventory());
    }

    private void print(String heading, Inventory inventory) {
        server.print(heading + " (" + inventory.getSize() + " slots):");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) server.print("    " + slot + ": " + inventory.getItem(slot));
        }
    }
}
