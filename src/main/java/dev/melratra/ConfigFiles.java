package dev.melratra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads and merges the config files into one in-memory configuration.
 *
 * <p>A monolithic {@code config.yml} that still holds the shop or power-up
 * sections is split into several files: the general options stay in
 * {@code config.yml}, the shop in {@code tienda.yml} and the power-ups in
 * {@code powerups.yml}. The configuration users had already customized is moved
 * to the new files and the old one keeps a backup.
 */
final class ConfigFiles {

  private static final String MAIN = "config.yml";

  /** Section moved from config.yml to each file. */
  private static final Map<String, List<String>> SPLIT = new LinkedHashMap<>();

  static {
    SPLIT.put("tienda.yml", List.of("tienda", "caja-misteriosa", "revivir"));
    SPLIT.put("powerups.yml", List.of("powerups"));
  }

  /** Lists the user owns entirely: their entries are never filled in from the defaults. */
  private static final List<String> USER_LISTS = List.of("tienda.articulos", "caja-misteriosa.premios");

  private final File folder;
  private final Function<String, InputStream> resources;
  private final Logger logger;

  /**
   * Empty until the first load(); load() then swaps in a fully built instance, so callers never
   * see a half-merged configuration.
   */
  private YamlConfiguration merged = new YamlConfiguration();

  ConfigFiles(File folder, Function<String, InputStream> resources, Logger logger) {
    this.folder = folder;
    this.resources = resources;
    this.logger = logger;
  }

  /** The configuration merged from all files; reflects the latest {@link #load()}. */
  YamlConfiguration merged() {
    return merged;
  }

  /** Loads and merges the config files. */
  void load() {
    folder.mkdirs();
    // Runs before the files are read so the legacy sections have already left config.yml and are
    // not merged a second time from there.
    migrateSingleFile();
    YamlConfiguration combined = new YamlConfiguration();
    for (String name : fileNames()) {
      YamlConfiguration cfg = loadFile(name);
      for (String key : cfg.getKeys(true)) {
        // Copies leaf values only, so a later file overrides single keys instead of replacing a
        // whole section.
        if (!cfg.isConfigurationSection(key)) {
          combined.set(key, cfg.get(key));
        }
      }
    }
    this.merged = combined;
  }

  /** The files read, in merge order: later files override earlier ones on conflicts. */
  private static List<String> fileNames() {
    return List.of(MAIN, "tienda.yml", "powerups.yml");
  }

  /** Loads one file adding to it the keys it lacks, for example after an update. */
  private YamlConfiguration loadFile(String name) {
    File file = new File(folder, name);
    if (!file.exists()) {
      copyResource(name, file);
    }
    YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
    YamlConfiguration defaults = resource(name);
    if (defaults == null) {
      return cfg;
    }
    boolean changed = false;
    for (String key : defaults.getKeys(true)) {
      // Sections are skipped because their leaves are visited too. Keys inside user lists and keys
      // the file already has are skipped too, so user values are never overwritten.
      if (defaults.isConfigurationSection(key) || isInUserList(key) || cfg.contains(key)) {
        continue;
      }
      cfg.set(key, defaults.get(key));
      cfg.setComments(key, defaults.getComments(key));
      changed = true;
    }
    // An unchanged file is not rewritten.
    if (changed) {
      save(cfg, file);
    }
    return cfg;
  }

  /** Splits the old {@code config.yml} keeping the options users changed. */
  private void migrateSingleFile() {
    File mainFile = new File(folder, MAIN);
    if (!mainFile.exists()) {
      return;
    }
    YamlConfiguration old = YamlConfiguration.loadConfiguration(mainFile);
    // Legacy means config.yml still holds any moved section as a section; once split, none
    // remains, so the migration runs only once.
    boolean legacy = SPLIT.values().stream().flatMap(List::stream).anyMatch(old::isConfigurationSection);
    if (!legacy) {
      return;
    }
    File backup = new File(folder, MAIN + ".backup-antes-de-dividir");
    try {
      // An existing backup is never overwritten, so the first copy made before splitting survives
      // repeated runs.
      if (!backup.exists()) {
        Files.copy(mainFile.toPath(), backup.toPath());
      }
    } catch (IOException exception) {
      logger.log(Level.SEVERE, "Could not back up config.yml; it was not split.", exception);
      // Without a backup, config.yml is left untouched and not split.
      return;
    }
    for (Map.Entry<String, List<String>> entry : SPLIT.entrySet()) {
      File target = new File(folder, entry.getKey());
      if (!target.exists()) {
        // The target is seeded from the bundled default first so it keeps the default keys and
        // comments around the moved values.
        copyResource(entry.getKey(), target);
      }
      YamlConfiguration cfg = YamlConfiguration.loadConfiguration(target);
      boolean moved = false;
      for (String section : entry.getValue()) {
        if (!old.isConfigurationSection(section)) {
          continue;
        }
        // A user list present in the old file replaces the destination's default
        // list instead of being merged into it; the destination's comments are kept.
        Map<String, List<String>> userListComments = new LinkedHashMap<>();
        // For example, section "tienda" matches the user list "tienda.articulos".
        for (String userList : USER_LISTS) {
          if (userList.startsWith(section + ".") && old.isConfigurationSection(userList)) {
            userListComments.put(userList, cfg.getComments(userList));
            // Clearing the default list drops its comments, which is why they were saved just
            // above.
            cfg.set(userList, null);
          }
        }
        for (String key : old.getConfigurationSection(section).getKeys(true)) {
          String full = section + "." + key;
          if (!old.isConfigurationSection(full)) {
            cfg.set(full, old.get(full));
          }
        }
        userListComments.forEach(cfg::setComments);
        // Removing the moved section is what stops config.yml from counting as legacy on later
        // loads.
        old.set(section, null);
        moved = true;
      }
      if (moved) {
        save(cfg, target);
      }
    }
    YamlConfiguration defaults = resource(MAIN);
    if (defaults != null) {
      old.options().setHeader(defaults.options().getHeader());
    }
    save(old, mainFile);
    logger.info("config.yml split into config.yml, tienda.yml and powerups.yml"
        + " (the original is kept as config.yml.backup-antes-de-dividir).");
  }

  private static boolean isInUserList(String key) {
    for (String list : USER_LISTS) {
      // The trailing "." matches only entries inside a list, not the list key itself.
      if (key.startsWith(list + ".")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns null when no bundled resource has that name.
   */
  private YamlConfiguration resource(String name) {
    InputStream stream = resources.apply(name);
    if (stream == null) {
      return null;
    }
    return YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
  }

  private void copyResource(String name, File target) {
    try (InputStream stream = resources.apply(name)) {
      if (stream != null) {
        // Files.copy fails if the target exists, so callers check first. With no resource, nothing
        // is created and loading yields an empty configuration.
        Files.copy(stream, target.toPath());
      }
    } catch (IOException exception) {
      logger.log(Level.SEVERE, "Could not create " + name, exception);
    }
  }

  private void save(YamlConfiguration cfg, File file) {
    try {
      // Failures are logged, not thrown, so loading carries on with the in-memory values.
      cfg.save(file);
    } catch (IOException exception) {
      logger.log(Level.SEVERE, "Could not save " + file.getName(), exception);
    }
  }
}
