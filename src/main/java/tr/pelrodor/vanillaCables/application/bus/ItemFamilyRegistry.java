/*
 * Holds configured item families, mapping each family identifier to its member material
 * identifiers, plus an optional title key per family. The constructor validates both maps and
 * copies them into immutable ones, so lookups never see later changes to the caller's maps.
 * familiesOf scans every family for one material. members and titleKey look up a single family.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Validated immutable configured item families. A material may belong to
 * multiple families; unknown material identifiers remain concrete only.
 */
public final class ItemFamilyRegistry {

    private final Map<String, Set<String>> membersByFamily;
    private final Map<String, String> titleKeys;

    public ItemFamilyRegistry(Map<String, Set<String>> membersByFamily) {
        // Two-argument form with no title keys.
        this(membersByFamily, Map.of());
    }

    public ItemFamilyRegistry(Map<String, Set<String>> membersByFamily, Map<String, String> titleKeys) {
        Objects.requireNonNull(membersByFamily, "membersByFamily");
        Objects.requireNonNull(titleKeys, "titleKeys");
        // Collects validated families before the immutable copy; title keys are checked against
        // this map.
        var copy = new LinkedHashMap<String, Set<String>>();
        membersByFamily.forEach((family, members) -> {
            // Whitespace anywhere is rejected, so "wool" passes but "red wool" or an empty name
            // throws; a null member set throws NullPointerException.
            if (family == null || family.isBlank() || family.chars().anyMatch(Character::isWhitespace)) {
                throw new IllegalArgumentException("Family identifiers must be non-blank and contain no whitespace");
            }
            copy.put(family, Set.copyOf(Objects.requireNonNull(members, "family members")));
        });
        this.membersByFamily = Map.copyOf(copy);
        var titles = new LinkedHashMap<String, String>();
        titleKeys.forEach((family, titleKey) -> {
            // A title key for a family absent from membersByFamily is treated as a configuration
            // error rather than ignored.
            if (!copy.containsKey(family)) {
                throw new IllegalArgumentException("Title references an unknown family: " + family);
            }
            if (titleKey == null || titleKey.isBlank()) {
                throw new IllegalArgumentException("Family title keys must be non-blank");
            }
            titles.put(family, titleKey);
        });
        this.titleKeys = Map.copyOf(titles);
    }

    /** Returns memberships in deterministic family-identifier order. */
    public List<String> familiesOf(String material) {
        Objects.requireNonNull(material, "material");
        List<String> result = new ArrayList<>();
        // Map.copyOf gives no iteration order, so the result is sorted afterwards; a material in
        // "logs" and "fuel" yields [fuel, logs].
        membersByFamily.forEach((family, members) -> {
            if (members.contains(material)) {
                result.add(family);
            }
        });
        result.sort(Comparator.naturalOrder());
        return List.copyOf(result);
    }

    public Set<String> members(String family) {
        // An unknown family gives an empty set rather than null.
        return membersByFamily.getOrDefault(Objects.requireNonNull(family, "family"), Set.of());
    }

    /** Returns the configured family identifiers. */
    public Set<String> familyIds() {
        return membersByFamily.keySet();
    }

    /** Returns the optional title key for a configured family identifier. */
    public Optional<String> titleKey(String family) {
        return Optional.ofNullable(titleKeys.get(Objects.requireNonNull(family, "family")));
    }
}
