// Part of the stand-in for Paper (not Paper itself): YAML files read and written through SnakeYAML, comments and header kept.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    /** Builds plain values (numbers, strings, lists, maps) from parsed nodes. */
    private static final class Values extends SafeConstructor {
        Values(LoaderOptions options) {
            super(options);
        }

        Object of(Node node) {
            return constructObject(node);
        }
    }

    private static final LoaderOptions LOAD = new LoaderOptions();
    private static final DumperOptions DUMP = new DumperOptions();

    static {
        LOAD.setProcessComments(true);
        DUMP.setProcessComments(true);
        DUMP.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        DUMP.setIndicatorIndent(2);
        DUMP.setIndentWithIndicator(true);
        DUMP.setSplitLines(false);
    }

    private final Values builder = new Values(LOAD);
    private final Yaml yaml = new Yaml(builder, new Representer(DUMP), DUMP, LOAD);

    /** An empty configuration when the file is missing or not valid YAML. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(reader);
        } catch (IOException | RuntimeException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (RuntimeException e) {
            System.err.println("Cannot load configuration: " + e);
        }
        return config;
    }

    private void load(Reader reader) {
        // A top level that is not a mapping leaves the configuration empty and prints nothing,
        // unlike Bukkit, which throws InvalidConfigurationException that loadConfiguration then
        // reports.
        if (yaml.compose(reader) instanceof MappingNode root) read(root, this, true);
    }

    /** The comment lines before the first blank line at the top are the header; the rest belong to the first key. */
    private void read(MappingNode node, ConfigurationSection section, boolean top) {
        for (NodeTuple tuple : node.getValue()) {
            String key = ((ScalarNode) tuple.getKeyNode()).getValue();
            List<String> lines = new ArrayList<>();
            for (CommentLine line : blockComments(tuple.getKeyNode())) {
                // Blank lines inside a key's comments are dropped here, while Bukkit keeps each
                // one as a null entry; only a blank line at the very top matters, and it ends the
                // header.
                if (line.getCommentType() != CommentType.BLANK_LINE) lines.add(line.getValue().replaceFirst("^ ", ""));
                else if (top && getHeader().isEmpty() && !lines.isEmpty()) {
                    setHeader(lines);
                    lines = new ArrayList<>();
                }
            }
            top = false;
            if (tuple.getValueNode() instanceof MappingNode child) read(child, section.createSection(key), false);
            else section.set(key, builder.of(tuple.getValueNode()));
            // Only block comments are read; Bukkit also reads inline comments and the footer,
            // which this stub loses.
            section.setComments(key, lines);
        }
    }

    private static List<CommentLine> blockComments(Node node) {
        return node.getBlockComments() == null ? List.of() : node.getBlockComments();
    }

    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().toPath().getParent());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public String saveToString() {
        StringWriter out = new StringWriter();
        for (String line : getHeader()) out.write(line.isEmpty() ? "#\n" : "# " + line + "\n");
        if (!getHeader().isEmpty()) out.write("\n");
        if (!getKeys(false).isEmpty()) yaml.serialize(write(this), out);
        return out.toString();
    }

    private MappingNode write(ConfigurationSection section) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            Node keyNode = yaml.represent(key);
            List<CommentLine> lines = new ArrayList<>();
            for (String line : section.getComments(key)) {
                lines.add(new CommentLine(null, null, line.isEmpty() ? "" : " " + line, CommentType.BLOCK));
            }
            keyNode.setBlockComments(lines);
            Object value = section.get(key);
            tuples.add(new NodeTuple(keyNode, value instanceof ConfigurationSection child ? write(child) : yaml.represent(value)));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }
}
