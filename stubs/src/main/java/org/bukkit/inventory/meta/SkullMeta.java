// Part of the stand-in for Paper (not Paper itself): the meta of a player head.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
    private String owner;

    public boolean setOwningPlayer(Player player) {
        owner = player == null ? null : player.getName();
        return true;
    }

    @Override
    protected Object extra() {
        return owner == null ? null : "head of " + owner;
    }
}
