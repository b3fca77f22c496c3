// Part of the stand-in for Paper (not Paper itself): loads plug-ins, knows permission defaults and dispatches events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Collection<JavaPlugin> getPlugins() {
        return plugins.values();
    }

    /** True when plugin.yml gives the permission to everyone. */
    public boolean isDefault(String permission) {
        return defaultPermissions.contains(permission);
    }

    public void add(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Loads a plug-in jar (or classes folder) through its plugin.yml, in a class loader of its own. */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
        YamlConfiguration description = YamlConfiguration.loadConfiguration(
            new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
        for (String needed : description.getStringList("depend")) {
            // Each dependency must already be loaded, so the order of the jars matters here; Paper
            // sorts plug-ins by their depend entries before loading them.
            if (!plugins.containsKey(needed)) throw new IllegalStateException("missing dependency " + needed);
        }
        ConfigurationSection permissions = description.getConfigurationSection("permissions");
        if (permissions != null) {
            // Dotted names nest in the section, so each "<name>.default" key is looked for at any depth.
            for (String key : permissions.getKeys(true)) {
                // Only a default of true is recorded; Bukkit's op and not op defaults are not
                // modelled.
                if (key.endsWith(".default") && "true".equals(permissions.getString(key))) {
                    defaultPermissions.add(key.substring(0, key.length() - ".default".length()));
                }
            }
        }
        ConfigurationSection commands = description.getConfigurationSection("commands");
        String main = description.getString("main");
        JavaPlugin plugin = JavaPlugin.create(description.getString("name"), loader,
            commands == null ? List.of() : commands.getKeys(false),
            () -> Class.forName(main, true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance());
        add(plugin);
        return plugin;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only methods declared on the listener's own class are scanned; Bukkit also registers
        // public handler methods inherited from superclasses.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, info));
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    /** Runs the handlers of the event's class and superclasses by priority, skipping ignoreCancelled ones once cancelled. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                server.print("[Server] SEVERE: Could not pass " + event.getClass().getSimpleName() + " to "
                    + handler.listener().getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }

    public void enableAll() {
        for (JavaPlugin plugin : plugins.values()) {
            server.print("[Server] INFO: Enabling " + plugin.getName());
            try {
                plugin.onEnable();
            } catch (RuntimeException e) {
                server.print("[Server] SEVERE: Error enabling " + plugin.getName() + ": " + e);
            }
        }
    }

    /** Dependents first: the reverse of the loading order. */
    public void disableAll() {
        List<JavaPlugin> loaded = new ArrayList<>(plugins.values());
        java.util.Collections.reverse(loaded);
        for (JavaPlugin plugin : loaded) {
            server.print("[Server] INFO: Disabling " + plugin.getName());
            // A RuntimeException here ends the loop and leaves later plug-ins not disabled; Paper
            // logs each plug-in's failure and goes on to the next.
            plugin.onDisable();
        }
    }
}
