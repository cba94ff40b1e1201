// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
    /** False makes the server send the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
