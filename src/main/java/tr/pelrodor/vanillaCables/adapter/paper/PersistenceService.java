/*
 * Loads component state on start, flushes changed state on a repeating main-thread timer, and
 * flushes once more on stop.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

public final class PersistenceService implements LifecycleService {
	/**
	 * 600 ticks, which is 30 seconds at the standard 20 ticks per second; it serves as both the
	 * first delay and the period.
	 */
	static final long FLUSH_INTERVAL_TICKS = 20L * 30;

	private final JavaPlugin plugin;
	private final ComponentRepository repository;
	private BukkitTask flushTask;

	public PersistenceService(JavaPlugin plugin, ComponentRepository repository) {
		this.plugin = Objects.requireNonNull(plugin, "plugin");
		this.repository = Objects.requireNonNull(repository, "repository");
	}

	@Override
	public void start() throws IOException {
		ComponentRepository.LoadResult result = repository.load();
		result.invalidRecords().forEach(record -> plugin.getLogger().warning("Isolated invalid component record: " + record));
		plugin.getLogger().info(
			"Loaded " + result.cableCount() + " cable(s) and " + result.busCount() + " bus(es); "
				+ result.invalidRecords().size() + " invalid record(s)"
		);
		flushTask = plugin.getServer().getScheduler().runTaskTimer(
			plugin,
			this::flushBatch,
			FLUSH_INTERVAL_TICKS,
			FLUSH_INTERVAL_TICKS
		);
	}

	/**
	 * A failed periodic write is logged here instead of propagating, and the next interval calls
	 * flushIfDirty again.
	 */
	private void flushBatch() {
		try {
			repository.flushIfDirty();
		} catch (IOException exception) {
			plugin.getLogger().log(Level.SEVERE, "Could not write component state; changes stay pending", exception);
		}
	}

	@Override
	public void stop() throws IOException {
		// The timer is cancelled before the final flush so no scheduled flush follows it. Unlike
		// the timer, a write failure here propagates to the caller of stop.
		if (flushTask != null) {
			flushTask.cancel();
			flushTask = null;
		}
		repository.flushIfDirty();
	}
}
