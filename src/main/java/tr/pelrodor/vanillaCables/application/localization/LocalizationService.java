/*
 * Contract for fetching localized text, with overloads that default the parameters or accept a
 * java.util.Locale.
 */
package tr.pelrodor.vanillaCables.application.localization;

import java.util.Locale;
import java.util.Map;

public interface LocalizationService {
    String text(String requestedLocale, String key, Map<String, ?> parameters);

    default String text(String requestedLocale, String key) {
        return text(requestedLocale, key, Map.of());
    }

    default String text(Locale requestedLocale, String key, Map<String, ?> parameters) {
        // A null Locale is passed on as null, which LocaleCatalog turns into en_us.
        return text(requestedLocale == null ? null : requestedLocale.toLanguageTag(), key, parameters);
    }
}
