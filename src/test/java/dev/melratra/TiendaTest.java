/*
 * Tests the arena shop through clicks and inventory listings. inArena puts ana and bob in arena a
 * without starting it, and the shop still opens. A look lists both ana's inventory and the open
 * menu, so a slot number such as 40 can appear twice. Plain inventory lines end right after the
 * item, and menu lines carry a name or price text. The layout and mystery box tests write
 * tienda.yml before the server starts.
 */
package dev.melratra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6 to 9 and 17: the shop, purchases, its layout, the mystery box and menus that stay shut. */
class TiendaTest {

    @TempDir
    Path folder;

    private Servidor inArena() throws Exception {
        Servidor server = new Servidor(folder);
        server.run("join ana", "join bob", "arena a join ana", "arena a join bob");
        return server;
    }

    /**
     * With 22 coins the 20-coin sword can be bought and the 30-coin chestplate is 8 short. Using
     * the coins held in slot 2, where give put them, opens the shop too.
     */
    @Test
    void theShopOpensOnlyInAMatchByCommandOrCoin() throws Exception {
        Servidor server = new Servidor(folder);
        assertTrue(server.run("join ana", "as ana ma shop").contains("[ana] You can only do that in a match."));
        String shop = server.run("arena a join ana", "give ana GOLD_NUGGET 22", "as ana ma tienda", "look ana");
        assertTrue(shop.contains("[ana opened] Arena shop (45 slots)"), shop);
        assertTrue(shop.contains("10: 1 IRON_SWORD 'Sharp iron sword' |  | Price: 20 coins | Click to buy {sharpness=2}"));
        assertTrue(shop.contains("13: 1 IRON_CHESTPLATE |  | Price: 30 coins | You need 8 more {protection=1}"));
        assertTrue(shop.contains("4: 1 TOTEM_OF_UNDYING 'Revive a teammate'"));
        assertTrue(shop.contains("40: 22 GOLD_NUGGET 'Your coins: 22'"));
        assertTrue(shop.contains("41: 1 ENDER_CHEST 'Mystery box'"));
        server.run("close ana", "hold ana 2");
        assertTrue(server.run("use ana").contains("[ana opened] Arena shop"));
    }

    @Test
    void aPurchasePaysFromTheGridThenTheOffHandAndGivesArmourIntoItsSlot() throws Exception {
        Servidor server = inArena();
        // 30 coins into the off-hand (slot 40) through the cursor, then 10 in the grid.
        server.run("give ana GOLD_NUGGET 30", "click ana 2", "click ana 40", "give ana GOLD_NUGGET 10", "as ana ma shop");
        // The 20 are taken from the 10 in the grid first and then 10 from the off-hand. That
        // leaves 20 in the off-hand and empties slot 2, where the sword goes.
        assertTrue(server.run("click ana 10").contains("[ana] You bought Sharp iron sword for 20 coins."));
        String look = server.run("look ana");
        assertTrue(look.contains("40: 20 GOLD_NUGGET\n"), look);
        assertFalse(look.contains("2: 10 GOLD_NUGGET"));
        assertTrue(look.contains("2: 1 IRON_SWORD 'Sharp iron sword'"));
        assertTrue(look.contains("40: 20 GOLD_NUGGET 'Your coins: 20'"), "the menu is redrawn");

        // 20 coins against the 30-coin chestplate leaves 10 missing; the 15-coin potion then
        // leaves 5, and 25 more make 30.
        assertTrue(server.run("click ana 13").contains("[ana] You need 10 more coins."));
        assertTrue(server.run("click ana 12").contains("You bought Healing potion for 15 coins."));
        server.run("give ana GOLD_NUGGET 25");
        // Armour goes into its own armour slot, 38 for the chestplate, not into the grid.
        assertTrue(server.run("click ana 13", "look ana").contains("38: 1 IRON_CHESTPLATE {protection=1}"));

        server.run("arena a leave ana");
        // The menu stays open after leaving, but its clicks are refused and it is closed on the
        // next tick.
        assertTrue(server.run("click ana 11").contains("[ana] You can only do that in a match."));
        assertTrue(server.run("tick").contains("[ana closed] Arena shop"));
    }

    @Test
    void roomIsCheckedAsAfterPayingAndAFailedPurchaseChargesNothing() throws Exception {
        Servidor server = inArena();
        // Sword, bread, coins and 33 swords fill the 36 storage slots.
        server.run("give ana GOLD_NUGGET 20", "give ana STONE_SWORD 33", "as ana ma shop");
        // The 20 coins are the whole price, so their slot empties and takes the sword even though
        // no slot was free before.
        assertTrue(server.run("click ana 10").contains("You bought Sharp iron sword"), "paying frees the coins' slot");
        server.run("hold ana 3", "drop ana", "give ana GOLD_NUGGET 21");
        // The 21 coins in slot 3 are more than this article costs, because a shortfall would print
        // a different message. Paying would not empty the slot, so the purchase is refused and
        // nothing is charged.
        assertTrue(server.run("click ana 11").contains("[ana] Your inventory is full."));
        assertTrue(server.run("look ana").contains("3: 21 GOLD_NUGGET\n"));
        // Armour needs no free slot when its own slot is empty.
        assertTrue(server.run("give ana GOLD_NUGGET 10", "click ana 13").contains("You bought Iron Chestplate"));
    }

    @Test
    void theLayoutIsReadFromTiendaYmlSkippingBadArticles() throws Exception {
        // filas 9 still gives a 54-slot menu. slot-info 0 puts the coin display on revivir's slot
        // 0, and caja-misteriosa's slot 60 is past the last slot, 53.
        Servidor.write(folder, "tienda.yml", """
            tienda:
              filas: 9
              slot-info: 0
              relleno: GRAY_STAINED_GLASS_PANE
              articulos:
                bueno: {material: minecraft:bow, slot: 5, precio: 0, cantidad: 0, nombre: '&aLong bow', encantamientos: {POWER: 3}}
                flechas: {material: TIPPED_ARROW, slot: 6, precio: 2, pocion: poison}
                repetido: {material: ARROW, slot: 5, precio: 1}
                en-boton: {material: ARROW, slot: 0, precio: 1}
                fuera: {material: ARROW, slot: 54, precio: 1}
                sin-precio: {material: ARROW, slot: 7}
                raro: {material: DIRT_BLOCK, slot: 8, precio: 1}
                encanto: {material: BOW, slot: 9, precio: 1, encantamientos: {vorpal: 1}}
                espacio: {material: BOW, slot: 15, precio: 1, encantamientos: {fire aspect: 1}}
                pocion-mala: {material: POTION, slot: 10, precio: 1, pocion: flying}
                pocion-en-espada: {material: IRON_SWORD, slot: 11, precio: 1, pocion: healing}
            revivir:
              slot: 0
            caja-misteriosa:
              slot: 60
            """);
        Servidor server = inArena();
        String log = server.arranque;
        assertTrue(log.contains("revivir.slot is outside the menu or the same as slot-info; revive button hidden."), log);
        assertTrue(log.contains("caja-misteriosa.slot is outside the menu or used by another button; mystery box hidden."));
        assertTrue(log.contains("'repetido' ignored: slot 5 is already used by 'bueno'"));
        assertTrue(log.contains("'en-boton' ignored: slot 0 is outside the menu or used by"));
        assertTrue(log.contains("'fuera' ignored: slot 54 is outside"));
        assertTrue(log.contains("'sin-precio' ignored: missing 'precio' (price)"));
        assertTrue(log.contains("'raro' ignored: unknown material 'DIRT_BLOCK'"));
        assertTrue(log.contains("'encanto' ignored: unknown enchantment 'vorpal'"));
        assertTrue(log.contains("'espacio' ignored: unknown enchantment 'fire aspect'"));
        assertTrue(log.contains("'pocion-mala' ignored: unknown potion 'flying'"));
        assertTrue(log.contains("'pocion-en-espada' ignored: 'pocion' only works for potions and tipped arrows"));
        // Only bueno and flechas are left of the eleven articles.
        assertTrue(log.contains("Shop loaded with 2 articles."));

        String shop = server.run("as ana ma shop", "look ana");
        assertTrue(shop.contains("[ana opened] Arena shop (54 slots)"));
        // bueno shows that a minecraft: prefix, a lower-case name, cantidad 0 (shown as 1), price
        // 0, a & colour code and an upper-case enchantment are all accepted.
        assertTrue(shop.contains("5: 1 BOW 'Long bow' |  | Price: 0 coins | Click to buy {power=3}"), shop);
        // The lower-case poison is read as POISON; ana has no coins, so 2 are missing.
        assertTrue(shop.contains("6: 1 TIPPED_ARROW |  | Price: 2 coins | You need 2 more (POISON)"));
        assertTrue(shop.contains("0: 1 GOLD_NUGGET 'Your coins: 0'"));
        // The unused last slot gets the relleno pane with an empty name.
        assertTrue(shop.contains("53: 1 GRAY_STAINED_GLASS_PANE ''"));
        assertTrue(server.run("click ana 5").contains("You bought Long bow for 0 coins."));
    }

    /**
     * nada is refused for weight 0, so every draw gives the totem.
     */
    private static final String ONE_PRIZE = """
        caja-misteriosa:
          precio: 10
          premios:
            nada: {material: DIAMOND, peso: 0}
            totem: {material: TOTEM_OF_UNDYING, rareza: '&6Legendary', peso: 2, anunciar: true}
        """;

    @Test
    void theBoxSpinsStopsOnThePrizeAndReturnsToTheShop() throws Exception {
        Servidor.write(folder, "tienda.yml", ONE_PRIZE);
        Servidor server = inArena();
        assertTrue(server.arranque.contains("Mystery box prize 'nada' ignored: 'peso' (weight) must be greater than 0"));
        server.run("give ana GOLD_NUGGET 15", "as ana ma shop");
        assertTrue(server.run("click ana 41", "tick").contains("[ana opened] Mystery box (27 slots)"));
        // The box costs 10, so 5 of the 15 coins remain as soon as it opens, before the reel
        // stops.
        assertTrue(server.run("look ana").contains("2: 5 GOLD_NUGGET\n"), "the price is taken at once");
        // The prize comes on the 64th tick of the spin, and the shop reopens 40 ticks after that.
        assertFalse(server.run("tick 63").contains("You won"));
        String won = server.run("tick", "look ana");
        assertTrue(won.contains("[ana] You won Totem Of Undying!"), won);
        assertTrue(won.contains("[bob] ana won Totem Of Undying from the mystery box!"));
        // Slots 13 and 3 both show the prize with the rareza line, without its & code.
        assertTrue(won.contains("13: 1 TOTEM_OF_UNDYING | Legendary"), "the reel stops on the prize");
        assertTrue(won.contains("3: 1 TOTEM_OF_UNDYING | Legendary"));
        assertFalse(server.run("tick 39").contains("Arena shop"));
        assertTrue(server.run("tick").contains("[ana opened] Arena shop"));

        assertTrue(server.run("click ana 41").contains("[ana] You need 5 more coins."));
        // A full inventory is refused before paying, when paying frees no slot.
        server.run("give ana STONE_SWORD 32", "give ana GOLD_NUGGET 10");
        // The new 10 coins join the 5 in slot 2; paying 10 leaves 5 there, so no slot frees up and
        // the swords leave no room for the prize.
        assertTrue(server.run("click ana 41").contains("[ana] Your inventory is full."));
        assertTrue(server.run("look ana").contains("2: 15 GOLD_NUGGET\n"));
    }

    @Test
    void closingTheBoxEarlyOrTurningTheReelOffGivesThePrizeAtOnce() throws Exception {
        Servidor.write(folder, "tienda.yml", ONE_PRIZE);
        Servidor server = inArena();
        server.run("give ana GOLD_NUGGET 200", "as ana ma shop", "click ana 41", "tick 10");
        String closed = server.run("close ana", "tick 100");
        assertTrue(closed.contains("[ana] You won Totem Of Undying!"));
        // Closing ten ticks into the spin gives the prize at once and does not reopen the shop.
        assertFalse(closed.contains("opened"), "the shop does not come back");

        // animacion: false goes under caja-misteriosa, so after the reload the prize is given
        // without the spinning menu.
        Servidor.write(folder, "tienda.yml", ONE_PRIZE + "  animacion: false\n");
        server.run("ma shop reload", "as ana ma shop");
        String direct = server.run("click ana 41", "tick 2");
        assertTrue(direct.contains("[ana] You won Totem Of Undying!"));
        assertFalse(direct.contains("Mystery box (27 slots)"));
    }

    @Test
    void prizesAreDrawnByWeight() throws Exception {
        Servidor.write(folder, "tienda.yml", """
            caja-misteriosa:
              premios:
                comun: {material: DIAMOND, peso: 3}
                raro: {material: EMERALD, peso: 1}
            """);
        // The server is not kept; the plugin is found through Bukkit's global server, which this
        // start set up.
        new Servidor(folder);
        CajaMisteriosa caja = ((MelraTra) Bukkit.getServer().getPluginManager().getPlugin("MelraTra")).caja();
        int comunes = 0;
        for (int i = 0; i < 4000; i++) {
            if (caja.randomPrize().id().equals("comun")) comunes++;
        }
        // 4000 draws at weights 3 and 1 should give about 3000 commons; the allowed 200 is over
        // seven standard deviations (√(4000 × 0.75 × 0.25) ≈ 27.4).
        assertEquals(3000, comunes, 200);
    }

    @Test
    void noClickOrDragTakesAnythingOutOfAMenu() throws Exception {
        Servidor server = inArena();
        server.run("give ana GOLD_NUGGET 40", "as ana ma shop");
        // Right clicks on an article, clicks on the player's own slots and drags are all cancelled.
        String after = server.run("click ana 10 right", "click ana 45", "click ana 40", "drag ana 20", "look ana");
        assertFalse(after.contains("You bought"));
        assertTrue(after.contains("cursor 1 AIR"), after);
        assertTrue(after.contains("40: 40 GOLD_NUGGET 'Your coins: 40'"));
        assertTrue(after.contains("2: 40 GOLD_NUGGET\n"));
    }
}
