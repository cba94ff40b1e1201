// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

/** Static access to the running server. */
public final class Bukkit {
    private static volatile Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    /** Installs the running server; null clears it once the server stopped. */
    public static void setServer(Server newServer) {
        if (newServer != null && server != null) {
            throw new UnsupportedOperationException("Cannot redefine singleton Server");
        }
        server = newServer;
    }

    private static Server server() {
        Server current = server;
        if (current == null) throw new IllegalStateException("No server is running");
        return current;
    }

    /** True only on the thread that runs the server's ticks. */
    public static boolean isPrimaryThread() { return server().isPrimaryThread(); }
}
