/*
 * Checks that FileComponentStore writes a bus to a file and reads every field back unchanged. The
 * test writes one bus with no cables, then reads the stored records and decodes the first one.
 * Decoding sends cables and buses to separate callbacks, and record equality compares every field.
 */
package tr.pelrodor.vanillaCables.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static tr.pelrodor.vanillaCables.domain.LogicalItemId.FORMAT_CHEST_UPGRADE;
import static tr.pelrodor.vanillaCables.domain.LogicalItemId.TRANSPORT_QUANTITY_UPGRADE;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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
import tr.pelrodor.vanillaCables.domain.SerializedItem;

class StorageRulesTest {
    /**
     * JUnit supplies a fresh temporary directory for each test.
     */
    @TempDir
    Path folder;

    @Test
    void everyFieldOfABusIsReadBackAsWritten() throws IOException {
        SerializedItem first = SerializedItem.of(new byte[] {1}), second = SerializedItem.of(new byte[] {2});
        // Every field of this entry differs from what FilterEntry.of gives, so each one must
        // survive the round trip.
        FilterEntry family = new FilterEntry(first, FilterMatchMode.ITEM_FAMILY, Optional.of("vanillacables:logs"), true, true, 40);
        // Negative coordinates, a negative priority, two upgrade counts, a stored item and a list
        // entry exercise the remaining fields.
        BusComponent bus = new BusComponent(ComponentId.random(), new BlockPosition(UUID.randomUUID(), -3, 70, 12),
                AttachmentFace.DOWN, BusMode.OUTPUT, new BusPriority(-7),
                new BusFilter(FilterListMode.WHITELIST, List.of(family, FilterEntry.of(second))),
                Map.of(TRANSPORT_QUANTITY_UPGRADE, 3, FORMAT_CHEST_UPGRADE, 1), Map.of(FORMAT_CHEST_UPGRADE, second),
                List.of(first));
        FileComponentStore store = new FileComponentStore(folder.resolve("components.txt"));
        store.write(List.of(), List.of(bus));
        List<BusComponent> read = new ArrayList<>();
        // The cable callback ignores its input because only a bus was written.
        store.decode(store.read().getFirst(), cable -> { }, read::add);
        assertEquals(List.of(bus), read);
    }
}
