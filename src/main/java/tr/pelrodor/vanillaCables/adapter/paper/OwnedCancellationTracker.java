/*
 * Holds marked events weakly, so each entry drops once its event is garbage collected; listeners
 * ask it whether an event was marked.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.event.Event;

public final class OwnedCancellationTracker {
	private final Set<Event> owned = Collections.newSetFromMap(new WeakHashMap<>());

	public void mark(Event event) {
		owned.add(event);
	}

	public boolean isOwned(Event event) {
		return owned.contains(event);
	}
}
