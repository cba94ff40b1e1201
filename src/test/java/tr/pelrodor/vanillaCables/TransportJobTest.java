/*
 * Runs transport passes on a simulated server over the network the class description lays out.
 * network() joins the player, crafts and places the parts and loads chest A; the GUI helpers then
 * reuse that player field, so network() must run first. Each pass(server) call runs one pass, and
 * counts() reads a chest's per-material totals to show which moves happened.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static tr.pelrodor.vanillaCables.JobSteps.*;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// An Input bus on the east face of chest A (0 64 0), cables at 1..3 64 0, an Output bus on
/// the west face of chest B (4 64 0). The budget counts moves (one slot's items) per pass.
class TransportJobTest extends ServerTestBase {
    private StandInPlayer player;

    @Test
    void itemsMoveFromTheInputChestToTheOutputChestOneMovePerPass() {
        network();
        // The base budget allows one move per pass. The first pass empties the cobblestone slot of
        // A and the second moves the dirt, so the sand is still in A.
        pass(server);
        assertEquals(List.of(0, 10, 10), counts(0, 64, 0, Material.COBBLESTONE, Material.DIRT, Material.SAND));
        assertEquals(List.of(10, 0, 0), counts(4, 64, 0, Material.COBBLESTONE, Material.DIRT, Material.SAND));
        pass(server);
        assertEquals(List.of(10, 10, 0), counts(4, 64, 0, Material.COBBLESTONE, Material.DIRT, Material.SAND));
    }

    @Test
    void anItemOnTheInputBusBlacklistStaysBehind() {
        network();
        server.give(player, new ItemStack(Material.COBBLESTONE));
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        press(server, player, FILTERS);
        // Shift-clicking the cobblestone adds it to the filter view opened above. The pass then
        // skips it and spends its one move on the dirt.
        server.click(player, rawSlotOf(player, Material.COBBLESTONE), ClickType.SHIFT_LEFT);
        server.close(player);
        pass(server);
        assertEquals(List.of(0, 10, 0), counts(4, 64, 0, Material.COBBLESTONE, Material.DIRT, Material.SAND));
    }

    @Test
    void anUpgradedBudgetFeedsTheHigherPriorityOutputFirstAndADoubleChestIsOneContainer() {
        // B is the right half (slots 0..26, full of stone) of a double chest; C (2 64 1) is a second output.
        server.setChest(5, 64, 0, Material.CHEST, BlockFace.SOUTH, Chest.Type.LEFT);
        server.setChest(4, 64, 0, Material.CHEST, BlockFace.SOUTH, Chest.Type.RIGHT);
        server.setChest(2, 64, 1, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        network();
        for (int slot = 0; slot < 27; slot++) server.containerInventory(4, 64, 0).setItem(slot, new ItemStack(Material.STONE, 64));
        craft(server, player, LogicalItemId.CABLE_BUS, 1);
        craft(server, player, LogicalItemId.TRANSPORT_QUANTITY_UPGRADE, 1);
        attachBus(server, player, 2, 64, 1, BlockFace.NORTH);
        // Two mode presses make C's new bus an output at priority 5, so the first pass sends the
        // cobblestone to C rather than to B.
        setPriority(2, 64, 1, BlockFace.NORTH, 2, "5");
        pass(server);
        assertEquals(List.of(10, 0), counts(2, 64, 1, Material.COBBLESTONE, Material.DIRT));

        setPriority(4, 64, 0, BlockFace.WEST, 0, "9");
        openBus(server, player, 0, 64, 0, BlockFace.EAST);
        press(server, player, UPGRADES);
        // Moves the REDSTONE stack the player holds into the upgrade view, which raises the Input
        // bus's move budget.
        server.click(player, rawSlotOf(player, Material.REDSTONE), ClickType.SHIFT_LEFT);
        server.close(player);
        pass(server);
        // Slot 27 is the first slot of the left half. Dirt landing there while the right half is
        // full shows the double chest acts as one container. The sand reaching C shows a second
        // move in the same pass.
        assertEquals(new ItemStack(Material.DIRT, 10), server.containerInventory(4, 64, 0).getItem(27));
        assertEquals(List.of(10, 10, 0), counts(2, 64, 1, Material.COBBLESTONE, Material.SAND, Material.DIRT));
    }

    /**
     * modeClicks counts MODE presses from the bus's current mode, and the priority is then entered
     * as typed text.
     */
    private void setPriority(int x, int y, int z, BlockFace face, int modeClicks, String priority) {
        openBus(server, player, x, y, z, face);
        for (int i = 0; i < modeClicks; i++) press(server, player, MODE);
        press(server, player, PRIORITY);
        type(server, player, priority);
        server.close(player);
    }

    /// Chests A and B (unless already set), the cables, the Input and Output buses; cobblestone,
    /// dirt and sand put into A.
    private void network() {
        player = join("Alex");
        craft(server, player, LogicalItemId.CABLE, 1);
        craft(server, player, LogicalItemId.CABLE_BUS, 2);
        server.setChest(0, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        // Leaves B alone when a chest already stands there, so a double chest the caller placed
        // keeps both its halves.
        if (server.world().getBlockAt(4, 64, 0).getType() != Material.CHEST) {
            server.setChest(4, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        }
        cables(server, player, 1, 3, 64, 0);
        attachBus(server, player, 0, 64, 0, BlockFace.EAST);
        attachBus(server, player, 4, 64, 0, BlockFace.WEST);
        setMode(server, player, 0, 64, 0, BlockFace.EAST, 1);
        setMode(server, player, 4, 64, 0, BlockFace.WEST, 2);
        server.putItems(0, 64, 0, new ItemStack(Material.COBBLESTONE, 10), new ItemStack(Material.DIRT, 10),
                new ItemStack(Material.SAND, 10));
    }

    /**
     * Sums, for each material in the order given, the amounts of all non-null stacks in the chest,
     * so a missing material gives 0. For example, chest A after the first pass of the first test
     * gives [0, 10, 10].
     */
    private List<Integer> counts(int x, int y, int z, Material... materials) {
        return Arrays.stream(materials).map(material -> Arrays.stream(server.containerInventory(x, y, z).getContents())
                .filter(Objects::nonNull).filter(stack -> stack.getType() == material)
                .mapToInt(ItemStack::getAmount).sum()).toList();
    }
}
