// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.permissions;

/** Something that holds permissions. */
public interface Permissible {
    boolean isOp();

    void setOp(boolean op);

    boolean hasPermission(String name);

    boolean hasPermission(Permission permission);

    boolean isPermissionSet(String name);
}
