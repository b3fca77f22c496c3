/*
 * Tests power-up orbs dropped by kills in arena a and what each type does once picked up. only
 * writes a powerups.yml that turns on a single type, then starts ana in a match with bob only on
 * the server. orbAndZombies has ana make one kill so an orb lies where the monsters spawn. Timings
 * assume 20 ticks per second.
 */
package dev.melratra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 11 to 14: power-up drops and pickup, lanzanieves, booom and velocidad. */
class PowerupsTest {

    @TempDir
    Path folder;

    /** Every kill drops an orb of the one type enabled. */
    private Servidor only(String type, String extra) throws Exception {
        // probabilidad 100 makes every kill drop an orb; activado is true only for the requested
        // type.
        StringBuilder yml = new StringBuilder("powerups:\n  probabilidad: 100\n");
        for (String other : List.of("lanzanieves", "vida", "booom", "velocidad")) {
            yml.append("  ").append(other).append(":\n    activado: ").append(other.equals(type)).append('\n');
        }
        // extra is appended as it is, so its lines need a two-space indent to fall under powerups.
        Servidor.write(folder, "powerups.yml", yml + extra);
        Servidor server = new Servidor(folder);
        server.run("join ana", "join bob", "arena a join ana", "arena a start");
        return server;
    }

    /** Kills a new monster where ana gets its orb, and returns the ids of three more. */
    private static List<String> orbAndZombies(Servidor server) {
        // The first of the four dies to ana's 100-damage hit and drops the orb; ids 1 to 3 are
        // returned.
        List<String> ids = Servidor.ids(server.run("arena a spawn ZOMBIE 4"));
        server.run("hit ana " + ids.get(0) + " 100");
        return ids.subList(1, 4);
    }

    /**
     * Takes the entity id printed after the player's name and fails with the whole output if it is
     * missing.
     */
    private static String id(String look, String player) {
        Matcher matcher = Pattern.compile(player + " #(\\d+)").matcher(look);
        assertTrue(matcher.find(), look);
        return matcher.group(1);
    }

    @Test
    void orbsOfEnabledTypesDropAndVanishAndOnlyPlayersInTheMatchTakeThem() throws Exception {
        // Ground time drops to one second, and booom is on but has weight 0, so the orb must be
        // the Health one.
        Servidor server = only("vida", "  segundos-en-suelo: 1\n  booom:\n    activado: true\n    peso: 0\n");
        orbAndZombies(server);
        String ground = server.run("look");
        assertTrue(ground.contains("ITEM 'Health' at 0.0 64.0 20.0: 1 POTION 'Health' (HEALING)"), ground);
        assertFalse(ground.contains("Booom"), "a weight of 0 is never picked");
        assertTrue(server.run("pickup bob", "look").contains("ITEM 'Health'"), "bob is not in the match");

        // bob hits ana for 6, so the health of 20.0 afterwards shows the orb healed her.
        server.run("hit bob " + id(server.run("look ana"), "ana") + " 6");
        String healed = server.run("pickup ana", "look ana", "look");
        assertTrue(healed.contains("[ana] You are healed!"));
        assertTrue(healed.contains("health 20.0"));
        assertFalse(healed.contains("POTION"), "the orb never enters an inventory");

        orbAndZombies(server);
        // 20 ticks equal the one second of segundos-en-suelo.
        assertFalse(server.run("tick 20", "look").contains("ITEM"), "gone after segundos-en-suelo");
        Servidor.write(folder, "powerups.yml", "powerups:\n  probabilidad: 0\n");
        server.run("ma shop reload");
        orbAndZombies(server);
        assertFalse(server.run("look").contains("ITEM"));
    }

    /**
     * Of two quick shots at one zombie only one lands (health 20 to 15, pushed from x 0 to 1), and
     * arena b's monster is not hit. A second orb resets the time to 30 s without a second hoe, and
     * the hoe melts 600 ticks after that reset. With a full inventory the orb stays on the ground.
     */
    @Test
    void lanzanievesFiresLimitedTaggedSnowballsAtTheArenasMonsters() throws Exception {
        Servidor server = only("lanzanieves", "");
        List<String> zombies = orbAndZombies(server);
        String got = server.run("pickup ana", "look ana");
        assertTrue(got.contains("[ana boss bar shown] Snow launcher: 30s"), got);
        assertTrue(got.contains("3: 1 DIAMOND_HOE 'Snow launcher' | Right click to fire snowballs."));
        String other = Servidor.ids(server.run("arena b spawn ZOMBIE")).get(0);
        // hold picks slot 3 so that use fires the launcher.
        server.run("hold ana 3", "use ana " + zombies.get(0), "use ana " + zombies.get(0), "use ana " + other, "tick");
        String hit = server.run("arena a", "arena b");
        assertTrue(hit.contains("#" + zombies.get(0) + " ZOMBIE at 1.0 64.0 20.0, health 15.0"), "one shot within cadencia-ticks");
        assertTrue(hit.contains("#" + other + " ZOMBIE at 0.0 64.0 20.0, health 20.0"), "not a monster of ana's arena");

        assertTrue(server.run("drop ana", "look ana").contains("3: 1 DIAMOND_HOE"), "the weapon can't be dropped");
        server.run("tick 400");
        server.run("hit ana " + zombies.get(1) + " 100");
        String again = server.run("pickup ana", "look ana");
        assertTrue(again.contains("[ana] Snow launcher back to 30 seconds!"), again);
        assertTrue(again.contains("boss bar Snow launcher: 30s"));
        assertFalse(again.contains("4: 1 DIAMOND_HOE"), "no second weapon");
        // 580 ticks plus the 20 below make 600, the full 30 seconds counted from the reset.
        assertFalse(server.run("tick 580").contains("melted"));
        String ended = server.run("tick 20", "look ana");
        assertTrue(ended.contains("[ana] Your snow launcher melted."));
        assertFalse(ended.contains("DIAMOND_HOE"));

        server.run("give ana STONE_SWORD 33", "hit ana " + zombies.get(2) + " 100");
        assertTrue(server.run("pickup ana").contains("[ana action bar] No room for the power-up."));
        assertTrue(server.run("look").contains("ITEM 'Snow launcher'"), "the orb stays");
    }

    /**
     * ana already has 1 coin. Forty ticks after pickup the TNT kills arena a's three normal
     * zombies at 1 coin each (total 4), but not the boss or arena b's zombie, and no orbs drop.
     * With matar-jefes set to true the boss dies too and pays 10.
     */
    @Test
    void booomKillsTheArenasMonstersForTheThrowerAndDropsNoOrbs() throws Exception {
        Servidor server = only("booom", "");
        orbAndZombies(server);
        server.run("arena a spawn ZOMBIE 1 boss");
        String other = Servidor.ids(server.run("arena b spawn ZOMBIE")).get(0);
        assertTrue(server.run("pickup ana").contains("[ana] Booom! Get away from the TNT!"));
        assertTrue(server.run("look").contains("TNT at"));
        String boom = server.run("tick 40", "arena a", "arena b", "look");
        assertTrue(boom.contains("[ana action bar] +1 coins (total: 4)"), boom);
        assertTrue(boom.contains("[ana] ana's TNT killed 3 monsters!"));
        assertTrue(boom.contains("ZOMBIE at 0.0 64.0 20.0, health 20.0, speed 0.2300 (boss)"), "bosses are spared");
        assertTrue(boom.contains("#" + other + " ZOMBIE"), "the other arena's monster lives");
        assertFalse(boom.contains("ITEM"), "no orbs drop while it explodes");

        // The test relies on powerups.yml, as the started plugin left it, containing "matar-jefes:
        // false"; otherwise the replace changes nothing.
        Servidor.write(folder, "powerups.yml", server.read("powerups.yml").replace("matar-jefes: false", "matar-jefes: true"));
        server.run("ma shop reload");
        orbAndZombies(server);
        assertTrue(server.run("pickup ana", "tick 40").contains("[ana action bar] +10 coins"));
    }

    /**
     * 15 seconds become SPEED 5 for 300 ticks. The bar's progress is the share of time left: 10/15
     * = 0.6666667 after 100 ticks. Dying, leaving or quitting hides the bar straight away, still
     * at 15s, with no wore-off message.
     */
    @Test
    void velocidadGivesSpeedWithACountdownBarUntilTimeDeathLeaveOrQuit() throws Exception {
        Servidor server = only("velocidad", "");
        orbAndZombies(server);
        String fast = server.run("pickup ana", "look ana");
        assertTrue(fast.contains("[ana] Speed for 15 seconds!"), fast);
        assertTrue(fast.contains("effect SPEED 5 (300 ticks)"));
        assertTrue(fast.contains("boss bar Speed: 15s (YELLOW, 1.0)"));
        assertTrue(server.run("tick 100", "look ana").contains("boss bar Speed: 10s (YELLOW, 0.6666667)"));
        String ended = server.run("tick 200", "look ana");
        assertTrue(ended.contains("[ana boss bar hidden] Speed: 1s"), ended);
        assertTrue(ended.contains("[ana] Your speed wore off."));
        assertFalse(ended.contains("effect SPEED"));

        server.run("join carl", "arena a join bob", "arena a join carl");
        for (String end : List.of("arena a die ana", "arena a leave bob", "quit carl")) {
            // The player is the last word of each ending command.
            String player = end.substring(end.lastIndexOf(' ') + 1);
            // That player kills a monster too, so there is an orb for them to pick up.
            server.run("hit " + player + " " + orbAndZombies(server).get(0) + " 100");
            server.run("pickup " + player);
            String gone = server.run(end);
            assertTrue(gone.contains("[" + player + " boss bar hidden] Speed: 15s"), gone);
            assertFalse(gone.contains("wore off"));
        }
    }
}
