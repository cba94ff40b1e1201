package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static tr.pelrodor.vanillaCables.JobSteps.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// Chest B (4 64 0) with an Output bus gets the format-chest upgrade through the bus menu;
/// chest A (0 64 0) with an Input bus feeds it oak logs through cables at 1..3 64 0.
class ChestFormatJobTest extends ServerTestBase {
    @Test
    void theChestIsLaidOutRightAfterTheUpgradeIsInstalledAndAfterATransfer() throws IOException {
        server.stop();
        edit(folder, "config.yml", "cooldown-seconds: 600", "cooldown-seconds: 0");
        start();
        installUpgradeOnScatteredChest();
        assertEquals(List.of("0: 5 cobblestone", "9: 10 dirt"), layout());
        pass(server);
        server.tick(1); // the tick that applies a format planned after the pass
        assertEquals(List.of("0: 5 cobblestone", "9: 10 dirt", "18: 10 oak_log"), layout());
    }

    private void installUpgradeOnScatteredChest() {
        StandInPlayer player = join("Alex");
        craft(server, player, LogicalItemId.CABLE, 1);
        craft(server, player, LogicalItemId.CABLE_BUS, 2);
        craft(server, player, LogicalItemId.FORMAT_CHEST_UPGRADE, 1);
        server.setChest(0, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        server.setChest(4, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        cables(server, player, 1, 3, 64, 0);
        attachBus(server, player, 0, 64, 0, BlockFace.EAST);
        attachBus(server, player, 4, 64, 0, BlockFace.WEST);
        server.putItems(0, 64, 0, new ItemStack(Material.OAK_LOG, 10));
        Inventory chest = server.containerInventory(4, 64, 0);
        chest.setItem(3, new ItemStack(Material.DIRT, 5));
        chest.setItem(10, new ItemStack(Material.COBBLESTONE, 5));
        chest.setItem(20, new ItemStack(Material.DIRT, 5));
        setMode(server, player, 0, 64, 0, BlockFace.EAST, 1);
        openBus(server, player, 4, 64, 0, BlockFace.WEST);
        press(server, player, MODE, MODE, UPGRADES);
        server.click(player, rawSlotOf(player, Material.DIAMOND), ClickType.SHIFT_LEFT);
        server.close(player);
        // The layout is planned off the main thread and applied within two ticks.
        server.tick(2);
    }

    /// The output chest's non-empty slots as "slot: amount material".
    private List<String> layout() {
        Inventory chest = server.containerInventory(4, 64, 0);
        List<String> slots = new ArrayList<>();
        for (int slot = 0; slot < chest.getSize(); slot++) {
            ItemStack stack = chest.getItem(slot);
            if (stack != null) slots.add(slot + ": " + stack.getAmount() + " " + stack.getType().getKey().getKey());
        }
        return slots;
    }
}
