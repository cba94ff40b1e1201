package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.admin.AdminAccessPolicy;
import tr.pelrodor.vanillaCables.application.admin.AdminOverrideRegistry;

/**
 * Lets an administrator whose override is enabled act without the ordinary use permission. The
 * override is runtime-only: it ends when the player quits and for everyone when this service stops.
 */
public final class AdminOverrideService implements LifecycleService, Listener {
    private final JavaPlugin plugin;
    private final AdminOverrideRegistry registry;

    public AdminOverrideService(JavaPlugin plugin, AdminOverrideRegistry registry) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.registry = Objects.requireNonNull(registry, "registry");
    }

    @Override
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
        registry.clearAll();
    }

    /**
     * Callers check this before acting, so the event is never cancelled at this point.
     */
    public boolean allows(UUID playerId, boolean ordinaryAccess) {
        Objects.requireNonNull(playerId, "playerId");
        return AdminAccessPolicy.allows(false, ordinaryAccess, registry.isEnabled(playerId));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        registry.clear(event.getPlayer().getUniqueId());
    }
}
