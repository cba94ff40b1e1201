/*
 * Unit tests for bus rules that need no server. They cover where a bus may be placed, how filter
 * entries and filter lists match items, what installed upgrades yield, which upgrade changes are
 * refused, and what a removed bus gives back. Shared fixtures are one chest position, two item
 * identities A and B, and one configuration. bus() builds an Input bus on the chest's north face,
 * and item() builds the item views that the matcher compares.
 */
package tr.pelrodor.vanillaCables.application.bus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.pelrodor.vanillaCables.domain.LogicalItemId.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.application.bus.BusPlacementPolicy.Failure;
import tr.pelrodor.vanillaCables.application.bus.BusRecovery.ItemCount;
import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusFilter;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.BusPriority;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;
import tr.pelrodor.vanillaCables.domain.FilterMatchMode;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration.UpgradeLimit;

class BusRulesTest {
    private static final UUID WORLD = UUID.randomUUID();
    private static final BlockPosition CHEST = new BlockPosition(WORLD, 0, 64, 0);
    /**
     * Different byte contents make A and B two distinct identities; the tests never look inside
     * them.
     */
    private static final SerializedItem A = SerializedItem.of(new byte[]{1});
    private static final SerializedItem B = SerializedItem.of(new byte[]{2});
    /**
     * The first two numbers are the base transfer budget and the amount added per transport
     * upgrade, as the 8 + 2 * 16 check below shows. The map sets limits per upgrade.
     */
    private static final PluginConfiguration CONFIG = new PluginConfiguration(8, 16, Map.of(
            TRANSPORT_QUANTITY_UPGRADE, new UpgradeLimit(4, 6),
            FILTER_CAPACITY_UPGRADE, new UpgradeLimit(2, 64),
            UPGRADE_CAPACITY_UPGRADE, new UpgradeLimit(10, 64)), "en_us");

    /**
     * The filter is a blacklist holding filterEntries copies of the entry for A, which lets a test
     * fill a filter to a chosen size. amounts and items describe the installed upgrades, and the
     * quarantine list is empty.
     */
    private static BusComponent bus(Map<LogicalItemId, Integer> amounts, Map<LogicalItemId, SerializedItem> items,
            int filterEntries) {
        BusFilter filter = new BusFilter(FilterListMode.BLACKLIST,
                Collections.nCopies(filterEntries, FilterEntry.of(A)));
        return new BusComponent(ComponentId.random(), CHEST, AttachmentFace.NORTH, BusMode.INPUT,
                new BusPriority(0), filter, amounts, items, List.of());
    }

    private static FilterItem item(String material, SerializedItem identity, Map<String, Integer> enchantments,
            OptionalInt durability, String... families) {
        return new FilterItem(material, identity, enchantments, durability, Set.of(families));
    }

    @Test
    void placementFailuresAreReportedInOrder() {
        ContainerAccess none = position -> Optional.empty();
        ContainerAccess chest = position -> Optional.of(ContainerTarget.of(List.of(position)));
        BlockPosition north = new BlockPosition(WORLD, 0, 64, -1);
        // The checks run in a fixed order. A missing container wins even when the face is already
        // taken, and a taken face wins over a missing cable. The second argument reports a taken
        // face and the third reports whether a cable sits at a position.
        assertEquals(Optional.of(Failure.UNSUPPORTED_INVENTORY),
                BusPlacementPolicy.validate(none, (p, f) -> true, p -> false, CHEST, AttachmentFace.NORTH));
        assertEquals(Optional.of(Failure.DUPLICATE_ATTACHMENT),
                BusPlacementPolicy.validate(chest, (p, f) -> true, p -> false, CHEST, AttachmentFace.NORTH));
        assertEquals(Optional.of(Failure.MISSING_OUTWARD_CABLE),
                BusPlacementPolicy.validate(chest, (p, f) -> false, p -> !p.equals(north), CHEST, AttachmentFace.NORTH));
        assertEquals(Optional.empty(),
                BusPlacementPolicy.validate(chest, (p, f) -> false, north::equals, CHEST, AttachmentFace.NORTH));
        BlockPosition top = new BlockPosition(WORLD, 0, BlockPosition.MAX_Y, 0);
        // At MAX_Y the UP neighbour lies above the top, so placement fails even though every
        // position reports a cable.
        assertEquals(Optional.of(Failure.MISSING_OUTWARD_CABLE),
                BusPlacementPolicy.validate(chest, (p, f) -> false, p -> true, top, AttachmentFace.UP));
    }

    @Test
    void eachMatchModeComparesItsOwnProperties() {
        FilterItem template = item("minecraft:iron_sword", A, Map.of("sharpness", 2), OptionalInt.of(80), "f:tools", "f:iron");
        FilterItem otherIdentity = item("minecraft:iron_sword", B, Map.of("sharpness", 2), OptionalInt.of(80), "f:tools");
        FilterItem axe = item("minecraft:iron_axe", A, Map.of(), OptionalInt.empty(), "f:tools");
        FilterEntry type = FilterEntry.of(A);
        // The plain entry compares material only, so a different identity still matches while the
        // axe does not.
        assertTrue(FilterMatcher.matches(type, template, otherIdentity));
        assertFalse(FilterMatcher.matches(type, template, axe));

        FilterEntry tools = type.withMatchMode(FilterMatchMode.ITEM_FAMILY, Optional.of("f:tools"));
        FilterEntry iron = type.withMatchMode(FilterMatchMode.ITEM_FAMILY, Optional.of("f:iron"));
        // A family entry needs both items in the family. The axe shares f:tools with the sword but
        // fails f:iron either way round, because it lacks that family.
        assertTrue(FilterMatcher.matches(tools, template, axe));
        assertFalse(FilterMatcher.matches(iron, template, axe));
        assertFalse(FilterMatcher.matches(iron, axe, template));

        FilterEntry exact = type.withMatchMode(FilterMatchMode.EXACT_ITEM, Optional.empty());
        assertTrue(FilterMatcher.matches(exact, template, template));
        assertFalse(FilterMatcher.matches(exact, template, otherIdentity));
        FilterEntry enchanted = exact.withEnchantments(true);
        FilterItem sharper = item("minecraft:iron_sword", A, Map.of("sharpness", 3), OptionalInt.of(80));
        FilterItem extra = item("minecraft:iron_sword", A, Map.of("sharpness", 2, "mending", 1), OptionalInt.of(80));
        // Exact mode compares identity. With the enchantment check off, a higher sharpness level
        // still matches. With it on, both a changed level and an extra enchantment fail.
        assertTrue(FilterMatcher.matches(exact, template, sharper));
        assertFalse(FilterMatcher.matches(enchanted, template, sharper));
        assertFalse(FilterMatcher.matches(enchanted, template, extra));

        FilterEntry durable = exact.withDurability(true, 50);
        FilterItem at50 = item("minecraft:iron_sword", A, Map.of(), OptionalInt.of(50));
        FilterItem at49 = item("minecraft:iron_sword", A, Map.of(), OptionalInt.of(49));
        FilterItem noDurability = item("minecraft:iron_sword", A, Map.of(), OptionalInt.empty());
        // With the durability check at 50, exactly 50 passes, 49 fails, and an item without
        // durability fails. With the check off, 49 passes again.
        assertTrue(FilterMatcher.matches(durable, template, at50));
        assertFalse(FilterMatcher.matches(durable, template, at49));
        assertFalse(FilterMatcher.matches(durable, template, noDurability));
        assertTrue(FilterMatcher.matches(exact.withDurability(false, 50), template, at49));
    }

    @Test
    void whitelistPassesOnAMatchAndBlacklistOnlyWithout() {
        FilterItem stone = item("minecraft:stone", A, Map.of(), OptionalInt.empty());
        FilterItem dirt = item("minecraft:dirt", B, Map.of(), OptionalInt.empty());
        List<SerializedItem> resolved = new ArrayList<>();
        BusFilter white = new BusFilter(FilterListMode.WHITELIST, List.of(FilterEntry.of(A), FilterEntry.of(B)));
        BusFilter black = new BusFilter(FilterListMode.BLACKLIST, white.entries());
        java.util.function.Function<SerializedItem, FilterItem> resolver = template -> {
            resolved.add(template);
            return template.equals(A) ? stone : dirt;
        };
        assertTrue(FilterMatcher.allows(white, stone, resolver));
        // The whitelist stops at its first matching entry, so only A was resolved.
        assertEquals(List.of(A), resolved);
        assertFalse(FilterMatcher.allows(black, stone, resolver));
        FilterItem sand = item("minecraft:sand", A, Map.of(), OptionalInt.empty());
        // Sand has identity A but a different material, and these entries match on material. So
        // the whitelist rejects sand and the blacklist lets it through, and an empty whitelist
        // rejects everything.
        assertFalse(FilterMatcher.allows(white, sand, resolver));
        assertTrue(FilterMatcher.allows(black, sand, resolver));
        assertFalse(FilterMatcher.allows(new BusFilter(FilterListMode.WHITELIST, List.of()), sand, resolver));
        assertTrue(FilterMatcher.allows(BusFilter.defaultFilter(), sand, resolver));
    }

    @Test
    void upgradeEffectsFollowTheirFormulasAndCaps() {
        BusComponent bus = bus(Map.of(TRANSPORT_QUANTITY_UPGRADE, 2, FILTER_CAPACITY_UPGRADE, 2,
                UPGRADE_CAPACITY_UPGRADE, 3), Map.of(), 0);
        // Two transport upgrades give 8 + 2 * 16 = 40. With both numbers at Integer.MAX_VALUE, the
        // sum is held at MAX_VALUE instead of wrapping.
        assertEquals(8 + 2 * 16, UpgradeEffects.transferBudget(bus, CONFIG));
        PluginConfiguration huge = new PluginConfiguration(Integer.MAX_VALUE, Integer.MAX_VALUE, "en_us");
        assertEquals(Integer.MAX_VALUE, UpgradeEffects.transferBudget(bus, huge));
        assertEquals(5, UpgradeEffects.filterCapacity(bus));
        assertEquals(6, UpgradeEffects.installationCap(bus, TRANSPORT_QUANTITY_UPGRADE, CONFIG));
        assertEquals(5, UpgradeEffects.installationCap(bus, FILTER_CAPACITY_UPGRADE, CONFIG));
        assertEquals(10, UpgradeEffects.installationCap(bus, UPGRADE_CAPACITY_UPGRADE, CONFIG));
        // FORMAT_CHEST_UPGRADE has no limit in CONFIG and caps at 1. CABLE is not an upgrade, so
        // asking for its cap throws.
        assertEquals(1, UpgradeEffects.installationCap(bus, FORMAT_CHEST_UPGRADE, CONFIG));
        assertThrows(IllegalArgumentException.class, () -> UpgradeEffects.installationCap(bus, CABLE, CONFIG));
    }

    @Test
    void upgradeMutationRefusesChangesThatBreakCapsOrDependents() {
        BusComponent empty = bus(Map.of(), Map.of(), 0);
        // On an empty bus, the filter upgrade may be set to 2 but not to 3, not below zero, and
        // not to a positive amount without an item. Two format chest upgrades exceed that
        // upgrade's cap of 1.
        assertTrue(UpgradeMutation.setAmount(empty, FILTER_CAPACITY_UPGRADE, 2, A, CONFIG).isPresent());
        assertTrue(UpgradeMutation.setAmount(empty, FILTER_CAPACITY_UPGRADE, 3, A, CONFIG).isEmpty());
        assertTrue(UpgradeMutation.setAmount(empty, FILTER_CAPACITY_UPGRADE, -1, A, CONFIG).isEmpty());
        assertTrue(UpgradeMutation.setAmount(empty, FILTER_CAPACITY_UPGRADE, 1, null, CONFIG).isEmpty());
        assertTrue(UpgradeMutation.setAmount(empty, FORMAT_CHEST_UPGRADE, 2, A, CONFIG).isEmpty());

        // Five filter entries fill the capacity that two filter upgrades give, matching the
        // filterCapacity check of 5 above, so lowering or removing that upgrade is refused.
        BusComponent fullFilter = bus(Map.of(FILTER_CAPACITY_UPGRADE, 2), Map.of(FILTER_CAPACITY_UPGRADE, A), 5);
        assertTrue(UpgradeMutation.setAmount(fullFilter, FILTER_CAPACITY_UPGRADE, 1, A, CONFIG).isEmpty());
        assertTrue(UpgradeMutation.setAmount(fullFilter, FILTER_CAPACITY_UPGRADE, 0, null, CONFIG).isEmpty());

        BusComponent raised = bus(Map.of(UPGRADE_CAPACITY_UPGRADE, 3, FILTER_CAPACITY_UPGRADE, 4),
                Map.of(), 0);
        // With four filter upgrades installed, lowering upgrade capacity from 3 to 1 is refused.
        // Lowering it to 2 is accepted and records B as the item for that upgrade.
        assertTrue(UpgradeMutation.setAmount(raised, UPGRADE_CAPACITY_UPGRADE, 1, B, CONFIG).isEmpty());
        Optional<BusComponent> lowered = UpgradeMutation.setAmount(raised, UPGRADE_CAPACITY_UPGRADE, 2, B, CONFIG);
        assertEquals(2, lowered.orElseThrow().installedAmount(UPGRADE_CAPACITY_UPGRADE));
        assertEquals(B, lowered.get().installedUpgradeItems().get(UPGRADE_CAPACITY_UPGRADE));
        // Removing an upgrade needs no item, so a null item is accepted with amount 0.
        BusComponent removed = UpgradeMutation.setAmount(lowered.get(), FILTER_CAPACITY_UPGRADE, 0, null, CONFIG)
                .orElseThrow();
        assertEquals(0, removed.installedAmount(FILTER_CAPACITY_UPGRADE));
    }

    @Test
    void recoveryReturnsTheBusThenUnserializedCountsAndSerializedStacksOnce() {
        BusComponent bus = bus(Map.of(TRANSPORT_QUANTITY_UPGRADE, 3, FORMAT_CHEST_UPGRADE, 1),
                Map.of(FORMAT_CHEST_UPGRADE, A), 0).withQuarantinedUpgrades(List.of(B));
        // The bus item comes first, then a count for each upgrade that has no stored item. The
        // format chest upgrade is stored as A, so it returns as that serialized stack, followed by
        // the quarantined B, and nothing is returned twice.
        assertEquals(List.of(new ItemCount(CABLE_BUS, 1), new ItemCount(TRANSPORT_QUANTITY_UPGRADE, 3)),
                BusRecovery.recoveredItems(bus));
        assertEquals(List.of(A, B), BusRecovery.recoveredSerializedItems(bus));
    }
}
