// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.permissions;

import java.util.Objects;

/** A permission declared by a plug-in, with its default. */
public class Permission {
    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final PermissionDefault defaultValue;

    public Permission(String name, String description, PermissionDefault defaultValue) {
        this.name = Objects.requireNonNull(name, "name");
        this.defaultValue = defaultValue == null ? DEFAULT_PERMISSION : defaultValue;
    }

    public String getName() { return name; }
    public PermissionDefault getDefault() { return defaultValue; }

    @Override
    public String toString() { return name + " (default " + defaultValue + ")"; }
}
