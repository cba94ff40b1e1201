/*
 * Configures a bus on a chest through its menu on a test server, and checks what the menu stores
 * and what it refuses. busOnChest crafts and places everything each test needs, and the JobSteps
 * helpers open the menu, press slots and type into the anvil prompt. Storage is checked by
 * stopping the server and splitting the bus line of the component file on spaces. Index 6 of that
 * line is the face, 7 the mode, 8 the priority, 9 the list mode, 10 the filter entries and 11 the
 * upgrades.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.pelrodor.vanillaCables.JobSteps.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// A bus on the east face of a chest at 0 64 0 (cable at 1 64 0), configured through its menu.
class BusMenuJobTest extends ServerTestBase {
    /**
     * Raw menu slots that the tests press or read. shown gives the text of the item in a slot, and
     * null when the slot shows nothing.
     */
    private static final int FAMILY_MATCH = 12, UPGRADES_BACK = 18, FILTERS_BACK = 45, UNKNOWN = 16, STATUS = 22;

    @Test
    void everyChangeMadeInTheMenuIsStoredOnTheBus() throws IOException {
        server.stop();
        // The restart lowers base-cap from 5 to 2. Of the three quantity upgrades crafted below,
        // only two then fit, and the third is refused with "limit 2".
        edit(folder, "config.yml", "transport-quantity:\n    base-cap: 5", "transport-quantity:\n    base-cap: 2");
        start();
        StandInPlayer player = busOnChest(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE, 3);
        server.give(player, new ItemStack(Material.OAK_LOG));
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        // Pressing MODE and LIST_MODE once each moves them off their defaults, and the saved line
        // later shows INPUT and WHITELIST. Typing 5 into the priority prompt stores priority 5.
        press(server, player, MODE, LIST_MODE, PRIORITY);
        type(server, player, "5");
        press(server, player, FILTERS);
        server.click(player, rawSlotOf(player, Material.OAK_LOG), ClickType.SHIFT_LEFT);
        // The shift-clicked log became filter entry 0. This sequence switches that entry to family
        // matching, which shows the log's family, Logs and Stems.
        press(server, player, 0, FAMILY_MATCH, 0);
        assertEquals("» Match an item family: Logs and Stems", shown(player, FAMILY_MATCH));
        press(server, player, UPGRADES_BACK, FILTERS_BACK, UPGRADES);
        server.click(player, rawSlotOf(player, Material.REDSTONE), ClickType.SHIFT_LEFT);
        // The first shift-click installs 2 redstone, up to the cap. The second is refused with the
        // limit message, and 1 redstone stays in the player's slot.
        server.click(player, rawSlotOf(player, Material.REDSTONE), ClickType.SHIFT_LEFT);
        assertEquals(List.of("No more of this upgrade fits (limit 2)."), player.messages());
        assertEquals(1, player.getOpenInventory().getItem(rawSlotOf(player, Material.REDSTONE)).getAmount());
        // A right click picks up half of the 2 installed, leaving 1 in the slot. The saved upgrade
        // entry must therefore read amount 1.
        server.click(player, QUANTITY_SLOT, ClickType.RIGHT);
        assertEquals(1, player.getItemOnCursor().getAmount());
        assertEquals(1, player.getOpenInventory().getItem(QUANTITY_SLOT).getAmount());

        // Stopping the server writes the component file. The first line that starts with "bus " is
        // then split into its space-separated fields.
        server.stop();
        String[] bus = Files.readAllLines(folder.resolve("plugins/VanillaCables/data/components.txt")).stream()
                .filter(line -> line.startsWith("bus ")).findFirst().orElseThrow().split(" ");
        assertEquals(List.of("EAST", "INPUT", "5", "WHITELIST"), List.of(bus).subList(6, 10));
        // The family is stored URL-encoded, so the colon in its name appears as %3A.
        assertTrue(bus[10].startsWith("ITEM_FAMILY,vanillacables%3Alogs,"), bus[10]);
        assertTrue(bus[11].startsWith("transport_quantity_upgrade,1,"), bus[11]);
    }

    @Test
    void invalidPriorityFullFilterAndWrongUpgradeAreRefused() {
        StandInPlayer player = busOnChest(LogicalItemId.FORMAT_CHEST_UPGRADE, 1);
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        press(server, player, PRIORITY);
        // "five" does not parse, so the anvil prompt stays open with the range message. On
        // reopening, the priority is still 0.
        type(server, player, "five");
        assertEquals(InventoryType.ANVIL, player.getOpenInventory().getType());
        server.close(player);
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        assertEquals("Priority: 0", shown(player, PRIORITY));

        press(server, player, FILTERS);
        // Four items are offered to a filter that holds three. The fourth is refused with the full
        // message, and slot 49 reads 3/3.
        for (Material material : List.of(Material.DIRT, Material.SAND, Material.GRAVEL, Material.CLAY)) {
            server.give(player, new ItemStack(material));
            server.click(player, rawSlotOf(player, material), ClickType.SHIFT_LEFT);
        }
        assertEquals("Entries: 3/3", shown(player, 49));

        press(server, player, FILTERS_BACK, UPGRADES);
        // A diamond put down on the quantity slot is refused. It stays on the cursor, and the slot
        // keeps its gray pane.
        server.click(player, rawSlotOf(player, Material.DIAMOND), ClickType.LEFT);
        server.click(player, QUANTITY_SLOT, ClickType.LEFT);
        assertEquals(Material.DIAMOND, player.getItemOnCursor().getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, player.getOpenInventory().getItem(QUANTITY_SLOT).getType());
        assertEquals(List.of("Enter a whole number from -1000000 to 1000000.", "The filter is full (3 entries).",
                "That item does not fit in this upgrade slot."), player.messages());
    }

    @Test
    void theStatusTellsWhyABusIsInactiveAndUnknownUpgradesAreHandedBack() throws IOException {
        StandInPlayer player = busOnChest(LogicalItemId.TRANSPORT_QUANTITY_UPGRADE, 1);
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        press(server, player, UPGRADES);
        server.click(player, rawSlotOf(player, Material.REDSTONE), ClickType.SHIFT_LEFT);
        server.stop();
        Path file = folder.resolve("plugins/VanillaCables/data/components.txt");
        // With the server stopped, the stored upgrade type is renamed to one the loader does not
        // accept as an upgrade. On restart its item therefore goes into the bus's quarantined list
        // instead of being installed.
        Files.writeString(file, Files.readString(file).replace(" transport_quantity_upgrade,1,", " warp_upgrade,1,"));
        start();
        player = join("Alex");
        openBus(server, player, 0, 64, 0, BlockFace.EAST); // the stand-in's world is new: no chest yet
        assertEquals("Inactive: the attached container is missing", shown(player, STATUS));
        server.close(player);
        server.setChest(0, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        // Once a chest is set at 0 64 0, the status turns Active. The single quarantined item is
        // counted in the unknown-upgrades slot.
        assertEquals("Active", shown(player, STATUS));
        assertEquals("Unknown upgrades (1)", shown(player, UNKNOWN));
        // Pressing the unknown-upgrades slot and then slot 0 hands the redstone back into
        // inventory slot 0. After that the unknown slot shows nothing.
        press(server, player, UNKNOWN, 0);
        assertEquals(Material.REDSTONE, player.getInventory().getItem(0).getType());
        assertNull(shown(player, UNKNOWN));
    }

    /// A player crafts a cable, a bus and the upgrades, lays the cable and attaches the bus.
    private StandInPlayer busOnChest(LogicalItemId upgrade, int upgrades) {
        StandInPlayer player = join("Alex");
        craft(server, player, LogicalItemId.CABLE, 1);
        craft(server, player, LogicalItemId.CABLE_BUS, 1);
        craft(server, player, upgrade, upgrades);
        server.setChest(0, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        // One cable is laid at 1 64 0, east of the chest, which is the neighbour that the
        // east-face attach needs.
        cables(server, player, 1, 1, 64, 0);
        attachBus(server, player, 0, 64, 0, BlockFace.EAST);
        return player;
    }
}
