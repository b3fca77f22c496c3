// Part of the stand-in for Paper (not Paper itself): a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
