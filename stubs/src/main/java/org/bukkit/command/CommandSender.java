// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.permissions.Permissible;

/** Whoever runs a command: a player or the console. */
public interface CommandSender extends Permissible {
    void sendMessage(Component message);

    void sendMessage(String message);

    String getName();
}
