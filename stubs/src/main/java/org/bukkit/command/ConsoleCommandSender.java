// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

/** The server console. */
public interface ConsoleCommandSender extends CommandSender {
}
