package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/// J16: config.yml and families.yaml in the data folder, edited between a stop and a start.
class SettingsJobTest extends ServerTestBase {
    @Test
    void invalidBudgetIsLoggedAndTheDefaultOneStackMovesPerPass() throws IOException {
        restartWith("config.yml", "base-transfer-budget: 1", "base-transfer-budget: -3");
        assertTrue(printed.contains("[VanillaCables] WARNING: Invalid configuration: "
                + "transport.base-transfer-budget must be a non-negative whole number; using 1"));
        Inventory output = passWithThreeStacks();
        assertTrue(output.contains(Material.COBBLESTONE));
        assertFalse(output.contains(Material.DIRT));
    }

    @Test
    void configuredBudgetSoundAndParticleAreUsed() throws IOException {
        restartWith("config.yml", "base-transfer-budget: 1", "base-transfer-budget: 2",
                "sound: block.note_block.hat", "sound: block.note_block.bell",
                "particle: happy_villager", "particle: flame");
        Inventory output = passWithThreeStacks();
        assertTrue(output.contains(Material.DIRT));
        assertFalse(output.contains(Material.STONE));
        assertTrue(server.sounds().stream().anyMatch(played -> played.sound() == Sound.BLOCK_NOTE_BLOCK_BELL));
        assertTrue(server.particles().stream().anyMatch(spawned -> spawned.particle() == Particle.FLAME));
    }

    @Test
    void familyFromFamiliesYamlIsOfferedInTheBusMenu() throws IOException {
        restartWith("families.yaml", "families:\n",
                "families:\n  \"vanillacables:gems\":\n    title: family.gems\n    include: [diamond]\n");
        StandInPlayer ann = JobSteps.network(server);
        server.give(ann, new ItemStack(Material.DIAMOND));
        server.rightClickEntityAt(ann, 17.1, 64.5, 0.5, false);
        server.click(ann, 14, ClickType.LEFT); // MAIN: filters
        server.tick(1);
        server.click(ann, 82, ClickType.SHIFT_LEFT); // the diamond in hotbar slot 1 becomes an entry
        server.click(ann, 0, ClickType.LEFT); // the entry
        server.tick(1);
        server.click(ann, 12, ClickType.LEFT); // EXACT: match an item family
        server.tick(1);
        ItemStack offered = ann.getOpenInventory().getTopInventory().getItem(0);
        // No locale text for family.gems: en_us system.missing-translation is shown.
        assertEquals("Missing text: family.gems",
                PlainTextComponentSerializer.plainText().serialize(offered.getItemMeta().displayName()));
    }

    /// Stops, replaces text (pairs of old and new) in a file of the data folder, starts again.
    private void restartWith(String name, String... replacements) throws IOException {
        server.stop();
        Path file = folder.resolve("plugins/VanillaCables").resolve(name);
        String text = Files.readString(file);
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(text.contains(replacements[i]), replacements[i]);
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(file, text);
        start();
    }

    /// Three kinds of item in the input chest, then one transport pass; gives the output chest.
    private Inventory passWithThreeStacks() {
        JobSteps.network(server);
        server.putItems(14, 64, 0, new ItemStack(Material.COBBLESTONE, 10), new ItemStack(Material.DIRT, 10),
                new ItemStack(Material.STONE, 10));
        server.tick(25);
        return server.containerInventory(17, 64, 0);
    }
}
