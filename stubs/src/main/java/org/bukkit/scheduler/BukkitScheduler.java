// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the main thread at ticks, or off it. Scheduling for a disabled plug-in throws
 * IllegalStateException.
 */
public interface BukkitScheduler {
    /** Runs on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs after the delay in ticks (at least one). */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Runs after the delay, then every period ticks until cancelled. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Runs on another thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    void cancelTasks(Plugin plugin);
}
