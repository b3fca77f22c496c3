/*
 * Runs arena matches through console commands and checks the printed text for coin rewards, paid
 * revives, the wave counter bar and faster monster types. Each test gets an empty plugin folder
 * and writes any config.yml it needs with Servidor.write. Config written during a test only
 * applies after "ma shop reload". run returns only what its commands printed, and Servidor.ids
 * lists monster ids in spawn order.
 */
package dev.melratra;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5, 10, 15 and 16: coins for kills, paid revives, the monster counter and faster monsters. */
class ArenaTest {

    @TempDir
    Path folder;

    /**
     * Joins each name to the server and to arena a before the start, so all of them are playing;
     * players joined later only to the server stay outside the match.
     */
    private Servidor started(String... players) throws Exception {
        Servidor server = new Servidor(folder);
        for (String player : players) server.run("join " + player, "arena a join " + player);
        server.run("arena a start");
        return server;
    }

    @Test
    void killsPayCoinsAndBossesPayOnce() throws Exception {
        Servidor server = started("ana");
        server.run("join bob");
        List<String> zombies = Servidor.ids(server.run("arena a spawn ZOMBIE 3"));
        String boss = Servidor.ids(server.run("arena a spawn ZOMBIE 1 boss")).get(0);
        assertTrue(server.run("hit ana " + zombies.get(0) + " 100").contains("[ana action bar] +1 coins (total: 1)"));
        // Only the killing hit pays: 5 damage leaves the boss alive, then the 1000 hit pays the
        // boss reward of 10, taking the total from 1 to 11.
        assertTrue(server.run("hit ana " + boss + " 5").isEmpty(), "a hit that leaves the boss alive pays nothing");
        assertTrue(server.run("hit ana " + boss + " 1000").contains("[ana action bar] +10 coins (total: 11)"));
        assertTrue(server.run("hit ana " + zombies.get(1) + " 100").contains("+1 coins (total: 12)"));
        // bob is on the server but never joined arena a, so his kill prints nothing.
        assertTrue(server.run("hit bob " + zombies.get(2) + " 100").isEmpty(), "only players in the match earn");

        Servidor.write(folder, "config.yml", "moneda:\n  por-mob: 0\n");
        // After por-mob is set to 0 and reloaded, 52 nuggets and 33 swords take up ana's free
        // slots, leaving no room for the next reward.
        server.run("ma shop reload", "give ana GOLD_NUGGET 52", "give ana STONE_SWORD 33");
        String zombie = Servidor.ids(server.run("arena a spawn ZOMBIE")).get(0);
        assertTrue(server.run("hit ana " + zombie + " 100").isEmpty(), "0 turns the reward off");

        // With no room, the coins fall at the player's feet.
        boss = Servidor.ids(server.run("arena a spawn ZOMBIE 1 boss")).get(0);
        server.run("hit ana " + boss + " 100");
        // The boss still pays 10 with por-mob at 0; the coins drop as an item at ana's position.
        assertTrue(server.run("look").contains("ITEM at 0.0 64.0 0.0: 10 GOLD_NUGGET"));
    }

    /**
     * Only the next wave of arena a returns bob, at the payer's position with full health and
     * food, the starting sword in slot 0 and his place among the players; slot 22 of the revive
     * menu leads back to the shop.
     */
    @Test
    void aPaidReviveBringsTheFallenBackAtTheNextWave() throws Exception {
        Servidor server = started("ana", "bob");
        server.run("give ana GOLD_NUGGET 100", "arena a die bob", "as ana ma shop");
        assertTrue(server.run("look ana").contains("4: 1 TOTEM_OF_UNDYING 'Revive a teammate' | Bring back a fallen teammate"
            + " | at the next wave for 50 coins. |  | 1 fallen"));
        assertTrue(server.run("click ana 4", "tick").contains("[ana opened] Revive a teammate (27 slots)"));
        String paid = server.run("click ana 0", "look ana");
        assertTrue(paid.contains("[ana] You paid for bob; they come back at the next wave."), paid);
        assertTrue(paid.contains("[bob] ana paid for your revive; you come back at the next wave."));
        assertTrue(paid.contains("0: 1 PLAYER_HEAD 'bob' | Paid: back at the next wave (head of bob)"));
        assertTrue(paid.contains("2: 14 GOLD_NUGGET\n"));
        assertTrue(server.run("click ana 0").contains("[ana] Someone already paid for bob."));
        assertTrue(server.run("click ana 22", "tick").contains("[ana opened] Arena shop"));

        // Starting arena b counts as a wave in another arena and must not bring back bob, who fell
        // in arena a.
        assertTrue(server.run("arena b start").isEmpty(), "another arena's wave brings nobody back");
        String back = server.run("arena a wave", "look bob", "arena a");
        assertTrue(back.contains("[bob] You are back, thanks to ana!"), back);
        assertTrue(back.contains("[ana] bob is back, thanks to ana."));
        assertTrue(back.matches("(?s).*bob #\\d+ at 0.0 64.0 0.0, health 20.0, food 20.*"), "at the payer's place");
        assertTrue(back.contains("0: 1 STONE_SWORD"));
        assertTrue(back.contains("players [ana, bob], spectators []"));
    }

    /**
     * Covers the cases with no revive: a menu opened before bob left, carl with no coins, a payer
     * who dies or leaves (both players are told and there is no refund), and the end of the match,
     * which empties the list of the fallen.
     */
    @Test
    void revivesAreRefusedCancelledAndCleared() throws Exception {
        Servidor server = started("ana", "bob", "carl");
        server.run("give ana GOLD_NUGGET 60", "arena a die bob", "as ana ma shop", "click ana 4", "tick");
        server.run("arena a leave bob");
        assertTrue(server.run("click ana 0").contains("[ana] bob can't be revived now."), "the menu was stale");

        server.run("arena a join bob", "arena a die bob", "as carl ma shop", "click carl 4", "tick");
        assertTrue(server.run("click carl 0").contains("[carl] You need 50 more coins."));
        server.run("as ana ma shop", "click ana 4", "tick", "click ana 0");
        // ana paid 50 of her 60 coins; her death cancels bob's revive, so the wave below returns
        // nobody.
        String cancelled = server.run("arena a die ana");
        assertTrue(cancelled.contains("[bob] The revive of bob paid by ana was cancelled."), cancelled);
        assertTrue(cancelled.contains("[ana] The revive of bob paid by ana was cancelled."));
        assertFalse(server.run("arena a wave").contains("back"), "no refund and no revive");

        // ana leaves, so bob is the only fallen head again.
        server.run("arena a leave ana", "give carl GOLD_NUGGET 50", "as carl ma shop", "click carl 4", "tick", "click carl 0");
        assertTrue(server.run("arena a leave carl").contains("[bob] The revive of bob paid by carl was cancelled."));

        server.run("arena a end", "arena a join ana", "arena a start", "as ana ma shop", "click ana 4", "tick");
        assertTrue(server.run("look ana").contains("4: 1 BARRIER 'Nobody has fallen'"), "the end forgets the fallen");
    }

    /**
     * The asserted figures fit killed = total minus left, where the total is the most monsters
     * seen alive in the wave: 3 spawned, one killed and 2 more spawned gives 4 alive, so the total
     * becomes 4 and killed reads 0; the next kill shows 3 left and 1/4. bob, as a spectator, sees
     * the same bar.
     */
    @Test
    void theCounterShowsTheWaveToPlayersAndSpectatorsAndHides() throws Exception {
        Servidor server = started("ana");
        server.run("join bob", "arena a spec bob");
        List<String> zombies = Servidor.ids(server.run("arena a spawn ZOMBIE 3"));
        String shown = server.run("tick 5");
        assertTrue(shown.contains("[ana boss bar shown] Wave 1: 3 left (0/3 killed)"), shown);
        assertTrue(shown.contains("[bob boss bar shown] Wave 1: 3 left (0/3 killed)"));
        server.run("hit ana " + zombies.get(0) + " 100", "arena a spawn ZOMBIE 2", "tick 5");
        assertTrue(server.run("look bob").contains("boss bar Wave 1: 4 left (0/4 killed) (RED"), "the total only grows");
        server.run("hit ana " + zombies.get(1) + " 100", "tick 5");
        assertTrue(server.run("look ana").contains("boss bar Wave 1: 3 left (1/4 killed)"));
        server.run("arena a wave", "tick 5");
        assertTrue(server.run("look ana").contains("boss bar Wave 2: 3 left (0/3 killed)"), "a new wave starts over");

        Servidor.write(folder, "config.yml", "contador-mobs:\n  activado: false\n");
        assertTrue(server.run("ma shop reload", "tick 5").contains("[ana boss bar hidden] Wave 2"));
        Servidor.write(folder, "config.yml", "contador-mobs:\n  activado: true\n");
        server.run("ma shop reload", "arena a end", "arena a join ana", "arena a start", "tick 5");
        assertTrue(server.run("look ana").contains("boss bar Wave 1 cleared! (GREEN, 0.0)"));
        assertTrue(server.run("arena a end", "tick 5").contains("[ana boss bar hidden] Wave 1 cleared!"));
    }

    /**
     * The lower-case zombie still matches ZOMBIE, and NOT_A_MOB does not block the list. By wave 4
     * the wave-1 zombie reads 0.2530 (0.23 × 1.10) and a zombie spawned in wave 4 reads 0.2760
     * (0.23 × 1.20), so steps add to the base instead of compounding (that would give 0.2783); the
     * unlisted skeleton keeps 0.2300.
     */
    @Test
    void listedMonstersSpeedUpOncePerBlockOfWaves() throws Exception {
        Servidor.write(folder, "config.yml", "zombies-rapidos:\n  tipos: [zombie, NOT_A_MOB]\n  cada-oleadas: 2\n  porcentaje: 10\n");
        Servidor server = started("ana");
        server.run("arena a spawn ZOMBIE", "tick 10");
        assertTrue(server.run("arena a").contains("ZOMBIE at 0.0 64.0 20.0, health 20.0, speed 0.2300"), "wave 1: no tier yet");
        server.run("arena a wave", "arena a spawn SKELETON", "tick 10", "arena a wave", "arena a wave", "arena a spawn ZOMBIE", "tick 10");
        String state = server.run("arena a");
        assertTrue(state.contains("ZOMBIE at 0.0 64.0 20.0, health 20.0, speed 0.2530"), state);
        assertTrue(state.contains("SKELETON at 0.0 64.0 20.0, health 20.0, speed 0.2300"));
        assertTrue(state.contains("ZOMBIE at 0.0 64.0 20.0, health 20.0, speed 0.2760"), "wave 4: two tiers for new ones");
    }
}
