package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/// Protection feedback: chests A at 3 64 0 and B at 3 64 4, each with a cable west of it.
class ProtectionFeedbackJobTest extends ServerTestBase {
    private static final String PROTECTED = "Another plugin protects this; the action was blocked.";
    private StandInPlayer alex;

    @BeforeEach
    void placeCablesAndChests() {
        alex = join("alex");
        Material n = Material.IRON_NUGGET, i = Material.IRON_INGOT;
        server.craft(alex, new Material[] {n, i, n, null, null, null, null, null, null}); // slot 0: cables
        for (int bus = 0; bus < 2; bus++) server.craft(alex, new Material[] {n, null, null, i, null, null, n, null, null}); // slot 1
        for (int z : new int[] {0, 4}) {
            server.setChest(3, 64, z, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
            server.rightClickBlock(alex, 3, 64, z, BlockFace.WEST, true);
        }
        server.setHeldSlot(alex, 1);
    }

    private int held(int slot) {
        return alex.getInventory().getItem(slot) == null ? 0 : alex.getInventory().getItem(slot).getAmount();
    }

    @Test
    void attachingABusGivesTheCueAndThePluginsOwnRefusalsAreNotReportedAsProtection() {
        server.rightClickAir(alex); // the server fires this click with the block use already denied
        server.rightClickBlock(alex, 3, 64, 0, BlockFace.WEST, false);
        assertTrue(printed.contains("[sound] minecraft:block.amethyst_block.chime at 3.50 64.50 0.50 volume 0.35 pitch 1.20"));
        server.rightClickBlock(alex, 3, 64, 0, BlockFace.WEST, false);
        server.setHeldSlot(alex, 0);
        server.rightClickBlock(alex, 3, 64, 0, BlockFace.WEST, true);
        server.setHeldSlot(alex, 1);
        server.take(alex, "vanillacables.use");
        server.rightClickBlock(alex, 3, 64, 4, BlockFace.WEST, false);
        assertEquals(List.of("This face already has a bus.", "A cable cannot be placed here.", "You may not place buses."),
                alex.messages());
    }

    @Test
    void actionsInsideAProtectedAreaAreRefusedAndReported() {
        server.rightClickBlock(alex, 3, 64, 0, BlockFace.WEST, false); // bus on A, outside the areas
        server.protect(2, 64, 4, 3, 64, 4);
        server.protect(0, 64, 0, 0, 64, 0); // where alex stands
        assertReported(() -> server.rightClickBlock(alex, 3, 64, 4, BlockFace.WEST, false)); // a bus on B
        assertEquals(1, held(1));
        assertTrue(server.entitiesNear(3, 64.5, 4.5, 0.6).isEmpty()); // no bus marker on B
        server.setHeldSlot(alex, 0);
        assertReported(() -> server.rightClickBlock(alex, 2, 63, 4, BlockFace.UP, false)); // a cable on cable B's spot
        assertReported(() -> server.rightClickEntityAt(alex, 2.5, 64.5, 4.5, true)); // removing cable B
        assertFalse(server.entitiesNear(2.5, 64.5, 4.5, 0.5).isEmpty());
        assertEquals(2, held(0));
        server.rightClickEntityAt(alex, 3.0, 64.5, 0.5, false);
        assertReported(() -> server.click(alex, JobSteps.MODE, ClickType.LEFT)); // the mode button of bus A's menu
        server.tick(1);
        assertEquals(Material.GRAY_CONCRETE, alex.getOpenInventory().getTopInventory().getItem(JobSteps.MODE).getType());
    }

    /// Runs the action and checks that it was reported as protected, and nothing else was said.
    private void assertReported(Runnable action) {
        int before = alex.messages().size();
        action.run();
        assertEquals(Set.of(PROTECTED), Set.copyOf(alex.messages().subList(before, alex.messages().size())));
    }
}
