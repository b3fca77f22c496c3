// Part of the stand-in for the MobArena plug-in (not MobArena itself): the plug-in, with its arenas and the /ma command.
package com.garbagemule.MobArena;

import com.garbagemule.MobArena.commands.CommandHandler;
import com.garbagemule.MobArena.framework.ArenaMaster;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MobArena extends JavaPlugin implements Listener {
    private final ArenaMaster arenaMaster = new ArenaMaster();

    public ArenaMaster getArenaMaster() {
        return arenaMaster;
    }

    @Override
    public void onEnable() {
        getCommand("ma").setExecutor(new CommandHandler(this));
        getServer().getPluginManager().registerEvents(this, this);
    }

    /** A monster of an arena died: it leaves the arena's sets and ArenaKillEvent fires. */
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        for (var arena : arenaMaster.getArenas()) arena.monsterDied(event.getEntity(), event.getKiller());
    }
}
