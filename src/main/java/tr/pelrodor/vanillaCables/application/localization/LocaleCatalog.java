/*
 * Resolves translation keys through the requested locale, then the server locale, then en_us, and
 * fills {name} placeholders from the parameters. A key found nowhere is reported once per instance
 * to the supplied consumer, and the en_us system.missing-translation text is returned with {key}
 * filled in. Locale codes are lower-cased, with dashes turned into underscores, before any lookup.
 */
package tr.pelrodor.vanillaCables.application.localization;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

public final class LocaleCatalog implements LocalizationService {
    public static final String FALLBACK_LOCALE = "en_us";

    private final Map<String, Map<String, String>> locales;
    private final String serverLocale;
    private final Consumer<String> missingKeyReporter;
    /**
     * Keys already passed to missingKeyReporter; Set.add returning false suppresses repeats.
     */
    private final Set<String> reportedMissingKeys = new HashSet<>();

    public LocaleCatalog(
            Map<String, Map<String, String>> locales,
            String serverLocale,
            Consumer<String> missingKeyReporter
    ) {
        this.locales = Map.copyOf(Objects.requireNonNull(locales, "locales"));
        if (!this.locales.containsKey(FALLBACK_LOCALE)) {
            // en_us is the last step of every lookup chain and is where the missing-translation
            // message is first sought.
            throw new IllegalArgumentException("The en_us locale is required");
        }
        this.serverLocale = normalize(serverLocale);
        this.missingKeyReporter = Objects.requireNonNull(missingKeyReporter, "missingKeyReporter");
    }

    @Override
    public String text(String requestedLocale, String key, Map<String, ?> parameters) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(parameters, "parameters");

        String normalizedRequested = normalize(requestedLocale);
        String template = find(normalizedRequested, key);
        if (template == null) {
            reportMissing(key);
            // This lookup starts at en_us but still reaches the server locale, so the exception
            // fires only when both lack the key; the caller's parameters are replaced by the
            // missing key.
            template = find(FALLBACK_LOCALE, "system.missing-translation");
            if (template == null) {
                throw new IllegalStateException("en_us must define system.missing-translation");
            }
            parameters = Map.of("key", key);
        }

        return format(template, parameters);
    }

    private String find(String requestedLocale, String key) {
        for (String locale : new String[]{requestedLocale, serverLocale, FALLBACK_LOCALE}) {
            Map<String, String> messages = locales.get(locale);
            if (messages != null && messages.containsKey(key)) {
                return messages.get(key);
            }
        }
        return null;
    }

    private void reportMissing(String key) {
        if (reportedMissingKeys.add(key)) {
            missingKeyReporter.accept(key);
        }
    }

    private static String format(String template, Map<String, ?> parameters) {
        String result = template;
        for (Map.Entry<String, ?> entry : parameters.entrySet()) {
            // Plain text replacement, one parameter at a time: an unmatched {name} stays as
            // written and a null value prints as null.
            result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }

    public static String normalize(String locale) {
        if (locale == null || locale.isBlank()) {
            return FALLBACK_LOCALE;
        }
        // For example, en-US becomes en_us.
        return locale.replace('-', '_').toLowerCase(Locale.ROOT);
    }
}
