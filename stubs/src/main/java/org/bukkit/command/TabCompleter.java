// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

import java.util.List;

/** Suggests the next argument of a command. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
