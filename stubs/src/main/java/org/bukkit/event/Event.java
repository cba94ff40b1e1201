// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

/** Something that happened on the server, passed to the listeners registered for its class. */
public abstract class Event {
    protected Event() { }

    public String getEventName() { return getClass().getSimpleName(); }

    /** Whether an action may go ahead. */
    public enum Result { DENY, DEFAULT, ALLOW }
}
