// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main-thread tasks run when the server ticks; async tasks run on a thread pool. A tick waits for
 * the async tasks in flight, so what they hand back with runTask runs on the next tick and a run
 * stays repeatable.
 */
public final class StandInScheduler implements BukkitScheduler {
    private final Logger logger;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "standin-async");
        thread.setDaemon(true);
        return thread;
    });
    private int asyncInFlight;
    private long currentTick;

    public StandInScheduler(Logger logger) {
        this.logger = Objects.requireNonNull(logger, "logger");
    }

    private final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin owner, Runnable runnable, long nextRun, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (StandInScheduler.this) {
                tasks.remove(this);
            }
        }

        private void run() {
            try {
                runnable.run();
            } catch (Throwable failure) {
                logger.log(Level.WARNING, "Plugin " + owner.getName() + " generated an exception while executing task " + id, failure);
            }
        }
    }

    private static void requireEnabled(Plugin plugin, Runnable task) {
        Objects.requireNonNull(plugin, "plugin");
        Objects.requireNonNull(task, "task");
        if (!plugin.isEnabled()) {
            // Bukkit's scheduler throws IllegalPluginAccessException with this message; this stub
            // throws IllegalStateException instead, so a catch written for the Bukkit exception
            // does not match it.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
    }

    private synchronized Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        requireEnabled(plugin, runnable);
        Task task = new Task(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        requireEnabled(plugin, runnable);
        Task task = new Task(plugin, runnable, currentTick, -1);
        synchronized (this) {
            asyncInFlight++;
        }
        async.execute(() -> {
            try {
                if (!task.cancelled) task.run();
            } finally {
                synchronized (StandInScheduler.this) {
                    asyncInFlight--;
                    StandInScheduler.this.notifyAll();
                }
            }
        });
        return task;
    }

    @Override
    public synchronized void cancelTasks(Plugin plugin) {
        // Async tasks are never put in tasks, so this leaves a plug-in's async tasks that have not
        // started yet uncancelled, whereas Bukkit's cancelTasks covers a plug-in's async tasks as
        // well.
        tasks.removeIf(task -> {
            if (task.owner != plugin) return false;
            task.cancelled = true;
            return true;
        });
    }

    public synchronized long currentTick() {
        return currentTick;
    }

    /** Advances one tick: runs the due main-thread tasks in order, then waits for async work. */
    public void tick() {
        List<Task> due;
        long tick;
        synchronized (this) {
            tick = ++currentTick;
            due = new ArrayList<>();
            for (Task task : tasks) {
                if (task.nextRun <= tick) due.add(task);
            }
            due.sort(Comparator.comparingLong((Task task) -> task.nextRun).thenComparingInt(task -> task.id));
            for (Task task : due) {
                if (task.period < 0) tasks.remove(task);
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.period > 0) {
                synchronized (this) {
                    task.nextRun = tick + task.period;
                }
            }
            task.run();
        }
        awaitAsync();
    }

    /** Blocks until no async task is running. */
    public synchronized void awaitAsync() {
        while (asyncInFlight > 0) {
            try {
                wait();
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for async work, then stops the thread pool. */
    public void shutdown() {
        awaitAsync();
        async.shutdown();
        try {
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
