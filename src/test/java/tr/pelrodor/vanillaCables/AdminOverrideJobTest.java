/*
 * Checks on a test server that the admin override lets a player without the use permission place
 * cables, and that leaving the server drops the override. A second test checks who the command
 * refuses and what it offers as tab completions. Both tests craft cables with the grid below and
 * place them through the place helper, which reports the player's last chat message.
 */
package tr.pelrodor.vanillaCables;

import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.IRON_NUGGET;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Interaction;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/// The administrator override.
class AdminOverrideJobTest extends ServerTestBase {
    private static final String USE = "vanillacables.use";
    /**
     * The cable recipe in the 3x3 grid: nugget, ingot, nugget across the top row and the other six
     * slots empty.
     */
    private static final Material[] CABLE_GRID = {IRON_NUGGET, IRON_INGOT, IRON_NUGGET, null, null, null, null, null, null};
    private static final String PLACE_DENIED = "You may not place cables.";

    @Test
    void overrideStandsInForTheUsePermissionUntilThePlayerQuits() {
        StandInPlayer admin = server.join("Admin", true, GameMode.SURVIVAL);
        // With the use permission taken away, the first placement must fail, so the later success
        // can only come from the override.
        server.take(admin, USE);
        server.craft(admin, CABLE_GRID);

        assertEquals(PLACE_DENIED, place(admin, 2));
        server.runCommand(admin, "cables admin-override enable");
        assertEquals("Administrator override enabled.", admin.messages().getLast());
        // Placing at x 2 puts the cable at 2 64 2, so an interaction entity within one block of
        // that block's centre shows the placement worked.
        place(admin, 2);
        assertTrue(server.entitiesNear(2.5, 64.5, 2.5, 1).stream().anyMatch(Interaction.class::isInstance));
        server.runCommand(admin, "cables admin-override status");
        assertEquals("Administrator override is enabled.", admin.messages().getLast());

        // After a rejoin under the same name the permission is taken again, and x 5 is used so the
        // spot is still free; the denial shows the override was dropped on quit.
        server.quit(admin);
        admin = server.join("Admin", true, GameMode.SURVIVAL);
        server.take(admin, USE);
        server.craft(admin, CABLE_GRID);
        assertEquals(PLACE_DENIED, place(admin, 5));
    }

    @Test
    void refusesWithoutPermissionAndOutsidePlayersAndCompletesSubcommands() {
        StandInPlayer player = join("Alex");
        server.runCommand(player, "cables admin-override enable");
        assertEquals("You do not have permission to do that.", player.messages().getLast());

        // The console gets the refusal through the printed log rather than through a player's
        // message list.
        server.runCommand(server.getConsoleSender(), "cables admin-override status");
        assertEquals("[to console] Only players can use this command.", printed.getLast());

        assertEquals(List.of("recipes", "admin-override"), server.tabComplete(player, "cables "));
        assertEquals(List.of("enable", "disable", "status"), server.tabComplete(player, "cables admin-override "));
    }

    /// Places the held cable on a stone at (x, 64, x); the player's last message, or "".
    private String place(StandInPlayer player, int x) {
        // The stone sits at y 63 and its top face is clicked, so the cable would land at y 64;
        // with no messages the helper returns "" instead of failing on getLast.
        server.setBlock(x, 63, x, Material.STONE);
        server.rightClickBlock(player, x, 63, x, BlockFace.UP, false);
        List<String> messages = player.messages();
        return messages.isEmpty() ? "" : messages.getLast();
    }
}
