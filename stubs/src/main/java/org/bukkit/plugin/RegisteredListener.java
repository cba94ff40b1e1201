// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One @EventHandler method of a listener, registered for its plug-in. */
public class RegisteredListener {
    private final Listener listener;
    private final Plugin plugin;
    private final EventPriority priority;
    private final boolean ignoreCancelled;
    private final Class<? extends Event> eventClass;
    private final Method method;

    /**
     * Takes the handler Method itself, whereas Bukkit's constructor takes an EventExecutor.
     */
    public RegisteredListener(Listener listener, Plugin plugin, EventPriority priority, boolean ignoreCancelled,
            Class<? extends Event> eventClass, Method method) {
        this.listener = Objects.requireNonNull(listener, "listener");
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.priority = Objects.requireNonNull(priority, "priority");
        this.ignoreCancelled = ignoreCancelled;
        this.eventClass = Objects.requireNonNull(eventClass, "eventClass");
        this.method = Objects.requireNonNull(method, "method");
    }

    public Listener getListener() { return listener; }
    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }
    public Class<? extends Event> getEventClass() { return eventClass; }

    /** Calls the method, unless it ignores cancelled events and this one is cancelled. */
    public void callEvent(Event event) throws Throwable {
        if (ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled()) return;
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException failure) {
            // The handler's own exception is rethrown unwrapped, whereas Bukkit's callEvent throws
            // EventException.
            throw failure.getCause();
        }
    }

    @Override
    public String toString() {
        return plugin.getName() + ":" + listener.getClass().getSimpleName() + "." + method.getName() + "(" + priority + ")";
    }
}
