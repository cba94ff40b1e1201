package tr.pelrodor.vanillaCables;

import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.IRON_NUGGET;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import standin.StandInPlayer;
import standin.StandInServer;
import tr.pelrodor.vanillaCables.application.items.ItemCatalog;
import tr.pelrodor.vanillaCables.application.items.RecipeDescriptor;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// Steps a player takes in the job tests: craft items, lay cables, attach buses, use the bus menu.
final class JobSteps {
    /// Bus menu raw slots: MAIN mode, list mode, priority, filters, upgrades; the UPGRADES slot of
    /// transport quantity; the anvil's result.
    static final int MODE = 10, LIST_MODE = 11, PRIORITY = 12, FILTERS = 14, UPGRADES = 15;
    static final int QUANTITY_SLOT = 11, ANVIL_RESULT = 2;

    private JobSteps() {
    }

    /// Crafts the item on a 3x3 grid laid out from its recipe, the given number of times.
    static void craft(StandInServer server, StandInPlayer player, LogicalItemId id, int times) {
        RecipeDescriptor recipe = ItemCatalog.recipes().stream().filter(r -> r.result() == id).findFirst().orElseThrow();
        Material[] grid = new Material[9];
        for (int row = 0; row < recipe.shape().size(); row++) {
            for (int column = 0; column < recipe.shape().get(row).length(); column++) {
                grid[row * 3 + column] = recipe.ingredients().get(recipe.shape().get(row).charAt(column));
            }
        }
        for (int i = 0; i < times; i++) assertTrue(server.craft(player, grid).isPresent());
    }

    /// Takes the plug-in item into the main hand (it must be on the hotbar).
    static void hold(StandInServer server, StandInPlayer player, LogicalItemId id) {
        NamespacedKey key = new NamespacedKey(server.plugin(), "item_id");
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack != null && stack.hasItemMeta() && id.serializedName().equals(
                    stack.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING))) {
                server.setHeldSlot(player, slot);
                return;
            }
        }
        throw new AssertionError("No " + id + " on the hotbar");
    }

    /// Lays cables from x1 to x2 at y and z, each on a stone block set below it.
    static void cables(StandInServer server, StandInPlayer player, int x1, int x2, int y, int z) {
        hold(server, player, LogicalItemId.CABLE);
        for (int x = x1; x <= x2; x++) {
            server.setBlock(x, y - 1, z, Material.STONE);
            server.rightClickBlock(player, x, y - 1, z, BlockFace.UP, false);
        }
    }

    static void attachBus(StandInServer server, StandInPlayer player, int x, int y, int z, BlockFace face) {
        hold(server, player, LogicalItemId.CABLE_BUS);
        server.rightClickBlock(player, x, y, z, face, false);
    }

    /// Right-clicks the bus on the container face: inside its hitbox, off the cable's.
    static void openBus(StandInServer server, StandInPlayer player, int x, int y, int z, BlockFace face) {
        server.rightClickEntityAt(player, x + 0.5 + face.getModX() * 0.3, y + 0.5 + face.getModY() * 0.3,
                z + 0.5 + face.getModZ() * 0.3, false);
    }

    /// Left-clicks the raw slots in turn, each followed by the tick a screen switch takes.
    static void press(StandInServer server, StandInPlayer player, int... rawSlots) {
        for (int raw : rawSlots) {
            server.click(player, raw, ClickType.LEFT);
            server.tick(1);
        }
    }

    /// The raw slot of the open view where the player's own inventory holds the material.
    static int rawSlotOf(StandInPlayer player, Material material) {
        InventoryView view = player.getOpenInventory();
        for (int raw = view.getTopInventory().getSize(); raw < view.countSlots(); raw++) {
            ItemStack stack = view.getItem(raw);
            if (stack != null && stack.getType() == material) return raw;
        }
        throw new AssertionError("The player holds no " + material);
    }

    /// The plain name of what the open screen shows in the raw slot, or null for nothing.
    static String shown(StandInPlayer player, int raw) {
        ItemStack stack = player.getOpenInventory().getItem(raw);
        return stack == null || stack.isEmpty() ? null : PlainTextComponentSerializer.plainText().serialize(
                stack.getItemMeta().displayName());
    }

    /// Types into the open anvil and confirms on its result.
    static void type(StandInServer server, StandInPlayer player, String text) {
        server.typeText(player, text);
        press(server, player, ANVIL_RESULT);
    }

    /// Replaces text (pairs of old and new) in a file of the data folder (between a stop and a start).
    static void edit(Path folder, String name, String... replacements) throws IOException {
        Path file = folder.resolve("plugins/VanillaCables").resolve(name);
        String text = Files.readString(file);
        for (int i = 0; i < replacements.length; i += 2) {
            assertTrue(text.contains(replacements[i]), replacements[i]);
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        Files.writeString(file, text);
    }

    /// Ticks to just after the next transport pass: passes begin every 20 ticks from the start
    /// (tick 0) and their moves apply one tick later.
    static void pass(StandInServer server) {
        server.tick((int) (20 - (server.currentTick() + 19) % 20));
    }

    /// Opens the bus and clicks its mode once for Input, twice for Output.
    static void setMode(StandInServer server, StandInPlayer player, int x, int y, int z, BlockFace face, int clicks) {
        openBus(server, player, x, y, z, face);
        for (int i = 0; i < clicks; i++) press(server, player, MODE);
        server.close(player);
    }

    /// Chests at x 14 and 17 joined by cables at 15 and 16; Input bus on the first, Output on the second.
    static StandInPlayer network(StandInServer server) {
        StandInPlayer ann = server.join("Ann", false, GameMode.SURVIVAL);
        server.craft(ann, new Material[] {IRON_NUGGET, IRON_INGOT, IRON_NUGGET, null, null, null, null, null, null});
        server.craft(ann, new Material[] {IRON_NUGGET, null, null, IRON_INGOT, null, null, IRON_NUGGET, null, null});
        server.craft(ann, new Material[] {IRON_NUGGET, null, null, IRON_INGOT, null, null, IRON_NUGGET, null, null});
        server.setChest(14, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        server.setChest(17, 64, 0, Material.CHEST, BlockFace.NORTH, Chest.Type.SINGLE);
        server.rightClickBlock(ann, 14, 64, 0, BlockFace.EAST, true);
        server.rightClickBlock(ann, 15, 64, 0, BlockFace.EAST, true);
        server.setHeldSlot(ann, 1);
        server.rightClickBlock(ann, 14, 64, 0, BlockFace.EAST, false);
        server.rightClickBlock(ann, 17, 64, 0, BlockFace.WEST, false);
        // The mode button of the bus menu: one click gives Input, two give Output.
        server.rightClickEntityAt(ann, 14.9, 64.5, 0.5, false);
        server.click(ann, MODE, ClickType.LEFT);
        server.rightClickEntityAt(ann, 17.1, 64.5, 0.5, false);
        server.click(ann, MODE, ClickType.LEFT);
        server.click(ann, MODE, ClickType.LEFT);
        server.close(ann);
        return ann;
    }
}
