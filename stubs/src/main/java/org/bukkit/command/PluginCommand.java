// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.command;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.Plugin;

/** A command a plug-in declared in plugin.yml. */
public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = Objects.requireNonNull(owner, "owner");
    }

    /**
     * Checks the permission, then runs the executor (the plug-in itself when none was set); a
     * false result sends the usage.
     */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!owningPlugin.isEnabled()) {
            throw new IllegalStateException("Cannot execute command '" + label + "': " + owningPlugin.getName() + " is disabled");
        }
        if (!testPermissionSilent(sender)) {
            sender.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command."));
            return true;
        }
        boolean handled = getExecutor().onCommand(sender, this, label, args);
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(Component.text(line));
            }
        }
        return handled;
    }

    /** The completer's suggestions; null from it (or no completer) gives none. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer
                : getExecutor() instanceof TabCompleter fallback ? fallback : null;
        if (source == null) return List.of();
        List<String> result = source.onTabComplete(sender, this, alias, args);
        return result == null ? List.of() : result;
    }

    public CommandExecutor getExecutor() {
        return executor != null ? executor : owningPlugin;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public Plugin getPlugin() { return owningPlugin; }
}
