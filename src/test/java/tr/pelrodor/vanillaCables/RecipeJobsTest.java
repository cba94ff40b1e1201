/*
 * Checks that the cable grid crafts four named cables, and that the recipe browser opens a list,
 * switches to a detail screen and back. Shift-clicking the list must change neither the menu nor
 * the player's inventory.
 */
package tr.pelrodor.vanillaCables;

import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.IRON_NUGGET;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import standin.StandInPlayer;
import tr.pelrodor.vanillaCables.ui.RecipeUiHolder;

/// Crafting and the recipe browser.
class RecipeJobsTest extends ServerTestBase {
    private static final Material[] CABLE_GRID = {IRON_NUGGET, IRON_INGOT, IRON_NUGGET, null, null, null, null, null, null};

    @Test
    void theCableGridCraftsFourNamedCables() {
        ItemStack cables = server.craft(join("Alex"), CABLE_GRID).orElseThrow();
        assertEquals(4, cables.getAmount());
        assertEquals("Cable", plain(cables));
    }

    @Test
    void recipeBrowserListsShowsAShapeAndGivesNothingAway() {
        StandInPlayer player = join("Alex");
        // The stone puts something in the player's own inventory for the final comparison to
        // catch.
        server.give(player, new ItemStack(Material.STONE, 5));
        server.runCommand(player, "/cables recipes");
        Inventory list = top(player);
        assertEquals(RecipeUiHolder.Screen.LIST, ((RecipeUiHolder) list.getHolder()).screen());
        // Six filled slots, the same count of recipes that PluginLifecycleJobTest finds
        // registered.
        assertEquals(6, Arrays.stream(list.getContents()).filter(Objects::nonNull).count());

        // Slot 0 opens the first entry's detail; the tick lets the screen switch take effect.
        server.click(player, 0, ClickType.LEFT);
        server.tick(1);
        Inventory detail = top(player);
        assertEquals(RecipeUiHolder.Screen.DETAIL, ((RecipeUiHolder) detail.getHolder()).screen());
        assertEquals(IRON_NUGGET, detail.getItem(10).getType());
        assertEquals(IRON_INGOT, detail.getItem(11).getType());
        assertEquals(IRON_NUGGET, detail.getItem(12).getType());
        // Slots 10 to 12 show the cable grid's top row, and slot 24 shows the result of 4 cables.
        assertEquals(4, detail.getItem(24).getAmount());

        server.click(player, 45, ClickType.LEFT);
        server.tick(1);
        assertEquals(RecipeUiHolder.Screen.LIST, ((RecipeUiHolder) top(player).getHolder()).screen());

        // Cloned snapshots, so later changes to the live stacks cannot alter what they are
        // compared against.
        ItemStack[] menu = copy(top(player).getContents());
        ItemStack[] own = copy(player.getInventory().getContents());
        // A shift-click on a listed recipe must leave both arrays equal to the snapshots.
        assertNull(server.click(player, 0, ClickType.SHIFT_LEFT));
        assertArrayEquals(menu, top(player).getContents());
        assertArrayEquals(own, player.getInventory().getContents());
    }

    private static Inventory top(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * Null slots stay null, so positions line up with getContents().
     */
    private static ItemStack[] copy(ItemStack[] stacks) {
        return Arrays.stream(stacks).map(stack -> stack == null ? null : stack.clone()).toArray(ItemStack[]::new);
    }

    private static String plain(ItemStack stack) {
        return PlainTextComponentSerializer.plainText().serialize(stack.getItemMeta().displayName());
    }
}
