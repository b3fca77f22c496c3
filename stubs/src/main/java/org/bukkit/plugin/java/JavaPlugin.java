// Part of the stand-in for Paper (not Paper itself): a plug-in, set up (name, data folder, logger, server) before its own fields.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private static String nextName;
    private static URLClassLoader nextLoader;

    private final String name = nextName;
    private final URLClassLoader loader = nextLoader;
    private final Server server = Bukkit.getServer();
    private final File dataFolder = new File(server.getFolder(), "plugins/" + name);
    private final Logger logger = new Logger(name, null) {
    };
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final FileConfiguration config = new YamlConfiguration();

    protected JavaPlugin() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage()
                    + (record.getThrown() == null ? "" : " (" + record.getThrown() + ")"));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** Makes a plug-in whose name, class loader (null: none) and commands are known before its constructor runs. */
    public static synchronized <T extends JavaPlugin> T create(String name, URLClassLoader loader,
            Collection<String> commandNames, Callable<T> constructor) throws Exception {
        nextName = name;
        nextLoader = loader;
        T plugin = constructor.call();
        for (String command : commandNames) ((JavaPlugin) plugin).commands.put(command, new PluginCommand());
        return plugin;
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    /** A file of the plug-in's own jar, or null. */
    public InputStream getResource(String file) {
        URL url = loader == null ? null : loader.findResource(file);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        // This config starts empty and stays in memory, because reloadConfig, saveDefaultConfig
        // and saveConfig below do nothing; Bukkit reads config.yml from the data folder with the
        // jar's copy as defaults, copies that default out and writes the file.
        return config;
    }

    public void reloadConfig() {
    }

    public void saveDefaultConfig() {
    }

    public void saveConfig() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
