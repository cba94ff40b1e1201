/*
 * Attaches a bus to a chest and removes it again on a test server. The setup crafts items into
 * fixed hotbar slots that later steps select by number, lays stone under the cable spot and places
 * a single chest. placeCable ends holding slot 1, so the next attach uses a bus. Bus entities are
 * found by whether their persistent data has the busOwner key, and count sums every matching stack
 * in the inventory.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import tr.pelrodor.vanillaCables.adapter.paper.PluginKeys;

/// Attach and remove a bus on the west face of a chest at 3 64 0; the cable goes at 2 64 0.
class BusJobsTest extends ServerTestBase {
    private StandInPlayer alex;

    @BeforeEach
    void craftItems() {
        alex = join("alex");
        Material n = Material.IRON_NUGGET, i = Material.IRON_INGOT, d = Material.DIAMOND;
        server.craft(alex, new Material[] {n, i, n, null, null, null, null, null, null}); // slot 0: cables
        // Two buses are crafted so that one is left after attaching. Bus items count as IRON_BLOCK
        // here, so attaching leaves 1 and the refund brings the count back to 2.
        for (int bus = 0; bus < 2; bus++) server.craft(alex, new Material[] {n, null, null, i, null, null, n, null, null}); // slot 1
        server.craft(alex, new Material[] {i, Material.REDSTONE, i, null, null, null, null, null, null}); // slot 2: quantity
        server.craft(alex, new Material[] {n, d, n, null, null, null, null, null, null}); // slot 3: format chest
        server.setBlock(2, 63, 0, Material.STONE);
        server.setChest(3, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
    }

    private void placeCable() {
        server.setHeldSlot(alex, 0);
        // Clicking the top of the stone at 2 63 0 puts the cable at 2 64 0, the block next to the
        // chest's west face.
        server.rightClickBlock(alex, 2, 63, 0, BlockFace.UP, false);
        server.setHeldSlot(alex, 1);
    }

    private void attach() {
        server.rightClickBlock(alex, 3, 64, 0, BlockFace.WEST, false);
    }

    private int count(Material material) {
        return Arrays.stream(alex.getInventory().getContents()).filter(Objects::nonNull)
                .filter(stack -> stack.getType() == material).mapToInt(stack -> stack.getAmount()).sum();
    }

    private List<Entity> busVisuals() {
        PluginKeys keys = new PluginKeys(server.plugin());
        return server.world().getEntities().stream().filter(entity -> entity.getPersistentDataContainer().has(keys.busOwner)).toList();
    }

    @Test
    void aBusAttachesOnlyToAContainerFaceWithACableOutward() {
        server.setHeldSlot(alex, 1);
        // The first attach has no cable beside the face and gets the first message. The click on
        // the stone top while holding a bus gets the second. The attach after placeCable succeeds
        // silently, which leaves exactly two block displays, one interaction and one bus item.
        attach();
        server.rightClickBlock(alex, 2, 63, 0, BlockFace.UP, false);
        placeCable();
        attach();
        assertEquals(List.of("Place a cable next to this face first.", "A bus cannot be attached to this block face."),
                alex.messages());
        assertEquals(2, busVisuals().stream().filter(BlockDisplay.class::isInstance).count());
        assertEquals(1, busVisuals().stream().filter(Interaction.class::isInstance).count());
        assertEquals(1, count(Material.IRON_BLOCK));
    }

    @Test
    void sneakClickingABusRefundsItAndTheUpgradesInstalledThroughItsMenu() {
        placeCable();
        attach();
        // A click at x 3.0, on the plane of the chest's west face, hits the bus's interaction
        // entity. Without sneaking this opens the bus menu.
        server.rightClickEntityAt(alex, 3.0, 64.5, 0.5, false);
        server.click(alex, JobSteps.UPGRADES, ClickType.LEFT);
        server.tick(1);
        // Number-key clicks move hotbar slot 2 into the quantity slot and hotbar slot 3 into menu
        // slot 17. The zero count after closing shows that the menu took both upgrades.
        server.clickNumberKey(alex, JobSteps.QUANTITY_SLOT, 2);
        server.clickNumberKey(alex, 17, 3);
        server.close(alex);
        assertEquals(0, count(Material.REDSTONE) + count(Material.DIAMOND));
        // A sneaking click removes the bus and every entity tagged with its key. It returns the
        // bus and both upgrades, giving counts of 2, 1 and 1.
        server.rightClickEntityAt(alex, 3.0, 64.5, 0.5, true);
        assertTrue(busVisuals().isEmpty());
        assertEquals(List.of(2, 1, 1), List.of(count(Material.IRON_BLOCK), count(Material.REDSTONE), count(Material.DIAMOND)));
    }
}
