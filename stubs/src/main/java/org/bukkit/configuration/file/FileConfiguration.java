// Part of the stand-in for Paper (not Paper itself): a configuration kept in a file, with a header; its options are itself.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private List<String> header = new ArrayList<>();

    public FileConfiguration options() {
        return this;
    }

    public List<String> getHeader() {
        return new ArrayList<>(header);
    }

    public FileConfiguration setHeader(List<String> lines) {
        header = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        return this;
    }
}
