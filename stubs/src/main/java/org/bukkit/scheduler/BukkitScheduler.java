// Stand-in for Paper's org.bukkit.scheduler.BukkitScheduler: runs tasks on the main thread when
// the server ticks. Tasks may be added from any thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    /** The first run is delay ticks away, but at least the next tick; a period of 0 runs once. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // In Paper a period of 0 repeats every tick, and only a negative period runs once.
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Host-only: one tick, running every task that is due, in the order they were scheduled. */
    public void mainThreadHeartbeat() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (BukkitTask task : tasks) if (task.nextRun <= currentTick) due.add(task);
        }
        for (BukkitTask task : due) {
            // Rescheduled or dropped before it runs, so a task that throws does not stay due.
            synchronized (this) {
                if (task.period > 0 && !task.isCancelled()) task.nextRun += task.period;
                else tasks.remove(task);
            }
            if (!task.isCancelled()) task.task.run();
        }
    }
}
