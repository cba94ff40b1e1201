package tr.pelrodor.vanillaCables;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Output;
import standin.StandInPlayer;
import standin.StandInServer;

/// Runs each test against the plug-in enabled in a fresh stand-in server folder.
public abstract class ServerTestBase {
    @TempDir
    protected Path folder;
    protected StandInServer server;
    protected final List<String> printed = new ArrayList<>();

    @BeforeEach
    void startServer() {
        server = start();
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    /// Starts (or, after stop(), restarts) the server on the same folder.
    protected StandInServer start() {
        server = StandInServer.start(folder, VanillaCables.class, new Output(printed::add));
        return server;
    }

    protected StandInPlayer join(String name) {
        return server.join(name, false, GameMode.SURVIVAL);
    }
}
