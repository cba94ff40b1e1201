// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration;

/** The configuration text could not be read. */
public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) { super(message); }

    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
