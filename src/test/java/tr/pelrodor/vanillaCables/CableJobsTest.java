/*
 * Places, refuses, inspects and removes cables on a test server. Each test starts with four
 * crafted cables in inventory slot 0 and stone at 2 63 z for z from 0 to 2. place clicks the top
 * of that stone, so a cable lands at 2 64 z. visuals finds a cable's entities by comparing the
 * owner string that CableEntityIdentity builds from the position with the value stored under the
 * cableOwner or displayOwner key.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import tr.pelrodor.vanillaCables.adapter.paper.PluginKeys;
import tr.pelrodor.vanillaCables.application.cable.CableEntityIdentity;
import tr.pelrodor.vanillaCables.domain.BlockPosition;

/// Place, inspect and remove a cable, on a stone row at y 63 (cables go at y 64).
class CableJobsTest extends ServerTestBase {
    /**
     * One message covers both an occupied spot and a lava spot.
     */
    private static final String INVALID = "A cable cannot be placed here.";
    private StandInPlayer alex;

    @BeforeEach
    void craftCables() {
        alex = join("alex");
        Material n = Material.IRON_NUGGET;
        server.craft(alex, new Material[] {n, Material.IRON_INGOT, n, null, null, null, null, null, null});
        for (int z = 0; z < 3; z++) server.setBlock(2, 63, z, Material.STONE);
    }

    private void place(int z) {
        server.rightClickBlock(alex, 2, 63, z, BlockFace.UP, false);
    }

    private int cables() {
        // Only slot 0 is read, and an empty slot counts as 0 cables.
        return alex.getInventory().getItem(0) == null ? 0 : alex.getInventory().getItem(0).getAmount();
    }

    /// The entities tagged as owned by the cable at 2 64 z.
    private List<Entity> visuals(int z) {
        PluginKeys keys = new PluginKeys(server.plugin());
        String owner = CableEntityIdentity.encode(new BlockPosition(server.world().getUID(), 2, 64, z));
        return server.world().getEntities().stream().filter(entity -> List.of(keys.cableOwner, keys.displayOwner).stream()
                .anyMatch(key -> owner.equals(entity.getPersistentDataContainer().get(key, PersistentDataType.STRING)))).toList();
    }

    @Test
    void placingACableSpawnsItsVisualsAndTakesTheItemOutsideCreative() {
        place(0);
        assertTrue(visuals(0).stream().anyMatch(Interaction.class::isInstance));
        assertTrue(visuals(0).stream().anyMatch(BlockDisplay.class::isInstance));
        // The survival placement uses one of the four crafted cables, leaving 3, and plays a chime
        // at the block's centre. The creative placement below leaves the count at 3.
        assertEquals(3, cables());
        assertTrue(printed.contains("[sound] minecraft:block.amethyst_block.chime at 2.50 64.50 0.50 volume 0.35 pitch 1.20"));
        alex.setGameMode(GameMode.CREATIVE);
        place(1);
        assertFalse(visuals(1).isEmpty());
        assertEquals(3, cables());
    }

    @Test
    void aCableIsRefusedOnLavaWhereOneIsAndWithoutPermission() {
        place(0);
        // The second click at z 0 hits the existing cable, and the lava fills the spot at z 1.
        // Then the permission is taken before z 2. None of these refusals uses up an item, so 3
        // cables remain.
        place(0);
        server.setBlock(2, 64, 1, Material.LAVA);
        place(1);
        server.take(alex, "vanillacables.use");
        place(2);
        assertEquals(List.of(INVALID, INVALID, "You may not place cables."), alex.messages());
        assertTrue(visuals(1).isEmpty() && visuals(2).isEmpty());
        assertEquals(3, cables());
    }

    @Test
    void inspectingAHiddenCableMakesItsNetworkGlowFor100Ticks() {
        place(0);
        place(1);
        // Stone set into the cable's own block at z 1 hides it. The visible cable at z 0 is then
        // inspected with a click made without sneaking.
        server.setBlock(2, 64, 1, Material.STONE); // a cable hidden in a block
        server.rightClickEntityAt(alex, 2.5, 64.5, 0.5, false);
        List<Entity> displays = server.world().getEntities().stream().filter(BlockDisplay.class::isInstance).toList();
        assertFalse(displays.isEmpty());
        assertTrue(displays.stream().allMatch(Entity::isGlowing));
        // The displays still glow after 99 ticks, and the 100th tick clears all of them. This pins
        // the glow to exactly 100 ticks.
        server.tick(99);
        assertTrue(displays.stream().allMatch(Entity::isGlowing));
        server.tick(1);
        assertTrue(displays.stream().noneMatch(Entity::isGlowing));
    }

    @Test
    void sneakClickingACableRemovesItRedrawsItsNeighbourAndRefundsIt() {
        place(0);
        place(1);
        // A sneaking click on the cable at z 1 removes it.
        server.rightClickEntityAt(alex, 2.5, 64.5, 1.5, true);
        assertTrue(visuals(1).isEmpty());
        // The segment that reached the removed cable is now a single node.
        BlockDisplay left = (BlockDisplay) visuals(0).stream().filter(BlockDisplay.class::isInstance).findFirst().orElseThrow();
        // A z scale below 1 shows that the display of the cable at z 0 no longer stretches toward
        // z 1.
        assertTrue(left.getTransformation().getScale().z() < 1);
        // Four cables were crafted and two placed, and the refund brings the count back to 3.
        assertEquals(3, cables());
        assertTrue(printed.contains("[sound] minecraft:entity.item.pickup at 2.50 64.50 1.50 volume 0.35 pitch 1.20"));
    }
}
