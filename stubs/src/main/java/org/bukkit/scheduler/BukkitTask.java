// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    void cancel();
}
