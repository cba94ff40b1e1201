package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Interaction;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;
import standin.StandInWorld;
import tr.pelrodor.vanillaCables.application.cable.CableEntityIdentity;
import tr.pelrodor.vanillaCables.domain.BlockPosition;

/// J14: transport and visuals follow the chunk of an output bus's chest as it unloads and loads.
class ChunkTrackingJobTest extends ServerTestBase {
    private static final Material N = Material.IRON_NUGGET, I = Material.IRON_INGOT;

    @Test
    void unloadedChunkPausesTransportAndLoadingRestoresItWithoutStrays() {
        // Input chest at x 14 (chunk 0 0), cables at 15 and 16, output chest at 17 (chunk 1 0).
        StandInPlayer ann = join("Ann");
        server.craft(ann, new Material[] {N, I, N, null, null, null, null, null, null});
        server.craft(ann, new Material[] {N, null, null, I, null, null, N, null, null});
        server.craft(ann, new Material[] {N, null, null, I, null, null, N, null, null});
        server.setChest(14, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        server.setChest(17, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        server.rightClickBlock(ann, 14, 64, 0, BlockFace.EAST, true);
        server.rightClickBlock(ann, 15, 64, 0, BlockFace.EAST, true);
        server.setHeldSlot(ann, 1);
        server.rightClickBlock(ann, 14, 64, 0, BlockFace.EAST, false);
        server.rightClickBlock(ann, 17, 64, 0, BlockFace.WEST, false);
        // The mode button of the bus menu: one click gives Input, two give Output.
        server.rightClickEntityAt(ann, 14.9, 64.5, 0.5, false);
        server.click(ann, 10, ClickType.LEFT);
        server.rightClickEntityAt(ann, 17.1, 64.5, 0.5, false);
        server.click(ann, 10, ClickType.LEFT);
        server.click(ann, 10, ClickType.LEFT);
        server.close(ann);
        StandInWorld world = server.world();
        int visuals = world.entitiesIn(1, 0).size();
        // Saved tagged entities whose owners are not stored: a bus id and a position without a cable.
        stray("bus_owner", UUID.randomUUID().toString());
        stray("cable_owner", CableEntityIdentity.encode(new BlockPosition(world.getUID(), 20, 64, 3)));

        server.unloadChunk(1, 0);
        server.putItems(14, 64, 0, new ItemStack(Material.COBBLESTONE, 5));
        server.tick(45);
        assertTrue(server.containerInventory(17, 64, 0).isEmpty());

        server.loadChunk(1, 0);
        assertEquals(visuals, world.entitiesIn(1, 0).size());
        server.tick(25);
        assertTrue(server.containerInventory(17, 64, 0).containsAtLeast(new ItemStack(Material.COBBLESTONE), 5));
    }

    private void stray(String key, String owner) {
        NamespacedKey tag = new NamespacedKey(server.plugin(), key);
        server.world().spawn(new Location(server.world(), 20.5, 64, 3.5), Interaction.class, entity -> {
            entity.setPersistent(true);
            entity.getPersistentDataContainer().set(tag, PersistentDataType.STRING, owner);
        });
    }
}
