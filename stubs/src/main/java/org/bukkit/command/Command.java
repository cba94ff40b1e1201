// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

import java.util.List;
import java.util.Objects;

/** A named command. */
public abstract class Command {
    private final String name;
    private String usageMessage;
    private String permission;

    protected Command(String name) {
        this.name = Objects.requireNonNull(name, "name");
        this.usageMessage = "/" + name;
    }

    /** Runs the command; true when it was handled. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** The suggestions for the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }

    public String getUsage() { return usageMessage; }
    public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
    public void setPermission(String permission) { this.permission = permission; }

    /** Whether the sender holds the command's permission (always, when it has none). */
    public boolean testPermissionSilent(CommandSender target) {
        return permission == null || permission.isEmpty() || target.hasPermission(permission);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + name + ")"; }
}
