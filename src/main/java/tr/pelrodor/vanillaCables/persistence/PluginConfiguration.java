/*
 * Holds the plugin's tunable values: the transfer budget, the quantity increment, the caps for the
 * three upgrade types, the server locale and the format-chest cooldown. parse reads a flat map of
 * dotted keys, replaces each bad or out-of-range value with its default, and records a message for
 * it. It then passes the results to the compact constructor. The constructor still rejects invalid
 * values from any other caller, copies the limit map, and requires an entry for each of the three
 * upgrade types.
 */
package tr.pelrodor.vanillaCables.persistence;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// Tunable values after load-time validation. Item and shape identities are never configurable.
public record PluginConfiguration(
        int baseTransferBudget,
        int quantityUpgradeIncrement,
        Map<LogicalItemId, UpgradeLimit> upgradeLimits,
        String serverLocale,
        int formatChestCooldownSeconds
) {
    public static final int DEFAULT_BASE_TRANSFER_BUDGET = 1;
    public static final int DEFAULT_QUANTITY_UPGRADE_INCREMENT = 1;
    public static final int DEFAULT_EFFECT_UPGRADE_CAP = 5;
    public static final int DEFAULT_MORE_UPGRADES_CAP = 64;
    public static final int DEFAULT_HARD_MAXIMUM = 64;
    public static final String DEFAULT_SERVER_LOCALE = "en_us";
    public static final int DEFAULT_FORMAT_CHEST_COOLDOWN_SECONDS = 600;

    /**
     * Per-upgrade-type caps, both bounded by DEFAULT_HARD_MAXIMUM with base never above hard; for
     * example (5, 64) is accepted while (10, 8) or (0, 65) throw.
     */
    public record UpgradeLimit(int baseCap, int hardMaximum) {
        public UpgradeLimit {
            if (baseCap < 0 || baseCap > DEFAULT_HARD_MAXIMUM
                    || hardMaximum < 0 || hardMaximum > DEFAULT_HARD_MAXIMUM
                    || baseCap > hardMaximum) {
                throw new IllegalArgumentException(
                        "Upgrade caps must satisfy 0 <= base <= hard <= 64");
            }
        }
    }

    public PluginConfiguration {
        if (baseTransferBudget < 0 || quantityUpgradeIncrement < 0
                || serverLocale == null || serverLocale.isBlank()
                || formatChestCooldownSeconds < 0) {
            throw new IllegalArgumentException("Configuration values must be non-negative");
        }
        // The map is copied before the required-key check, so later changes to the caller's map
        // cannot remove an entry that passed validation; Map.copyOf also rejects null keys and
        // values.
        upgradeLimits = Map.copyOf(Objects.requireNonNull(upgradeLimits, "upgradeLimits"));
        for (LogicalItemId type : List.of(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE,
                LogicalItemId.FILTER_CAPACITY_UPGRADE, LogicalItemId.UPGRADE_CAPACITY_UPGRADE)) {
            if (!upgradeLimits.containsKey(type)) {
                throw new IllegalArgumentException(
                        "Missing upgrade limit for " + type.serializedName());
            }
        }
    }

    /**
     * Shorthand that uses the default caps for all three upgrade types and the default cooldown.
     */
    public PluginConfiguration(int baseTransferBudget, int quantityUpgradeIncrement,
            String serverLocale) {
        this(baseTransferBudget, quantityUpgradeIncrement, defaultLimits(), serverLocale,
                DEFAULT_FORMAT_CHEST_COOLDOWN_SECONDS);
    }

    public PluginConfiguration(int baseTransferBudget, int quantityUpgradeIncrement,
            Map<LogicalItemId, UpgradeLimit> upgradeLimits, String serverLocale) {
        this(baseTransferBudget, quantityUpgradeIncrement, upgradeLimits, serverLocale,
                DEFAULT_FORMAT_CHEST_COOLDOWN_SECONDS);
    }

    /**
     * Lookup for one upgrade type's caps; any type without an entry in the map throws rather than
     * returning null.
     */
    public UpgradeLimit upgradeLimit(LogicalItemId type) {
        UpgradeLimit limit = upgradeLimits.get(type);
        if (limit == null) {
            throw new IllegalArgumentException(type + " is not an upgrade type");
        }
        return limit;
    }

    public record ValidationResult(PluginConfiguration configuration, List<String> errors) { }

    /// Invalid values fall back to their defaults and are reported in the result's errors.
    public static ValidationResult parse(Map<String, ?> values) {
        Objects.requireNonNull(values, "values");
        List<String> errors = new ArrayList<>();
        int base = nonNegativeInteger(values, "transport.base-transfer-budget",
                DEFAULT_BASE_TRANSFER_BUDGET, errors);
        int increment = nonNegativeInteger(values, "transport.quantity-upgrade-increment",
                DEFAULT_QUANTITY_UPGRADE_INCREMENT, errors);
        int formatCooldown = nonNegativeInteger(values, "format-chest.cooldown-seconds",
                DEFAULT_FORMAT_CHEST_COOLDOWN_SECONDS, errors);
        Map<LogicalItemId, UpgradeLimit> limits = new EnumMap<>(LogicalItemId.class);
        limits.put(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE,
                limit(values, "transport-quantity", DEFAULT_EFFECT_UPGRADE_CAP, errors));
        limits.put(LogicalItemId.FILTER_CAPACITY_UPGRADE,
                limit(values, "filter-capacity", DEFAULT_EFFECT_UPGRADE_CAP, errors));
        limits.put(LogicalItemId.UPGRADE_CAPACITY_UPGRADE,
                limit(values, "more-upgrades", DEFAULT_MORE_UPGRADES_CAP, errors));
        Object localeValue = values.get("locale");
        String locale = localeValue instanceof String text && !text.isBlank()
                ? text : DEFAULT_SERVER_LOCALE;
        // An error is reported only when a locale was supplied but replaced: 42 or "  " give
        // "en_us" plus a message, while a literal "en_us" or a missing key gives no message.
        if (localeValue != null && locale.equals(DEFAULT_SERVER_LOCALE)
                && !DEFAULT_SERVER_LOCALE.equals(localeValue)) {
            errors.add("locale must be a non-blank string; using " + DEFAULT_SERVER_LOCALE);
        }
        return new ValidationResult(new PluginConfiguration(base, increment, limits, locale,
                formatCooldown), List.copyOf(errors));
    }

    /**
     * Reads one upgrade type's base and hard caps, each within 0 through 64. If the base exceeds
     * the hard cap, the base becomes the smaller of the default and the hard cap. For example,
     * base 10 with hard 8 becomes base 5; base 10 with hard 3 becomes base 3.
     */
    private static UpgradeLimit limit(Map<String, ?> values, String key, int defaultBase,
            List<String> errors) {
        int base = boundedInteger(values, "upgrades." + key + ".base-cap", defaultBase, errors);
        int hard = boundedInteger(values, "upgrades." + key + ".hard-maximum",
                DEFAULT_HARD_MAXIMUM, errors);
        if (base > hard) {
            errors.add("upgrades." + key + ".base-cap exceeds hard-maximum; using "
                    + Math.min(defaultBase, hard));
            base = Math.min(defaultBase, hard);
        }
        return new UpgradeLimit(base, hard);
    }

    /**
     * Comparing doubleValue with intValue rejects fractions such as 2.5, and rejects longs outside
     * the int range, whose intValue wraps. A missing key returns the default without a message; a
     * string such as "3" is reported.
     */
    private static int boundedInteger(Map<String, ?> values, String key, int defaultValue,
            List<String> errors) {
        Object raw = values.get(key);
        if (raw instanceof Number number && number.doubleValue() == number.intValue()
                && number.intValue() >= 0 && number.intValue() <= DEFAULT_HARD_MAXIMUM) {
            return number.intValue();
        } else if (raw == null) {
            return defaultValue;
        }
        errors.add(key + " must be a whole number from 0 through 64; using "
                + defaultValue);
        return defaultValue;
    }

    /**
     * Same whole-number test as boundedInteger but with no upper bound, so a cooldown of 100000 is
     * accepted while -1 or 1.5 fall back to the default with a message.
     */
    private static int nonNegativeInteger(Map<String, ?> values, String key, int defaultValue,
            List<String> errors) {
        Object raw = values.get(key);
        if (raw == null) {
            return defaultValue;
        } else if (raw instanceof Number number && number.doubleValue() == number.intValue()
                && number.intValue() >= 0) {
            return number.intValue();
        }
        errors.add(key + " must be a non-negative whole number; using " + defaultValue);
        return defaultValue;
    }

    /**
     * These match the defaults parse uses when every upgrade key is missing.
     */
    private static Map<LogicalItemId, UpgradeLimit> defaultLimits() {
        return Map.of(
                LogicalItemId.TRANSPORT_QUANTITY_UPGRADE,
                        new UpgradeLimit(DEFAULT_EFFECT_UPGRADE_CAP, DEFAULT_HARD_MAXIMUM),
                LogicalItemId.FILTER_CAPACITY_UPGRADE,
                        new UpgradeLimit(DEFAULT_EFFECT_UPGRADE_CAP, DEFAULT_HARD_MAXIMUM),
                LogicalItemId.UPGRADE_CAPACITY_UPGRADE,
                        new UpgradeLimit(DEFAULT_MORE_UPGRADES_CAP, DEFAULT_HARD_MAXIMUM));
    }
}
