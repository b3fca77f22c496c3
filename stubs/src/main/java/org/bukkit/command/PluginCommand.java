// Part of the stand-in for Paper (not Paper itself): a plug-in's command and the executor its owner set.
package org.bukkit.command;

public class PluginCommand {
    private CommandExecutor executor;

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
