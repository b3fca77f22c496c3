// Part of the stand-in for Paper (not Paper itself): runs tasks on a tick counter.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable work) {
        return runTaskTimer(plugin, work, 1, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable work, long delay) {
        return runTaskTimer(plugin, work, delay, 0);
    }

    /** A period of 0 runs the task once. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable work, long delay, long period) {
        BukkitTask task = new BukkitTask(work, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public void tick() {
        tick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > tick) continue;
            if (task.period > 0) task.next += task.period;
            else task.cancel();
            task.work.run();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
