// Part of the stand-in for Paper (not Paper itself): a scheduled task.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable work;
    final long period;
    long next;
    boolean cancelled;

    BukkitTask(Runnable work, long next, long period) {
        this.work = work;
        this.next = next;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
