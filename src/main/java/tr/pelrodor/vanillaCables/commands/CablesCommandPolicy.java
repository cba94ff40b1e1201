/*
 * Turns the arguments of the cables command and a few facts about the sender into one Action,
 * without touching the server. The command service then acts on that single result.
 */
package tr.pelrodor.vanillaCables.commands;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class CablesCommandPolicy {
    public enum Action { OPEN_RECIPES, ENABLE_OVERRIDE, DISABLE_OVERRIDE, STATUS_OVERRIDE, DENIED, PLAYER_ONLY, USAGE }

    private CablesCommandPolicy() {}

    /**
     * Only the first word's case is ignored. The permission check runs before the player check, so
     * a console without permission gets DENIED rather than PLAYER_ONLY. Any other argument count
     * falls through to USAGE, for example an empty list or "recipes extra". An unknown
     * admin-override subcommand also gives USAGE, but only after both checks pass.
     */
    public static Action decide(List<String> arguments, boolean player, boolean recipesPermission, boolean overridePermission) {
        Objects.requireNonNull(arguments, "arguments");
        if (arguments.size() == 1 && "recipes".equals(lower(arguments.getFirst()))) {
            if (!recipesPermission) return Action.DENIED;
            return player ? Action.OPEN_RECIPES : Action.PLAYER_ONLY;
        }
        if (arguments.size() == 2 && "admin-override".equals(lower(arguments.getFirst()))) {
            if (!overridePermission) return Action.DENIED;
            if (!player) return Action.PLAYER_ONLY;
            return switch (lower(arguments.get(1))) {
                case "enable" -> Action.ENABLE_OVERRIDE;
                case "disable" -> Action.DISABLE_OVERRIDE;
                case "status" -> Action.STATUS_OVERRIDE;
                default -> Action.USAGE;
            };
        }
        return Action.USAGE;
    }

    /**
     * Locale.ROOT keeps lowercasing independent of the server's default locale, whose case rules
     * could otherwise change how "recipes" or "admin-override" match.
     */
    private static String lower(String value) { return value.toLowerCase(Locale.ROOT); }
}
