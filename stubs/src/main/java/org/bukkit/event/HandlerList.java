// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/**
 * The registered listener methods. The stand-in keeps one list for all event classes and picks
 * the handlers whose parameter type accepts the event.
 */
public class HandlerList {
    private static final List<RegisteredListener> ALL = new CopyOnWriteArrayList<>();

    /** Adds a registration (used by the plugin manager). */
    public static void register(RegisteredListener listener) {
        ALL.add(listener);
    }

    /** The handlers for this event, LOWEST to MONITOR, in registration order within a priority. */
    public static List<RegisteredListener> handlersFor(Event event) {
        List<RegisteredListener> matching = new ArrayList<>();
        for (RegisteredListener listener : ALL) {
            if (listener.getEventClass().isInstance(event)) matching.add(listener);
        }
        matching.sort(Comparator.comparing(RegisteredListener::getPriority));
        return matching;
    }

    public static void unregisterAll(Listener listener) {
        ALL.removeIf(registration -> registration.getListener() == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        ALL.removeIf(registration -> registration.getPlugin() == plugin);
    }

    /** Removes every registration (the stand-in server does this when it stops). */
    public static void unregisterAll() {
        ALL.clear();
    }
}
