package tr.pelrodor.vanillaCables;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import standin.Console;

/// The start: console lines drive the stand-in server with the plug-in enabled, and stop ends it.
class ConsoleStartTest extends ServerTestBase {
    @Test
    void consoleScriptRunsTheCommandAndStops() throws IOException {
        Console.run(server, new StringReader("join Alex\ncmd Alex cables\nstop\n"));

        // commands.usage in locales/en_us.yml
        assertTrue(printed.contains("[to Alex] Usage: /cables recipes | /cables admin-override <enable|disable|status>"),
                () -> String.join("\n", printed));
        assertFalse(server.isRunning());
    }
}
