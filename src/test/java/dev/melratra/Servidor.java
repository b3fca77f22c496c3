package dev.melratra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Console;

/** The stand-in server with the plug-in from target/classes, started in a folder of its own. */
final class Servidor {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Console console;
    final Path folder;
    /** What the start printed. */
    final String arranque;

    Servidor(Path folder) throws Exception {
        this.folder = folder;
        console = new Console(folder.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        console.start(List.of(new File("target/classes")));
        arranque = take();
    }

    /** Writes a file into plugins/MelraTra before or after the start. */
    static void write(Path folder, String name, String text) throws IOException {
        Path file = folder.resolve("plugins/MelraTra/" + name);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    String read(String name) throws IOException {
        return Files.readString(folder.resolve("plugins/MelraTra/" + name));
    }

    /** Runs console lines and returns what they printed, without their echo. */
    String run(String... lines) {
        for (String line : lines) console.run(line);
        return take().replaceAll("(?m)^> .*\n", "");
    }

    String stop() {
        console.stop();
        return take();
    }

    private String take() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    /** The ids of the monsters a spawn line printed. */
    static List<String> ids(String output) {
        List<String> ids = new ArrayList<>();
        Matcher matcher = Pattern.compile("spawned #(\\d+)").matcher(output);
        while (matcher.find()) ids.add(matcher.group(1));
        return ids;
    }
}
