/*
 * Checks how LocaleCatalog picks a text. It looks in the requested locale first, then the server
 * locale, then en_us. Unknown keys are reported through a callback and shown with the
 * "system.missing-translation" template, and {name} placeholders are filled from a map. The shared
 * catalog and the reported list are instance fields, so JUnit's default per-method test instance
 * gives each test a fresh pair.
 */
package tr.pelrodor.vanillaCables.application.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LocalizationRulesTest {
    private final List<String> reported = new ArrayList<>();
    /**
     * The server locale is given as "DE-de", yet the fallbacks below land on de_de entries, so the
     * catalog matches locale names regardless of case and of '-' versus '_'.
     */
    private final LocaleCatalog catalog = new LocaleCatalog(Map.of(
            "en_us", Map.of("a", "en a", "b", "en b", "c", "en c",
                    "system.missing-translation", "Missing text: {key}"),
            "de_de", Map.of("a", "de a", "b", "de b"),
            "fr_fr", Map.of("a", "fr a")), "DE-de", reported::add);

    @Test
    void keysFallBackFromRequestedToServerToEnglish() {
        // The requested locale gets the same treatment: "fr-FR" finds fr_fr's entry.
        assertEquals("fr a", catalog.text("fr-FR", "a", Map.of()));
        assertEquals("de b", catalog.text("fr_fr", "b", Map.of()));
        assertEquals("en c", catalog.text("fr_fr", "c", Map.of()));
        // A blank requested locale goes straight to English, skipping the server locale, while the
        // unknown "xx_yy" below falls back to the server locale de_de.
        assertEquals("en a", catalog.text("  ", "a", Map.of()));
        assertEquals("de a", catalog.text("xx_yy", "a", Map.of()));
        // A catalog without an en_us table is rejected at construction, because English is the
        // last fallback.
        assertThrows(IllegalArgumentException.class,
                () -> new LocaleCatalog(Map.of("de_de", Map.of()), "de_de", reported::add));
    }

    @Test
    void missingKeyIsReportedOnceAndShownByName() {
        // The "key" entry in the argument map does not override the template's {key}, which always
        // shows the missing key's name.
        assertEquals("Missing text: nope", catalog.text("de_de", "nope", Map.of("key", "ignored")));
        assertEquals("Missing text: nope", catalog.text("fr_fr", "nope", Map.of()));
        catalog.text("en_us", "other", Map.of());
        // "nope" missed twice but appears once: each distinct missing key is reported only on its
        // first miss.
        assertEquals(List.of("nope", "other"), reported);
    }

    @Test
    void placeholdersAreReplacedAndUnknownOnesKept() {
        LocaleCatalog formats = new LocaleCatalog(Map.of("en_us", Map.of(
                "greet", "Hi {name}, {name}! {count} of {missing}")), "en_us", reported::add);
        // The repeated {name} is replaced at both places, the integer 3 is written as text, and
        // {missing} has no value so it stays literally.
        assertEquals("Hi Ann, Ann! 3 of {missing}",
                formats.text("en_us", "greet", Map.of("name", "Ann", "count", 3)));
    }
}
