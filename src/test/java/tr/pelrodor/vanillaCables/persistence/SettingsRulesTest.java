/*
 * Checks PluginConfiguration.parse, which reads a flat key-to-value map. Each invalid value is
 * replaced by its default and adds one error that starts with the key, so the result always
 * carries a usable configuration. Each test feeds only the keys it is about, which leaves every
 * other setting at its default.
 */
package tr.pelrodor.vanillaCables.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration.UpgradeLimit;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration.ValidationResult;

class SettingsRulesTest {
    private static ValidationResult parse(Object... pairs) {
        // Arguments alternate key, value; an odd count would fail on the missing value.
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        return PluginConfiguration.parse(values);
    }

    private static void assertOneError(ValidationResult result, String start) {
        // The error list is also the assertion message, so a failure shows every error.
        assertEquals(1, result.errors().size(), result.errors().toString());
        assertTrue(result.errors().getFirst().startsWith(start), result.errors().toString());
    }

    @Test
    void absentValuesAndExplicitDefaultsAreSilent() {
        // Giving a value equal to the default produces no error.
        ValidationResult result = parse("locale", "en_us", "transport.base-transfer-budget", 1_000_000);
        assertEquals(List.of(), result.errors());
        PluginConfiguration configuration = result.configuration();
        assertEquals(1_000_000, configuration.baseTransferBudget());
        assertEquals(1, configuration.quantityUpgradeIncrement());
        assertEquals(600, configuration.formatChestCooldownSeconds());
        assertEquals("en_us", configuration.serverLocale());
        // Filter capacity defaults to a base cap of 5 under a hard maximum of 64, and upgrade
        // capacity to 64 under 64.
        assertEquals(new UpgradeLimit(5, 64), configuration.upgradeLimit(LogicalItemId.FILTER_CAPACITY_UPGRADE));
        assertEquals(new UpgradeLimit(64, 64), configuration.upgradeLimit(LogicalItemId.UPGRADE_CAPACITY_UPGRADE));
    }

    @Test
    void fractionsNegativesAndWrappedLongsFallBackToDefaults() {
        // A fractional number is refused, not rounded.
        ValidationResult fraction = parse("transport.quantity-upgrade-increment", 2.5);
        assertOneError(fraction, "transport.quantity-upgrade-increment");
        assertEquals(1, fraction.configuration().quantityUpgradeIncrement());

        ValidationResult negative = parse("format-chest.cooldown-seconds", -1);
        assertOneError(negative, "format-chest.cooldown-seconds");
        assertEquals(600, negative.configuration().formatChestCooldownSeconds());

        // (1L << 32) + 5 would become 5 if cast to int; the value is refused and the budget falls
        // back to 1 instead.
        ValidationResult wrapped = parse("transport.base-transfer-budget", (1L << 32) + 5);
        assertOneError(wrapped, "transport.base-transfer-budget");
        assertEquals(1, wrapped.configuration().baseTransferBudget());

        // A double with no fraction, such as 7.0, is accepted as the integer 7.
        ValidationResult wholeDouble = parse("upgrades.filter-capacity.base-cap", 7.0);
        assertEquals(List.of(), wholeDouble.errors());
        assertEquals(7, wholeDouble.configuration().upgradeLimit(LogicalItemId.FILTER_CAPACITY_UPGRADE).baseCap());
    }

    @Test
    void capsOutsideZeroToSixtyFourAndBaseAboveHardMaximumAreReplaced() {
        // 65 lies outside 0..64, so the hard maximum keeps its default of 64.
        ValidationResult above = parse("upgrades.more-upgrades.hard-maximum", 65);
        assertOneError(above, "upgrades.more-upgrades.hard-maximum");
        assertEquals(new UpgradeLimit(64, 64), above.configuration().upgradeLimit(LogicalItemId.UPGRADE_CAPACITY_UPGRADE));

        ValidationResult inverted = parse("upgrades.transport-quantity.base-cap", 10,
                "upgrades.transport-quantity.hard-maximum", 3);
        // A base cap of 10 above a hard maximum of 3 is lowered to 3, and the message names the
        // value used.
        assertOneError(inverted, "upgrades.transport-quantity.base-cap exceeds hard-maximum; using 3");
        assertEquals(new UpgradeLimit(3, 3), inverted.configuration().upgradeLimit(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE));

        ValidationResult zeroHard = parse("upgrades.filter-capacity.hard-maximum", 0);
        // Lowering only the hard maximum to 0 makes the default base cap of 5 too large, so it is
        // lowered to 0 as well.
        assertOneError(zeroHard, "upgrades.filter-capacity.base-cap exceeds hard-maximum; using 0");
        assertEquals(new UpgradeLimit(0, 0), zeroHard.configuration().upgradeLimit(LogicalItemId.FILTER_CAPACITY_UPGRADE));
    }

    @Test
    void blankOrNonTextLocaleFallsBackToEnglishWithAnError() {
        ValidationResult blank = parse("locale", "  ");
        assertOneError(blank, "locale");
        assertEquals("en_us", blank.configuration().serverLocale());
        // A non-text locale is refused the same way as a blank one.
        assertOneError(parse("locale", 5), "locale");
        ValidationResult other = parse("locale", "de_de");
        assertEquals(List.of(), other.errors());
        assertEquals("de_de", other.configuration().serverLocale());
    }
}
