/*
 * Plays configurable sound and particle cues for placement, removal and item transport. Each
 * public method first asks CuePolicy, using two configuration flags that default to true, and then
 * picks a location. That is a block center for placement and removal, or the midpoint between a
 * Bus's inventory block and its outward block for transport. emit() reads the sound, particle,
 * volume, pitch and particle count under the given configuration path, falling back to built-in
 * defaults when values are absent or unknown.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.feedback.CueAggregation;
import tr.pelrodor.vanillaCables.application.feedback.CuePolicy;
import tr.pelrodor.vanillaCables.application.transport.PlannedMove;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

public final class CueFeedbackService {
    private final JavaPlugin plugin;
    private final ComponentRepository repository;

    public CueFeedbackService(JavaPlugin plugin, ComponentRepository repository) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.repository = Objects.requireNonNull(repository, "repository");
    }

    public void placement(BlockPosition position) {
        if (enabled(CuePolicy.Category.PLACEMENT_REMOVAL)) {
            emit(
                    center(position),
                    "feedback.placement-removal",
                    Sound.BLOCK_AMETHYST_BLOCK_CHIME,
                    Particle.END_ROD
            );
        }
    }

    public void removal(BlockPosition position) {
        if (enabled(CuePolicy.Category.PLACEMENT_REMOVAL)) {
            emit(center(position), "feedback.placement-removal", Sound.ENTITY_ITEM_PICKUP, Particle.END_ROD);
        }
    }

    /**
     * Emits one cue for each Bus id returned by CueAggregation.endpoints. Ids missing from the
     * repository, or whose world is not loaded, are skipped because faceCenter() returns null and
     * Optional.map turns that into empty.
     */
    public void transport(List<PlannedMove> successfulMoves) {
        if (!enabled(CuePolicy.Category.TRANSPORT)) {
            return;
        }
        CueAggregation.endpoints(successfulMoves).forEach(id -> repository.bus(id)
                .map(this::faceCenter)
                .ifPresent(location -> emit(
                        location,
                        "feedback.transport",
                        Sound.BLOCK_NOTE_BLOCK_HAT,
                        Particle.HAPPY_VILLAGER
                )));
    }

    private boolean enabled(CuePolicy.Category category) {
        // Both flags are read on every call, so configuration changes take effect on the next cue.
        return CuePolicy.enabled(
                category,
                plugin.getConfig().getBoolean("feedback.placement-removal.enabled", true),
                plugin.getConfig().getBoolean("feedback.transport.enabled", true)
        );
    }

    private Location center(BlockPosition position) {
        World world = plugin.getServer().getWorld(position.worldId());
        // Null when the world is not loaded; emit() treats a null location as nothing to play.
        return world == null ? null : new Location(
                world,
                position.x() + 0.5,
                position.y() + 0.5,
                position.z() + 0.5
        );
    }

    private Location faceCenter(BusComponent bus) {
        World world = plugin.getServer().getWorld(bus.inventoryPosition().worldId());
        if (world == null) {
            return null;
        }
        // Without an outward position the midpoint collapses to the inventory block's center.
        BlockPosition outward = BusRenderService.outwardPosition(bus).orElse(bus.inventoryPosition());
        // For inventory block (10, 64, 10) and outward block (11, 64, 10), x is (10 + 11) / 2.0 +
        // 0.5 = 11.0, so the cue sits on the face the two blocks share.
        return new Location(
                world,
                (bus.inventoryPosition().x() + outward.x()) / 2.0 + 0.5,
                (bus.inventoryPosition().y() + outward.y()) / 2.0 + 0.5,
                (bus.inventoryPosition().z() + outward.z()) / 2.0 + 0.5
        );
    }

    private void emit(Location location, String path, Sound fallbackSound, Particle fallbackParticle) {
        if (location == null || !location.isChunkLoaded()) {
            return;
        }
        Sound sound = soundValue(plugin.getConfig().getString(path + ".sound"), fallbackSound);
        Particle particle = enumValue(
                Particle.class,
                plugin.getConfig().getString(path + ".particle"),
                fallbackParticle
        );
        float volume = (float) plugin.getConfig().getDouble(path + ".volume", 0.35);
        float pitch = (float) plugin.getConfig().getDouble(path + ".pitch", 1.2);
        // Negative counts are clamped to 0, and a count of 0 plays the sound without particles.
        int count = Math.max(0, plugin.getConfig().getInt(path + ".particle-count", 3));
        location.getWorld().playSound(location, sound, volume, pitch);
        if (count > 0) {
            location.getWorld().spawnParticle(particle, location, count, 0.12, 0.12, 0.12, 0.0);
        }
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String configured, E fallback) {
        if (configured == null) {
            return fallback;
        }
        try {
            // Names are upper-cased first, so "end_rod" matches END_ROD; unknown names fall back.
            return Enum.valueOf(type, configured.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private static Sound soundValue(String configured, Sound fallback) {
        if (configured == null) {
            return fallback;
        }
        // Lower-cased before parsing, so a value without a namespace such as
        // "BLOCK.NOTE_BLOCK.HAT" is read as minecraft:block.note_block.hat. An unparsable key or
        // one absent from the sound registry falls back.
        NamespacedKey key = NamespacedKey.fromString(configured.toLowerCase(Locale.ROOT));
        if (key == null) {
            return fallback;
        }
        Sound sound = Registry.SOUNDS.get(key);
        return sound == null ? fallback : sound;
    }
}
