// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A pretend protection plug-in owned by the server: inside its areas, at the lowest priority, it
 * cancels placing, right-clicking blocks and entities, and inventory clicks and drags by players
 * standing inside, unless they are operators.
 */
final class ProtectionPlugin implements Plugin, Listener {
    private record Area(String world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        boolean contains(Location location) {
            return location.getWorld() != null && location.getWorld().getName().equals(world)
                    && location.getBlockX() >= minX && location.getBlockX() <= maxX
                    && location.getBlockY() >= minY && location.getBlockY() <= maxY
                    && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
        }
    }

    private final StandInServer server;
    private final PluginDescriptionFile description;
    private final List<Area> areas = new ArrayList<>();

    ProtectionPlugin(StandInServer server) {
        this.server = Objects.requireNonNull(server, "server");
        try {
            this.description = new PluginDescriptionFile(new StringReader("name: Protection\nversion: '1'\nmain: standin.ProtectionPlugin\n"));
        } catch (InvalidDescriptionException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    void protect(String world, int x1, int y1, int z1, int x2, int y2, int z2) {
        areas.add(new Area(world, Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)));
    }

    private boolean protectedFor(Player player, Location location) {
        return !player.isOp() && areas.stream().anyMatch(area -> area.contains(location));
    }

    private boolean standingInside(HumanEntity who) {
        return who instanceof Player player && protectedFor(player, player.getLocation());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlace(BlockPlaceEvent event) {
        if (protectedFor(event.getPlayer(), event.getBlock().getLocation())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && block != null && protectedFor(event.getPlayer(), block.getLocation())) {
            // Only the block's own use is denied; placing from the hand is refused through BlockPlaceEvent.
            event.setUseInteractedBlock(Event.Result.DENY);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (protectedFor(event.getPlayer(), event.getRightClicked().getLocation())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onClick(InventoryClickEvent event) {
        if (standingInside(event.getWhoClicked())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onDrag(InventoryDragEvent event) {
        if (standingInside(event.getWhoClicked())) event.setCancelled(true);
    }

    @Override public String getName() { return description.getName(); }
    @Override public File getDataFolder() { return new File(new File(server.folder().toFile(), "plugins"), getName()); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    /**
     * Each call returns a new empty configuration, so values set on it are not kept. JavaPlugin
     * holds one configuration read from config.yml until reloadConfig.
     */
    @Override public FileConfiguration getConfig() { return new YamlConfiguration(); }
    @Override public InputStream getResource(String filename) { return null; }
    @Override public void saveDefaultConfig() { }
    @Override public void saveResource(String resourcePath, boolean replace) { throw new IllegalArgumentException("No resources"); }
    @Override public void reloadConfig() { }
    @Override public Server getServer() { return server; }
    /**
     * This always returns true, unlike a real plug-in, which reports false before it is enabled
     * and after it is disabled. The plugin manager's enabled check therefore never skips these
     * handlers.
     */
    @Override public boolean isEnabled() { return true; }
    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }
    /**
     * This returns the server's own logger. JavaPlugin's logger instead prefixes each record with
     * the plug-in's name.
     */
    @Override public Logger getLogger() { return server.getLogger(); }
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) { return null; }
}
