/*
 * Starts the plugin in empty or prepared folders and compares the files it writes and the log
 * lines it prints at start, reload and stop. A fresh start must copy the bundled files byte for
 * byte. The split test runs three starts over one folder: the old file is split once, later starts
 * split only when a tienda section comes back, and a tienda.yml that has not changed keeps its
 * modification time.
 */
package dev.melratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 to 4: start and stop, reload, the config files and the language. */
class ArranqueTest {

    @TempDir
    Path folder;

    /**
     * The path is relative to the working directory, so the tests expect to be run from the
     * project root.
     */
    private static String bundled(String name) throws Exception {
        return Files.readString(Path.of("src/main/resources", name));
    }

    @Test
    void startCopiesTheFilesAttachesTheShopAndStopEndsTheBars() throws Exception {
        Servidor server = new Servidor(folder);
        for (String name : new String[] {"config.yml", "tienda.yml", "powerups.yml", "messages_en.yml"}) {
            assertEquals(bundled(name), server.read(name));
        }
        // Five articles and four prizes are the counts in the bundled files.
        assertTrue(server.arranque.contains("[MelraTra] INFO: Shop loaded with 5 articles."), server.arranque);
        assertTrue(server.arranque.contains("[MelraTra] INFO: Mystery box loaded with 4 prizes."));
        assertFalse(server.arranque.contains("Could not register"));

        server.run("join ana", "arena a join ana", "arena a start", "arena a spawn ZOMBIE");
        assertTrue(server.run("tick 5").contains("[ana boss bar shown] Wave 1"));
        assertTrue(server.stop().contains("[ana boss bar hidden] Wave 1"));
    }

    @Test
    void reloadNeedsAdminAndRereadsTheFiles() throws Exception {
        Servidor server = new Servidor(folder);
        // ana is joined with op and bob without it, so only bob is refused.
        assertTrue(server.run("join ana op", "join bob", "as bob ma shop reload")
            .contains("[bob] You don't have permission to do that."));
        // The new price only takes effect after a reload; both the recargar alias from a player
        // and reload from the console are accepted.
        Servidor.write(folder, "tienda.yml", server.read("tienda.yml").replace("precio: 20", "precio: 33"));
        assertTrue(server.run("as ana ma shop recargar").contains("[ana] MelraTra reloaded."));
        assertTrue(server.run("ma shop reload").contains("[console] MelraTra reloaded."));
        server.run("arena a join ana", "as ana ma shop");
        assertTrue(server.run("look ana").contains("10: 1 IRON_SWORD 'Sharp iron sword' |  | Price: 33 coins"));
    }

    @Test
    void anOldSingleConfigIsSplitOnceKeepingTheUsersValuesAndLists() throws Exception {
        // Everything is in one file, including a tienda section with its own rows and two
        // articles; palo names a material that does not exist.
        String old = "language: en\nmoneda:\n  por-mob: 3\n"
            + "tienda:\n  filas: 4\n  articulos:\n    palo:\n      material: STICK_OR_NOT\n      slot: 1\n      precio: 1\n"
            + "    pan:\n      material: BREAD\n      slot: 2\n      precio: 7\n"
            + "revivir:\n  precio: 80\npowerups:\n  probabilidad: 50\n";
        Servidor.write(folder, "config.yml", old);
        Servidor server = new Servidor(folder);
        assertTrue(server.arranque.contains("config.yml split into config.yml, tienda.yml and powerups.yml"));
        assertTrue(server.arranque.contains("Shop article 'palo' ignored: unknown material 'STICK_OR_NOT'"));
        assertTrue(server.arranque.contains("Shop loaded with 1 articles."));
        assertEquals(old, server.read("config.yml.backup-antes-de-dividir"));

        String config = server.read("config.yml");
        assertFalse(config.contains("tienda:"));
        assertTrue(config.contains("  por-mob: 3\n"));
        // The keys the old file lacked come back with their comments.
        assertTrue(config.contains("# Right click holding the coin opens the shop.\nabrir-con-moneda: true\n"));
        String tienda = server.read("tienda.yml");
        assertTrue(tienda.contains("  filas: 4\n"));
        // revivir.precio has moved from config.yml into tienda.yml.
        assertTrue(tienda.contains("  precio: 80\n"));
        assertFalse(tienda.contains("IRON_SWORD"), "the user's article list replaces the default one");
        assertTrue(tienda.contains("  # Articles: material, slot"));
        assertTrue(server.read("powerups.yml").contains("  probabilidad: 50\n"));
        server.stop();

        // Already split: a second start neither splits again nor replaces the first backup.
        Servidor.write(folder, "config.yml", config + "tienda:\n  filas: 2\n");
        Servidor.write(folder, "config.yml.backup-antes-de-dividir", "first");
        Servidor again = new Servidor(folder);
        assertTrue(again.arranque.contains("config.yml split"));
        assertEquals("first", again.read("config.yml.backup-antes-de-dividir"));
        assertTrue(again.read("tienda.yml").contains("  filas: 2\n"));
        again.stop();
        // A fixed old modification time means any rewrite of tienda.yml by the third start would
        // show up as a changed time.
        FileTime before = FileTime.fromMillis(1_000_000L);
        Files.setLastModifiedTime(folder.resolve("plugins/MelraTra/tienda.yml"), before);
        assertFalse(new Servidor(folder).arranque.contains("config.yml split"));
        assertEquals(before, Files.getLastModifiedTime(folder.resolve("plugins/MelraTra/tienda.yml")),
            "an unchanged file is not rewritten");
    }

    @Test
    void languageCodesAreCheckedAndMissingTextsFallBackToTheBundledOnes() throws Exception {
        // The code has spaces and capitals; the reload prints the text from messages_xx.yml, so it
        // was trimmed and lower-cased.
        Servidor.write(folder, "config.yml", "language: ' XX '\n");
        Servidor.write(folder, "messages_xx.yml", "mensajes:\n  recargado: Listo\n");
        Servidor server = new Servidor(folder);
        // The user's language file is left as written and is not filled in.
        assertEquals("mensajes:\n  recargado: Listo\n", server.read("messages_xx.yml"));
        assertTrue(server.run("ma shop reload").contains("[console] Listo"));
        // This key is missing from messages_xx.yml, so the bundled English text is used.
        assertTrue(server.run("join bob", "as bob ma shop").contains("[bob] You can only do that in a match."));

        Servidor.write(folder, "config.yml", "language: zz\n");
        server.run("ma shop reload");
        // A code with no file of its own gets a copy of the bundled English messages under its
        // name.
        assertEquals(bundled("messages_en.yml"), server.read("messages_zz.yml"));

        Servidor.write(folder, "config.yml", "language: no valid!\n");
        // A code with a space and punctuation is refused with a warning, and English is used.
        assertTrue(server.run("ma shop reload")
            .contains("[MelraTra] WARNING: Invalid language 'no valid!'; using en.\n"));
    }
}
