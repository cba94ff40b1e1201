// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.permissions;

/** Something that holds permissions. */
public interface Permissible {
    boolean isOp();

    boolean hasPermission(String name);
}
