/*
 * Binds the cables command to its handlers when the plugin starts. Each invocation is passed to
 * CablesCommandPolicy, and the service carries out the returned Action: it opens the recipe
 * browser, changes the sender's entry in the admin override registry, or replies with a localized
 * message. The reply locale comes from the sender when it is a player. start() must run before the
 * command can be used, and stop() does nothing because Bukkit keeps the binding.
 */
package tr.pelrodor.vanillaCables.commands;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.adapter.paper.RecipeBrowserService;
import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.admin.AdminOverrideRegistry;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;

public final class CablesCommandService implements LifecycleService, TabExecutor {
    public static final String RECIPES_PERMISSION = "vanillacables.recipes";
    public static final String OVERRIDE_PERMISSION = "vanillacables.admin.override";

    private final JavaPlugin plugin;
    private final LocalizationService localization;
    private final RecipeBrowserService recipes;
    private final AdminOverrideRegistry overrides;

    public CablesCommandService(JavaPlugin plugin, LocalizationService localization, RecipeBrowserService recipes, AdminOverrideRegistry overrides) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.localization = Objects.requireNonNull(localization, "localization");
        this.recipes = Objects.requireNonNull(recipes, "recipes");
        this.overrides = Objects.requireNonNull(overrides, "overrides");
    }

    @Override
    public void start() {
        // The command must be declared in plugin.yml. Otherwise getCommand returns null, and start
        // fails at once with a NullPointerException naming the missing command.
        PluginCommand command = Objects.requireNonNull(plugin.getCommand("cables"), "cables command is missing from plugin.yml");
        command.setExecutor(this);
        command.setTabCompleter(this);
    }

    @Override
    public void stop() {}

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // player stays null for consoles and command blocks. That null is passed to decide as
        // false.
        Player player = sender instanceof Player candidate ? candidate : null;
        // decide returns OPEN_RECIPES or any of the override actions only when the player flag is
        // true. That is why the branches below can call player.getUniqueId() without a null check.
        CablesCommandPolicy.Action action = CablesCommandPolicy.decide(
                List.of(args), player != null, sender.hasPermission(RECIPES_PERMISSION), sender.hasPermission(OVERRIDE_PERMISSION));
        switch (action) {
            case OPEN_RECIPES -> recipes.open(player);
            case ENABLE_OVERRIDE -> { overrides.enable(player.getUniqueId()); send(sender, player, "commands.override.enabled"); }
            case DISABLE_OVERRIDE -> { overrides.disable(player.getUniqueId()); send(sender, player, "commands.override.disabled"); }
            case STATUS_OVERRIDE -> send(sender, player, overrides.isEnabled(player.getUniqueId())
                    ? "commands.override.status-enabled" : "commands.override.status-disabled");
            case DENIED -> send(sender, player, "commands.denied");
            // No player is passed here, so the message is requested with a null locale.
            case PLAYER_ONLY -> send(sender, null, "commands.player-only");
            case USAGE -> send(sender, player, "commands.usage");
        }
        // Always returning true stops Bukkit from also printing the usage line from plugin.yml.
        // The policy's USAGE action sends its own message instead.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions ignore permissions and the partly typed word. Bukkit receives the full list
        // for the first argument and for the admin-override subcommand.
        if (args.length == 1) return List.of("recipes", "admin-override");
        if (args.length == 2 && "admin-override".equalsIgnoreCase(args[0])) return List.of("enable", "disable", "status");
        return List.of();
    }

    private void send(CommandSender sender, Player player, String key) {
        // The player's locale is turned into a language tag such as "en-US". Non-player senders
        // give null.
        String locale = player == null ? null : player.locale().toLanguageTag();
        sender.sendMessage(Component.text(localization.text(locale, key, Map.of())));
    }
}
