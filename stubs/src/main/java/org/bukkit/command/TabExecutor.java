// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

/** Both a CommandExecutor and a TabCompleter. */
public interface TabExecutor extends TabCompleter, CommandExecutor {
}
