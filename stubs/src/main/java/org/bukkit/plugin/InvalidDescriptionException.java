// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.plugin;

/** plugin.yml is missing or malformed. */
public class InvalidDescriptionException extends Exception {
    public InvalidDescriptionException(String message) { super(message); }
}
