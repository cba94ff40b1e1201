// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners registered for its class. */
public abstract class Event {
    private final boolean async;

    protected Event() { this(false); }

    protected Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }

    public boolean isAsynchronous() { return async; }

    /** Whether an action may go ahead. */
    public enum Result { DENY, DEFAULT, ALLOW }
}
