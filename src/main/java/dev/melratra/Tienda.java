/*
 * Reads the "tienda" config section into a record holding the row count, three button slots, a
 * filler material and a map from slot to article. load places slots in a fixed order: info, then
 * revive, then mystery box, then articles. Each one is checked against those already placed, so on
 * a clash the later one is hidden, not the earlier. Bad articles throw IllegalArgumentException,
 * either from the slot checks or from createItem. The exception is logged and that entry is
 * skipped, so one bad entry does not stop the others from loading.
 */
package dev.melratra;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.key.Key;

import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/** Contenido y distribución de la tienda, leído de config.yml (sección "tienda"). */
record Tienda(int rows, int infoSlot, int reviveSlot, int boxSlot, Material filler,
              Map<Integer, Articulo> articles) {

    /** Un artículo de la tienda ya construido, con su precio en monedas. */
    record Articulo(String id, ItemStack item, int price) {
    }

    /** Lee la sección "tienda" de config.yml, descartando artículos mal configurados. */
    static Tienda load(MelraTra plugin) {
        ConfigurationSection root = plugin.getConfig().getConfigurationSection("tienda");
        if (root == null) {
            // If the section is missing, an empty one is created, so every lookup below falls back
            // to its default instead of needing null checks.
            root = plugin.getConfig().createSection("tienda");
        }
        // Rows are clamped to 1 to 6: filas 0 becomes 1 and filas 9 becomes 6. The default of 5
        // gives 45 slots.
        int rows = Math.max(1, Math.min(6, root.getInt("filas", 5)));
        int size = rows * 9;

        int infoSlot = root.getInt("slot-info", 40);
        // A negative configured value is left alone and also means hidden, because the menu only
        // draws the info item when the slot is 0 or more.
        if (infoSlot >= size) {
            infoSlot = -1; // fuera del menú: simplemente no se muestra el resumen
        }

        // -1 marks the revive button as off, whether it is disabled in config or rejected below.
        int reviveSlot = plugin.getConfig().getBoolean("revivir.activado", true)
                ? plugin.getConfig().getInt("revivir.slot", 4) : -1;
        // Only slot-info is compared here, because it is the only slot placed before this one.
        // With 5 rows the defaults 4 and 40 both fit in 45 slots.
        if (reviveSlot >= 0 && (reviveSlot >= size || reviveSlot == infoSlot)) {
            plugin.getLogger().warning("revivir.slot is outside the menu or the same as slot-info; "
                    + "revive button hidden.");
            reviveSlot = -1;
        }

        int boxSlot = plugin.getConfig().getBoolean("caja-misteriosa.activado", true)
                ? plugin.getConfig().getInt("caja-misteriosa.slot", 41) : -1;
        // The box is checked against both earlier buttons. For example, with filas 4 (36 slots)
        // the default slot 41 is out of range and the box is hidden.
        if (boxSlot >= 0 && (boxSlot >= size || boxSlot == infoSlot || boxSlot == reviveSlot)) {
            plugin.getLogger().warning("caja-misteriosa.slot is outside the menu or used by "
                    + "another button; mystery box hidden.");
            boxSlot = -1;
        }

        // Unknown names and materials that are not items fall back to AIR, which the menu treats
        // as no filler.
        Material filler = Material.matchMaterial(root.getString("relleno", "AIR"));
        if (filler == null || !filler.isItem()) {
            filler = Material.AIR;
        }

        Map<Integer, Articulo> articles = new HashMap<>();
        ConfigurationSection section = root.getConfigurationSection("articulos");
        if (section != null) {
            for (String id : section.getKeys(false)) {
                ConfigurationSection entry = section.getConfigurationSection(id);
                if (entry == null) {
                    continue;
                }
                try {
                    // The -1 default makes a missing slot fail the range check. Since negative
                    // slots are rejected first, a hidden button's -1 can never match an article.
                    int slot = entry.getInt("slot", -1);
                    if (slot < 0 || slot >= size || slot == infoSlot || slot == reviveSlot
                            || slot == boxSlot) {
                        throw new IllegalArgumentException("slot " + slot + " is outside the menu "
                                + "or used by the info, revive or mystery box button");
                    }
                    // The article reached first in key order keeps the slot; each later article on
                    // that slot is logged and dropped.
                    if (articles.containsKey(slot)) {
                        throw new IllegalArgumentException("slot " + slot + " is already used by '"
                                + articles.get(slot).id() + "'");
                    }
                    // A price of 0 is accepted, so free articles are possible; only a missing or
                    // negative price is rejected.
                    int price = entry.getInt("precio", -1);
                    if (price < 0) {
                        throw new IllegalArgumentException("missing 'precio' (price)");
                    }
                    // createItem can also throw IllegalArgumentException, and that is caught below
                    // the same way as a slot error.
                    articles.put(slot, new Articulo(id, createItem(entry), price));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Shop article '" + id + "' ignored: "
                            + e.getMessage());
                }
            }
        }
        plugin.getLogger().info("Shop loaded with " + articles.size() + " articles.");
        return new Tienda(rows, infoSlot, reviveSlot, boxSlot, filler, articles);
    }

    /** Construye un ItemStack desde una entrada de artículo del config. Lanza si es inválida. */
    static ItemStack createItem(ConfigurationSection entry) {
        String materialName = entry.getString("material", "");
        Material material = Material.matchMaterial(materialName);
        // The empty default name matches no material, so an entry without "material" fails here.
        // Air and materials that are not items are rejected too.
        if (material == null || !material.isItem() || material.isAir()) {
            throw new IllegalArgumentException("unknown material '" + materialName + "'");
        }
        // A cantidad below 1 is raised to 1. No upper limit is applied here.
        ItemStack item = new ItemStack(material, Math.max(1, entry.getInt("cantidad", 1)));
        ItemMeta meta = item.getItemMeta();

        ConfigurationSection enchants = entry.getConfigurationSection("encantamientos");
        if (enchants != null) {
            Registry<Enchantment> registry = RegistryAccess.registryAccess()
                    .getRegistry(RegistryKey.ENCHANTMENT);
            for (String enchantName : enchants.getKeys(false)) {
                // Names are lower-cased because registry keys are lower-case. A name without a
                // namespace resolves in the minecraft namespace; one that is no key is unknown.
                String keyName = enchantName.toLowerCase(Locale.ROOT);
                // The parseable check keeps malformed names away from Key.key and sends them down
                // the unknown-enchantment path.
                Enchantment enchantment = Key.parseable(keyName) ? registry.get(Key.key(keyName)) : null;
                if (enchantment == null) {
                    throw new IllegalArgumentException("unknown enchantment '" + enchantName + "'");
                }
                // The level comes from the config value, default 1. The true flag ignores the
                // normal level limit, so a value such as sharpness: 10 is kept as given.
                meta.addEnchant(enchantment, enchants.getInt(enchantName, 1), true);
            }
        }

        String potionName = entry.getString("pocion");
        if (potionName != null) {
            // Only items whose meta is a PotionMeta accept "pocion". Any other material with that
            // key makes the whole article invalid.
            if (!(meta instanceof PotionMeta potionMeta)) {
                throw new IllegalArgumentException("'pocion' only works for potions and tipped arrows");
            }
            try {
                // The name is upper-cased for the enum lookup, so "strong_healing" becomes
                // STRONG_HEALING. valueOf's exception is rethrown with a readable message.
                potionMeta.setBasePotionType(PotionType.valueOf(potionName.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("unknown potion '" + potionName + "'");
            }
        }

        String name = entry.getString("nombre");
        if (name != null) {
            meta.displayName(MelraTra.colorize(name));
        }
        // The edited meta only takes effect once it is written back onto the stack.
        item.setItemMeta(meta);
        return item;
    }
}
