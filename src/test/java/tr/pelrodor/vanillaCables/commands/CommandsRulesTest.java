/*
 * Checks CablesCommandPolicy.decide, which maps the arguments, whether the sender is a player and
 * the recipes and override permissions to one Action. Permission is checked first, then the
 * player-only rule, then the verb.
 */
package tr.pelrodor.vanillaCables.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static tr.pelrodor.vanillaCables.commands.CablesCommandPolicy.Action.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.commands.CablesCommandPolicy.Action;

class CommandsRulesTest {
    private static Action decide(boolean player, boolean recipes, boolean override, String... args) {
        return CablesCommandPolicy.decide(List.of(args), player, recipes, override);
    }

    @Test
    void permissionIsCheckedBeforeThePlayerOnlyRuleAndBothBeforeTheVerb() {
        // A console without the recipes permission gets DENIED before the player-only rule is
        // consulted.
        assertEquals(DENIED, decide(false, false, true, "recipes"));
        assertEquals(PLAYER_ONLY, decide(false, true, false, "recipes"));
        // admin-override needs the override permission; lacking it yields DENIED even though the
        // verb is invalid.
        assertEquals(DENIED, decide(false, true, false, "admin-override", "nonsense"));
        assertEquals(PLAYER_ONLY, decide(false, false, true, "admin-override", "nonsense"));
        // Only with every check passed does the unknown verb give USAGE.
        assertEquals(USAGE, decide(true, true, true, "admin-override", "nonsense"));
    }

    @Test
    void extraArgumentsGiveUsageAndWordsIgnoreCase() {
        // Any word beyond the expected ones gives USAGE.
        assertEquals(USAGE, decide(true, true, true, "recipes", "extra"));
        assertEquals(USAGE, decide(true, true, true, "admin-override", "enable", "extra"));
        // Verbs match regardless of case.
        assertEquals(OPEN_RECIPES, decide(true, true, false, "RECIPES"));
        assertEquals(ENABLE_OVERRIDE, decide(true, false, true, "Admin-Override", "ENABLE"));
        assertEquals(DISABLE_OVERRIDE, decide(true, false, true, "admin-override", "disable"));
        assertEquals(STATUS_OVERRIDE, decide(true, false, true, "admin-override", "Status"));
    }
}
