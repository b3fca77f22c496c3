/*
 * Main plugin class tying the arena add-on into MobArena. onEnable looks up MobArena, loads every
 * setting, adds TiendaCommand to MobArena's /ma handler, registers the event listeners and starts
 * the two timers; onDisable stops the timers and any running power-ups. Configuration goes through
 * ConfigFiles instead of Bukkit's config.yml handling. Messages are read from a language file in
 * the data folder, then the bundled copy, then the config. They are filled with {placeholders} and
 * turned into Components with ampersand colour codes.
 */
package dev.melratra;

import com.garbagemule.MobArena.MobArena;
import com.garbagemule.MobArena.commands.CommandHandler;
import com.garbagemule.MobArena.framework.Arena;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class MelraTra extends JavaPlugin {

    /**
     * Turns ampersand colour codes such as "&a" or "&l" in message text into Component styling.
     */
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.legacyAmpersand();
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Starts empty so that a lookup made before loadMessages falls through to the bundled defaults
     * and then the config.
     */
    private YamlConfiguration messages = new YamlConfiguration();
    private YamlConfiguration messageDefaults = new YamlConfiguration();
    private final ConfigFiles configFiles = new ConfigFiles(getDataFolder(), this::getResource, getLogger());

    private MobArena mobArena;
    private Tienda tienda;
    private Material coin;
    private Resurrecciones resurrecciones;
    private Powerups powerups;

    private final CajaMisteriosa caja = new CajaMisteriosa(this);
    private final ContadorMobs contador = new ContadorMobs(this);
    private final ZombiesRapidos zombiesRapidos = new ZombiesRapidos(this);

    @Override
    public void onEnable() {
        mobArena = (MobArena) getServer().getPluginManager().getPlugin("MobArena");
        // Runs before the command and listeners are set up, so coin and tienda already hold values
        // when the first event arrives.
        loadSettings();

        PluginCommand mobArenaCommand = mobArena.getCommand("ma");
        // Registration only works when MobArena's /ma executor is its own CommandHandler, since
        // that is the type that offers register.
        if (mobArenaCommand != null && mobArenaCommand.getExecutor() instanceof CommandHandler commands) {
            commands.register(new TiendaCommand(this));
        } else {
            getLogger().warning("Could not register /ma shop; players can still open the shop by right clicking the coin.");
        }

        resurrecciones = new Resurrecciones(this);
        powerups = new Powerups(this);
        getServer().getPluginManager().registerEvents(new ArenaListener(this), this);
        getServer().getPluginManager().registerEvents(resurrecciones, this);
        getServer().getPluginManager().registerEvents(powerups, this);
        // The three sub-effects are separate listeners owned by Powerups, so each one is
        // registered on its own.
        getServer().getPluginManager().registerEvents(powerups.lanzanieves(), this);
        getServer().getPluginManager().registerEvents(powerups.booom(), this);
        getServer().getPluginManager().registerEvents(powerups.velocidad(), this);
        getServer().getPluginManager().registerEvents(caja, this);
        contador.start();
        zombiesRapidos.start();
    }

    @Override
    public void onDisable() {
        // End the timed power-ups that are still running.
        if (powerups != null) powerups.shutdown();
        contador.stop();
        zombiesRapidos.stop();
    }

    /**
     * The configuration is handled by ConfigFiles instead of Bukkit's own
     * config.yml handling.
     */
    @Override
    public FileConfiguration getConfig() {
        // Every getConfig call in the plugin, including the ones in rawText and rawList, reads
        // from configFiles. The file on disk is not reread here.
        return configFiles.merged();
    }

    @Override
    public void reloadConfig() {
        configFiles.load();
    }

    @Override
    public void saveDefaultConfig() {
        // Bukkit's default-config step is routed to a plain load, so nothing is copied by
        // JavaPlugin itself.
        configFiles.load();
    }

    @Override
    public void saveConfig() {
        // Intentionally empty: the configuration is never written back.
    }

    /**
     * The steps run in this order because loadMessages reads "language" from the freshly loaded
     * config. The coin is assigned before Tienda.load and caja.load run, so those two see the new
     * value. The method is package-private and can be called again to reload everything.
     */
    void loadSettings() {
        reloadConfig();
        loadMessages();

        String materialName = getConfig().getString("moneda.material", "GOLD_NUGGET");
        Material configuredCoin = Material.matchMaterial(materialName);
        // matchMaterial returns null for an unknown name. isItem rejects materials that exist only
        // as blocks, so either case falls back to gold nuggets.
        if (configuredCoin == null || !configuredCoin.isItem()) {
            getLogger().warning("moneda.material is not a valid item; using GOLD_NUGGET.");
            configuredCoin = Material.GOLD_NUGGET;
        }
        coin = configuredCoin;
        tienda = Tienda.load(this);
        caja.load();
    }

    MobArena mobArena() {
        return mobArena;
    }

    Tienda tienda() {
        return tienda;
    }

    Material coin() {
        return coin;
    }

    Resurrecciones resurrecciones() {
        return resurrecciones;
    }

    CajaMisteriosa caja() {
        return caja;
    }

    /** True while the player is inside an arena, not just spectating it. */
    boolean isPlaying(Player player) {
        // getArenaWithPlayer also finds spectators, and the inArena check is what leaves them out.
        Arena arena = mobArena.getArenaMaster().getArenaWithPlayer(player);
        return arena != null && arena.inArena(player);
    }

    void openShop(Player player) {
        // The permission check applies to the shop only, and openReviveMenu checks only that the
        // player is in a match.
        if (!player.hasPermission("melratra.use")) {
            player.sendMessage(text("mensajes.sin-permiso"));
            return;
        }
        if (!isPlaying(player)) {
            player.sendMessage(text("mensajes.solo-en-partida"));
            return;
        }
        TiendaMenu menu = new TiendaMenu(this, player);
        // The menu is filled before it is opened, so the player never sees empty slots.
        menu.render();
        player.openInventory(menu.getInventory());
    }

    void openReviveMenu(Player player) {
        if (!isPlaying(player)) {
            player.sendMessage(text("mensajes.solo-en-partida"));
            return;
        }
        RevivirMenu menu = new RevivirMenu(this, player);
        menu.render();
        player.openInventory(menu.getInventory());
    }

    Component text(String path) {
        return text(path, Map.of());
    }

    /**
     * Load the files for the configured language. The built-in file for that
     * language is copied to the data folder on first use, while an existing
     * file there is left untouched. English is used when there is no built-in
     * file for the language.
     */
    private void loadMessages() {
        // Trimming and lower-casing turn " ES " into "es". The pattern allows only letters,
        // digits, "_" and "-", up to 16 characters, so a value like "../x" is replaced by en.
        String code = getConfig().getString("language", DEFAULT_LANGUAGE).trim().toLowerCase(Locale.ROOT);
        if (!code.matches("[a-z0-9_-]{1,16}")) {
            getLogger().warning("Invalid language '" + code + "'; using en.");
            code = DEFAULT_LANGUAGE;
        }

        String bundledName = "messages_" + code + ".yml";
        // The stream is opened only to test whether the resource exists. A null stream means there
        // is no bundled file for the language, so English is used.
        try (InputStream probe = getResource(bundledName)) {
            if (probe == null) bundledName = "messages_en.yml";
        } catch (IOException ex) {
            // Only close() throws here: the bundled file was found, so bundledName stays.
        }

        // The data-folder file keeps the requested code even when the English resource is the one
        // copied. For example, language "xx" gives messages_xx.yml with English text.
        File messageFile = new File(getDataFolder(), "messages_" + code + ".yml");
        if (!messageFile.exists()) {
            try (InputStream in = getResource(bundledName)) {
                Files.createDirectories(messageFile.toPath().getParent());
                Files.copy(in, messageFile.toPath());
            } catch (IOException ex) {
                getLogger().log(Level.WARNING, "Could not create " + messageFile.getName(), ex);
            }
        }
        messages = YamlConfiguration.loadConfiguration(messageFile);
        try (InputStream in = getResource(bundledName)) {
            // The bundled defaults are read as UTF-8, so accented characters come through intact.
            messageDefaults = in == null ? new YamlConfiguration()
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException ex) {
            messageDefaults = new YamlConfiguration();
        }
    }

    /** Looks in the server's message file, then the built-in defaults, then the config. */
    private String rawText(String path) {
        // isString skips a list or section stored at the path. When no source has the key, the
        // path itself is returned, so a missing message shows as e.g. "mensajes.sin-permiso".
        if (messages.isString(path)) return messages.getString(path);
        if (messageDefaults.isString(path)) return messageDefaults.getString(path);
        return getConfig().getString(path, path);
    }

    private List<String> rawList(String path) {
        if (messages.isList(path)) return messages.getStringList(path);
        if (messageDefaults.isList(path)) return messageDefaults.getStringList(path);
        // Falls back to the config's string list, which is empty when the key is absent there as
        // well.
        return getConfig().getStringList(path);
    }

    Component text(String path, Map<String, String> placeholders) {
        return colorize(applyPlaceholders(rawText(path), placeholders));
    }

    List<Component> textList(String path, Map<String, String> placeholders) {
        List<Component> lines = new ArrayList<>();
        for (String line : rawList(path)) {
            lines.add(colorize(applyPlaceholders(line, placeholders)));
        }
        return lines;
    }

    private static String applyPlaceholders(String text, Map<String, String> placeholders) {
        for (var entry : placeholders.entrySet()) {
            // Replacement is literal text, not a pattern. With placeholders {"missing": "12"},
            // "Faltan {missing}" becomes "Faltan 12".
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    static Component colorize(String text) {
        // Item names and lore appear italic by default. Forcing italic off only where the text
        // left it unset keeps them upright while still honouring an explicit "&o".
        return LEGACY.deserialize(text).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
