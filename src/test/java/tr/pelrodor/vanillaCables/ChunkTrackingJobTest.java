package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Interaction;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.StandInWorld;
import tr.pelrodor.vanillaCables.application.cable.CableEntityIdentity;
import tr.pelrodor.vanillaCables.domain.BlockPosition;

/// Transport and visuals follow the chunk of an output bus's chest as it unloads and loads.
class ChunkTrackingJobTest extends ServerTestBase {
    @Test
    void unloadedChunkPausesTransportAndLoadingRestoresItWithoutStrays() {
        // Input chest at x 14 (chunk 0 0), cables at 15 and 16, output chest at 17 (chunk 1 0).
        JobSteps.network(server);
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
