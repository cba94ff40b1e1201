/*
 * Checks the item family file parser. parse() loads YAML text and passes it to
 * ItemFamilyFile.parse together with a fixed set of known material ids and a collector that
 * appends each warning to the list. JUnit makes a new test instance for each method, so each test
 * starts with an empty warnings list.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.application.bus.ItemFamilyRegistry;

class FamiliesRulesTest {
    /**
     * These are the only ids that selectors can resolve against. No diamond is listed, so the
     * selector diamond matches nothing.
     */
    private static final Set<String> MATERIALS = Set.of("minecraft:oak_log", "minecraft:birch_log",
            "minecraft:stripped_oak_log", "minecraft:crimson_stem", "minecraft:oak_planks", "minecraft:stone");
    private final List<String> warnings = new ArrayList<>();

    private ItemFamilyRegistry parse(String text) throws Exception {
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.loadFromString(text);
        return ItemFamilyFile.parse(yaml, MATERIALS, warnings::add);
    }

    @Test
    void fileWithoutVersionOneOrFamiliesIsRejected() {
        // A file needs both version 1 and a families key; if either is missing, parsing throws.
        assertThrows(IllegalArgumentException.class, () -> parse("families: {}"));
        assertThrows(IllegalArgumentException.class, () -> parse("version: 2\nfamilies: {}"));
        assertThrows(IllegalArgumentException.class, () -> parse("version: 1"));
    }

    @Test
    void globsBareNamesAndExcludesResolveMembers() throws Exception {
        // Expected resolution: *_log takes the oak, birch and stripped oak logs. The padded
        // Crimson_Stem is trimmed and lower-cased to minecraft:crimson_stem, and ? matches the
        // single letter in planks. stripped_* then removes the stripped log. nether_* and *_leaves
        // match nothing, and each adds one warning, in that order.
        ItemFamilyRegistry registry = parse("""
                version: 1
                families:
                  "test:logs":
                    title: family.logs
                    include: ["*_log", " Crimson_Stem ", "minecraft:oak_pl?nks", "nether_*"]
                    exclude: ["stripped_*", "*_leaves"]
                """);
        assertEquals(Set.of("test:logs"), registry.familyIds());
        assertEquals(Set.of("minecraft:oak_log", "minecraft:birch_log", "minecraft:crimson_stem",
                "minecraft:oak_planks"), registry.members("test:logs"));
        assertEquals(Optional.of("family.logs"), registry.titleKey("test:logs"));
        assertEquals(2, warnings.size(), warnings.toString());
        assertTrue(warnings.get(0).contains("'nether_*'") && warnings.get(1).contains("'*_leaves'"), warnings.toString());
    }

    @Test
    void invalidOrEmptyFamiliesAreDroppedWithAWarning() throws Exception {
        // Every family except badselector breaks one rule: no namespace, upper case in the id, no
        // title, no include, nothing left after excludes, no matching material, or a scalar
        // instead of a map. badselector survives because stone still resolves once its two bad
        // selectors are dropped.
        ItemFamilyRegistry registry = parse("""
                version: 1
                families:
                  nonamespace: {title: t, include: [stone]}
                  "Test:Upper": {title: t, include: [stone]}
                  "test:notitle": {include: [stone]}
                  "test:noinclude": {title: t}
                  "test:allexcluded": {title: t, include: ["*_log"], exclude: ["*_log"]}
                  "test:nomatch": {title: t, include: [diamond]}
                  "test:badselector": {title: t, include: ["bad:*:x", "", stone]}
                  "test:scalar": 5
                """);
        assertEquals(Set.of("test:badselector"), registry.familyIds());
        assertEquals(Set.of("minecraft:stone"), registry.members("test:badselector"));
        // Ten warnings in all: the seven Ignoring lines checked below and three more.
        assertEquals(10, warnings.size(), warnings.toString());
        for (String family : List.of("nonamespace", "Test:Upper", "test:notitle", "test:noinclude",
                "test:allexcluded", "test:nomatch", "test:scalar")) {
            assertTrue(warnings.stream().anyMatch(w -> w.startsWith("Ignoring") && w.contains("'" + family + "'")),
                    family + " " + warnings);
        }
    }
}
