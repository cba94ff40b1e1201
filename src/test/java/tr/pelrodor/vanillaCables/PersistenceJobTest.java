/*
 * Checks that a network built by JobSteps.network is written to the components file and comes back
 * after a restart on the same folder. It also checks how loading treats a broken record and a
 * different schema version. In the second test the file is written by hand while the server is
 * stopped, so start() reads exactly those records.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/// Cables and buses are written to data/components.txt (schema version 1) and read back on start.
class PersistenceJobTest extends ServerTestBase {
    private Path file() {
        return folder.resolve("plugins/VanillaCables/data/components.txt");
    }

    @Test
    void placedNetworkIsSavedAndComesBackAfterRestart() throws IOException {
        JobSteps.network(server);
        // Counted before the restart, so that the same number of marker entities within 4 blocks
        // of the cable at 16 64 0 can be expected after loading.
        int visuals = server.entitiesNear(16, 64, 0, 4).size();

        server.tick(600);
        List<String> lines = Files.readAllLines(file());
        assertEquals("vanillacables-components 1", lines.get(0));
        // One header line plus four records, which matches the later load line of 2 cables and 2
        // buses with 0 invalid.
        assertEquals(5, lines.size());

        server.stop();
        start();
        assertTrue(printed.contains("[VanillaCables] INFO: Loaded 2 cable(s) and 2 bus(es); 0 invalid record(s)"));
        assertEquals(visuals, server.entitiesNear(16, 64, 0, 4).size());
        // The stand-in world is not saved, so the chests are set again; the buses kept their modes.
        chests();
        server.putItems(14, 64, 0, new ItemStack(Material.COBBLESTONE, 5));
        // 25 ticks span at least one transport pass, since passes start every 20 ticks, plus the
        // tick that applies its moves.
        server.tick(25);
        assertTrue(server.containerInventory(17, 64, 0).containsAtLeast(new ItemStack(Material.COBBLESTONE), 5));
    }

    @Test
    void badRecordIsIsolatedAndOtherSchemaVersionIsRefused() throws IOException {
        UUID world = server.world().getUID();
        server.stop();
        Files.createDirectories(file().getParent());
        String records = "cable " + UUID.randomUUID() + " " + world + " 15 64 0\ncable broken\n";
        Files.writeString(file(), "vanillacables-components 1\n" + records);
        start();
        assertTrue(printed.stream().anyMatch(line ->
                line.startsWith("[VanillaCables] WARNING: Isolated invalid component record: line 3")));
        assertTrue(printed.contains("[VanillaCables] INFO: Loaded 1 cable(s) and 0 bus(es); 1 invalid record(s)"));

        server.stop();
        Files.writeString(file(), "vanillacables-components 2\n" + records);
        start();
        assertFalse(server.plugin().isEnabled());
        // The refused version shows up as the server's failure to enable the plug-in.
        assertTrue(printed.contains("[server] VanillaCables v1.0.0 failed to enable"));
        server.stop();
        // Nothing was written over the refused file.
        assertEquals("vanillacables-components 2\n" + records, Files.readString(file()));
    }

    private void chests() {
        server.setChest(14, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        server.setChest(17, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
    }
}
