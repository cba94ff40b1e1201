/*
 * Checks that enabling writes config.yml and families.yaml and registers six recipes, that
 * disabling removes them all, and that enabling again registers six once more. It then restarts on
 * the folder that already holds the files.
 */
package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.Test;

/// Enable, disable and enable again.
class PluginLifecycleJobTest extends ServerTestBase {

    @Test
    void enablesWritesItsFilesAndEnablesAgainAfterDisable() {
        Path data = folder.resolve("plugins").resolve("VanillaCables");
        assertTrue(server.plugin().isEnabled());
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        assertTrue(Files.isRegularFile(data.resolve("families.yaml")));
        assertEquals(6, recipeCount());

        // Disabled and enabled again on the same server: its recipe keys must be free again.
        server.getPluginManager().disablePlugin(server.plugin());
        assertEquals(0, recipeCount());
        JavaPluginLoader.enable(server.plugin());
        assertTrue(server.plugin().isEnabled());
        assertEquals(6, recipeCount());

        // Restarted on the folder that now holds the files.
        server.stop();
        start();
        assertTrue(server.plugin().isEnabled());
        assertEquals(6, recipeCount());
        // printed is kept across the restart, so this covers every message since the first start:
        // enable, disable, re-enable and restart.
        List<String> problems = printed.stream()
                .filter(line -> line.contains("WARNING") || line.contains("SEVERE")).toList();
        assertEquals(List.of(), problems);
    }

    private int recipeCount() {
        int count = 0;
        // The server offers only an iterator, so the loop counts by calling next() in its update
        // step, with an empty body.
        for (var recipes = server.recipeIterator(); recipes.hasNext(); recipes.next()) count++;
        return count;
    }
}
