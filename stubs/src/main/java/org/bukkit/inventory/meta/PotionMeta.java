// Part of the stand-in for Paper (not Paper itself): the meta of potions and tipped arrows.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType base;

    public void setBasePotionType(PotionType type) {
        base = type;
    }

    @Override
    protected Object extra() {
        return base;
    }
}
