// Part of the stand-in for Paper (not Paper itself): a section of a configuration; dotted paths, key order kept, comments by path.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    /** Comment lines above each key, by full path; held by the root alone. */
    private final Map<String, List<String>> comments;

    protected ConfigurationSection() {
        root = this;
        path = "";
        comments = new HashMap<>();
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
        this.comments = null;
    }

    private String full(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection section) {
                section.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    public Object get(String key) {
        // An empty key gives the value stored under the empty name here, while Bukkit's
        // MemorySection returns the section itself.
        int dot = key.indexOf('.');
        if (dot < 0) return values.get(key);
        return values.get(key.substring(0, dot)) instanceof ConfigurationSection section
            ? section.get(key.substring(dot + 1)) : null;
    }

    /** Sets a value, making the sections on its path; null removes the key and its comments; a map becomes a section. */
    public void set(String key, Object value) {
        int dot = key.indexOf('.');
        if (dot >= 0) {
            String head = key.substring(0, dot);
            if (values.get(head) instanceof ConfigurationSection section) section.set(key.substring(dot + 1), value);
            else if (value != null) createSection(head).set(key.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            values.remove(key);
            String gone = full(key);
            root.comments.keySet().removeIf(commented -> commented.equals(gone) || commented.startsWith(gone + "."));
        } else if (value instanceof Map<?, ?> map) {
            ConfigurationSection section = createSection(key);
            map.forEach((subKey, subValue) -> section.set(String.valueOf(subKey), subValue));
        } else {
            values.put(key, value);
        }
    }

    public ConfigurationSection createSection(String key) {
        int dot = key.indexOf('.');
        if (dot >= 0) {
            String head = key.substring(0, dot);
            ConfigurationSection parent = values.get(head) instanceof ConfigurationSection section ? section : createSection(head);
            return parent.createSection(key.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(root, full(key));
        values.put(key, section);
        return section;
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    public boolean isConfigurationSection(String key) {
        return get(key) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        return get(key) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isString(String key) {
        return get(key) instanceof String;
    }

    public boolean isList(String key) {
        return get(key) instanceof List;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String fallback) {
        Object value = get(key);
        return value == null || value instanceof ConfigurationSection ? fallback : String.valueOf(value);
    }

    public int getInt(String key, int fallback) {
        return get(key) instanceof Number number ? number.intValue() : fallback;
    }

    public long getLong(String key, long fallback) {
        return get(key) instanceof Number number ? number.longValue() : fallback;
    }

    public double getDouble(String key, double fallback) {
        return get(key) instanceof Number number ? number.doubleValue() : fallback;
    }

    public boolean getBoolean(String key, boolean fallback) {
        return get(key) instanceof Boolean bool ? bool : fallback;
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        if (get(key) instanceof List<?> items) {
            for (Object item : items) {
                // Any non-null item is turned into text here, lists and maps included, whereas
                // Bukkit keeps only strings and primitive wrappers.
                if (item != null) list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public List<String> getComments(String key) {
        return new ArrayList<>(root.comments.getOrDefault(full(key), List.of()));
    }

    public void setComments(String key, List<String> lines) {
        if (lines == null || lines.isEmpty()) root.comments.remove(full(key));
        else root.comments.put(full(key), new ArrayList<>(lines));
    }
}
