// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a listener method taking one event parameter. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {
    EventPriority priority() default EventPriority.NORMAL;

    /** When true, the method is skipped for events already cancelled. */
    boolean ignoreCancelled() default false;
}
