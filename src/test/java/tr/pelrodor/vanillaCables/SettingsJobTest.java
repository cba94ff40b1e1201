/*
 * Edits config.yml and families.yaml between a stop and a start, then checks that the edited
 * values are used. The negative budget must be logged and replaced, the new sound and particle
 * must play during transport, and the added family must show its title key through the
 * missing-text message.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tr.pelrodor.vanillaCables.JobSteps.*;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/// config.yml and families.yaml in the data folder, edited between a stop and a start.
class SettingsJobTest extends ServerTestBase {
    @Test
    void editedSettingsAreUsedAndAnInvalidValueIsLogged() throws IOException {
        server.stop();
        // edit fails the test if a default line is absent. The budget of -3 is the invalid value
        // the warning below expects to see replaced by 1.
        edit(folder, "config.yml", "base-transfer-budget: 1", "base-transfer-budget: -3",
                "sound: block.note_block.hat", "sound: block.note_block.bell",
                "particle: happy_villager", "particle: flame");
        // Adds a family keyed vanillacables:gems with title key family.gems that includes diamond.
        edit(folder, "families.yaml", "families:\n",
                "families:\n  \"vanillacables:gems\":\n    title: family.gems\n    include: [diamond]\n");
        start();
        assertTrue(printed.contains("[VanillaCables] WARNING: Invalid configuration: "
                + "transport.base-transfer-budget must be a non-negative whole number; using 1"));

        StandInPlayer ann = network(server);
        server.putItems(14, 64, 0, new ItemStack(Material.COBBLESTONE, 10));
        server.tick(25);
        // The bell sound and flame particle can only come from the edited config.
        assertTrue(server.sounds().stream().anyMatch(played -> played.sound() == Sound.BLOCK_NOTE_BLOCK_BELL));
        assertTrue(server.particles().stream().anyMatch(spawned -> spawned.particle() == Particle.FLAME));

        server.give(ann, new ItemStack(Material.DIAMOND));
        openBus(server, ann, 17, 64, 0, BlockFace.WEST);
        press(server, ann, FILTERS);
        server.click(ann, rawSlotOf(ann, Material.DIAMOND), ClickType.SHIFT_LEFT);
        // Slot 0 holds the diamond filter entry just added; slot 12 on its screen chooses matching
        // by family.
        press(server, ann, 0, 12); // the new entry, then its screen's "match an item family"
        // No locale text for family.gems: en_us system.missing-translation is shown.
        assertEquals("Missing text: family.gems", shown(ann, 0));
    }
}
