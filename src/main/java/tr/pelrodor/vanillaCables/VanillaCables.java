/*
 * Builds and wires the plugin's services when the server enables it, then hands them to one
 * LifecycleCoordinator and starts it. A single ComponentRepository backed by a file in the data
 * folder, a single ChunkAvailabilityTracker and a single OwnedCancellationTracker are built once
 * and passed to several services and listeners. Two predicates built here combine stored
 * components with chunk-load state for the cable visuals, the reconciliation service and the
 * lifecycle listeners. On disable the coordinator is stopped at most once and then dropped. Both
 * callbacks first require the main server thread.
 */
package tr.pelrodor.vanillaCables;

import java.util.function.Predicate;

import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.adapter.paper.AdminOverrideService;
import tr.pelrodor.vanillaCables.adapter.paper.BukkitItemRegistry;
import tr.pelrodor.vanillaCables.adapter.paper.BukkitLocalizationService;
import tr.pelrodor.vanillaCables.adapter.paper.BukkitMainThreadGuard;
import tr.pelrodor.vanillaCables.adapter.paper.BusContainerService;
import tr.pelrodor.vanillaCables.adapter.paper.BusLifecycleListener;
import tr.pelrodor.vanillaCables.adapter.paper.BusReconciliationService;
import tr.pelrodor.vanillaCables.adapter.paper.BusRenderService;
import tr.pelrodor.vanillaCables.adapter.paper.BusUiService;
import tr.pelrodor.vanillaCables.adapter.paper.CableHighlightService;
import tr.pelrodor.vanillaCables.adapter.paper.CableLifecycleListener;
import tr.pelrodor.vanillaCables.adapter.paper.CableReconciliationService;
import tr.pelrodor.vanillaCables.adapter.paper.CableRenderService;
import tr.pelrodor.vanillaCables.adapter.paper.CableVisualService;
import tr.pelrodor.vanillaCables.adapter.paper.ChestFormattingService;
import tr.pelrodor.vanillaCables.adapter.paper.CueFeedbackService;
import tr.pelrodor.vanillaCables.adapter.paper.ItemFamilyFile;
import tr.pelrodor.vanillaCables.adapter.paper.NetworkIndexService;
import tr.pelrodor.vanillaCables.adapter.paper.OwnedCancellationTracker;
import tr.pelrodor.vanillaCables.adapter.paper.PersistenceService;
import tr.pelrodor.vanillaCables.adapter.paper.PluginKeys;
import tr.pelrodor.vanillaCables.adapter.paper.ProtectionFeedbackListener;
import tr.pelrodor.vanillaCables.adapter.paper.RecipeBrowserService;
import tr.pelrodor.vanillaCables.adapter.paper.RecipeService;
import tr.pelrodor.vanillaCables.adapter.paper.TransportService;
import tr.pelrodor.vanillaCables.adapter.paper.WorldChunkTrackingService;
import tr.pelrodor.vanillaCables.application.ChunkAvailabilityTracker;
import tr.pelrodor.vanillaCables.application.LifecycleCoordinator;
import tr.pelrodor.vanillaCables.application.admin.AdminOverrideRegistry;
import tr.pelrodor.vanillaCables.application.cable.CableRenderPlanner;
import tr.pelrodor.vanillaCables.commands.CablesCommandService;
import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;
import tr.pelrodor.vanillaCables.persistence.FileComponentStore;
import tr.pelrodor.vanillaCables.persistence.PluginConfigurationService;

public final class VanillaCables extends JavaPlugin {
    /**
     * Null before onEnable has finished building the coordinator and again after onDisable;
     * onDisable relies on that null check.
     */
    private LifecycleCoordinator lifecycle;

    @Override
    public void onEnable() {
        // Throws IllegalStateException off the main thread before anything has been constructed.
        new BukkitMainThreadGuard().requireMainThread();
        PluginKeys keys = new PluginKeys(this);
        // Consumers given configuration::configuration call configuration() on each use rather
        // than keeping a value captured here.
        var configuration = new PluginConfigurationService(this, keys);
        var families = ItemFamilyFile.load(this);
        // The locale supplier is only read when the localization service starts, not at
        // construction.
        var localization = new BukkitLocalizationService(this, () -> configuration.configuration().serverLocale());
        var items = new BukkitItemRegistry(keys, localization);
        var chunkAvailability = new ChunkAvailabilityTracker();
        // Component data is persisted at the data folder's data/components.txt, and this one
        // repository is shared by most services below.
        var components = new ComponentRepository(
                new FileComponentStore(getDataFolder().toPath().resolve("data").resolve("components.txt")));
        // A position counts as a loaded cable only when both checks pass; a stored cable in an
        // unloaded chunk gives false, as does a loaded position with no stored cable.
        Predicate<BlockPosition> loadedCable =
                position -> components.cableAt(position).isPresent() && chunkAvailability.isLoaded(position);
        // Bus presence is read from the stored components of the loaded neighbouring block,
        // not from the network index.
        CableRenderPlanner.BusAttachments busAttachments = (cable, toward) -> toward.offset(cable)
                .filter(chunkAvailability::isLoaded)
                .flatMap(inventory -> components.busAt(inventory, AttachmentFace.of(toward.opposite())))
                .isPresent();
        // One renderer instance is shared by the cable visuals and the cable highlights.
        var cableRenderer = new CableRenderService(this, keys);
        var cableVisuals = new CableVisualService(cableRenderer, loadedCable, busAttachments);
        var containers = new BusContainerService(this);
        var busRenderer = new BusRenderService(this, keys);
        var network = new NetworkIndexService(this, components, chunkAvailability, containers);
        var cableHighlights = new CableHighlightService(this, network, cableRenderer);
        var overrideRegistry = new AdminOverrideRegistry();
        var overrides = new AdminOverrideService(this, overrideRegistry);
        var cues = new CueFeedbackService(this, components);
        var recipeBrowser = new RecipeBrowserService(this, items, localization);
        // One tracker is shared by the bus UI, both lifecycle listeners and the protection
        // feedback listener.
        var cancellations = new OwnedCancellationTracker();
        var chestFormatting = new ChestFormattingService(
                this, components, containers, configuration::configuration, families);
        var busUi = new BusUiService(
                this, localization, components, network, busRenderer, items, configuration::configuration,
                overrideRegistry, cancellations, families, chestFormatting);
        // Built before the coordinator because the cable lifecycle listener takes it as a
        // dependency, and it is also passed to the coordinator directly.
        var busLifecycle = new BusLifecycleListener(
                this, items, localization, () -> configuration.configuration().serverLocale(),
                components, containers, network, busRenderer, cableVisuals, busUi, keys, loadedCable,
                overrides, cues, cancellations);
        lifecycle = new LifecycleCoordinator(
                configuration,
                localization,
                new RecipeService(this, keys, items),
                overrides,
                recipeBrowser,
                new CablesCommandService(this, localization, recipeBrowser, overrideRegistry),
                new ProtectionFeedbackListener(this, items, localization, keys, cancellations),
                new WorldChunkTrackingService(this, chunkAvailability),
                new PersistenceService(this, components),
                network,
                busUi,
                cableHighlights,
                new CableReconciliationService(this, components, chunkAvailability, cableVisuals, loadedCable),
                new BusReconciliationService(this, components, chunkAvailability, busRenderer),
                new CableLifecycleListener(
                        this, items, localization, () -> configuration.configuration().serverLocale(),
                        components, cableVisuals, cableHighlights, network, keys, overrides, cues,
                        busLifecycle, cancellations),
                busLifecycle,
                chestFormatting,
                new TransportService(
                        this, components, network, containers, configuration::configuration, cues, families,
                        chestFormatting));
        // Runs only after every dependency exists; the localization service's text lookups throw
        // until its start has run.
        lifecycle.start();
    }

    @Override
    public void onDisable() {
        new BukkitMainThreadGuard().requireMainThread();
        // Skips stopping when onEnable never assigned a coordinator, for example because it threw
        // part way.
        if (lifecycle != null) {
            lifecycle.stop();
            // Clearing the field makes a repeated onDisable a no-op.
            lifecycle = null;
        }
    }
}
