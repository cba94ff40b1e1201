/*
 * Throws IllegalStateException whenever Bukkit reports the caller is not on the primary server
 * thread.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import org.bukkit.Bukkit;

public final class BukkitMainThreadGuard implements MainThreadGuard {
    @Override
    public void requireMainThread() {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("VanillaCables Paper adapters must run on the main server thread");
        }
    }
}
