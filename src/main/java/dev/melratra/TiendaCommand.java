/*
 * Adds a MobArena subcommand, "/ma shop" or "/ma tienda", that opens the shop for a player, or
 * reloads the settings when given a reload word and the sender has the admin permission.
 */
package dev.melratra;

import com.garbagemule.MobArena.commands.Command;
import com.garbagemule.MobArena.commands.CommandInfo;
import com.garbagemule.MobArena.framework.ArenaMaster;

import java.util.Arrays;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@CommandInfo(
        name = "shop",
        pattern = "shop|tienda",
        usage = "/ma shop",
        desc = "open the arena shop",
        permission = "melratra.use")
final class TiendaCommand implements Command {

    private final MelraTra plugin;

    TiendaCommand(MelraTra plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean execute(ArenaMaster arenaMaster, CommandSender sender, String... args) {
        // The reload word can be at any position and in any case, so "/ma shop RELOAD" and "/ma
        // tienda x recargar" both reload.
        boolean recargar = Arrays.stream(args)
                .anyMatch(a -> a.equalsIgnoreCase("recargar") || a.equalsIgnoreCase("reload"));
        if (recargar) {
            // Reloading needs the admin permission on top of melratra.use.
            if (!sender.hasPermission("melratra.admin")) {
                sender.sendMessage(plugin.text("mensajes.sin-permiso"));
                return true;
            }
            plugin.loadSettings();
            sender.sendMessage(plugin.text("mensajes.recargado"));
            return true;
        }
        // A sender that is not a player, such as the console, gets no reply when not reloading,
        // yet the method still returns true, as it does on every path.
        if (sender instanceof Player player) {
            plugin.openShop(player);
        }
        return true;
    }
}
