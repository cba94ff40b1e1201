// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

/** An event whose action a listener can stop. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
