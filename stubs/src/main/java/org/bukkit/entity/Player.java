// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.command.CommandSender;

/** A connected player. */
public interface Player extends HumanEntity, CommandSender {
    Locale locale();

    boolean isSneaking();

    void setSneaking(boolean sneaking);
}
