/*
 * Handles the Cable item and the Interaction boxes that stand for placed Cables. Placing the item
 * is always cancelled as a vanilla block place; when allowed, the Cable is instead written to the
 * repository, added to the network index and given displays through a CompensatingTransaction, and
 * the item is consumed only after all three steps succeed. Clicking a Cable box checks the owner
 * tag and permission, gives the Bus listener first chance at the click, then either reveals the
 * Network on a plain click or removes the Cable and returns one item on a sneak click. start and
 * stop register and unregister both handlers.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.cable.CableEntityIdentity;
import tr.pelrodor.vanillaCables.application.cable.CompensatingTransaction;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.CableComponent;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

/// Owns Cable placement, capability-gated inspection, and aimed Interaction removal.
public final class CableLifecycleListener implements LifecycleService, Listener {
    /**
     * Checked together with AdminOverrideService before any placement, inspection or removal.
     */
    static final String USE_PERMISSION = "vanillacables.use";

    private final JavaPlugin plugin;
    private final BukkitItemRegistry items;
    private final LocalizationService localization;
    private final Supplier<String> serverLocale;
    private final ComponentRepository repository;
    private final CableVisualService visuals;
    private final CableHighlightService highlights;
    private final PluginKeys keys;
    private final NetworkIndexService network;
    private final AdminOverrideService overrides;
    private final CueFeedbackService cues;
    private final BusLifecycleListener buses;
    private final OwnedCancellationTracker cancellations;

    public CableLifecycleListener(
            final JavaPlugin plugin,
            final BukkitItemRegistry items,
            final LocalizationService localization,
            final Supplier<String> serverLocale,
            final ComponentRepository repository,
            final CableVisualService visuals,
            final CableHighlightService highlights,
            final NetworkIndexService network,
            final PluginKeys keys,
            final AdminOverrideService overrides,
            final CueFeedbackService cues,
            final BusLifecycleListener buses,
            final OwnedCancellationTracker cancellations) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.items = Objects.requireNonNull(items, "items");
        this.localization = Objects.requireNonNull(localization, "localization");
        this.serverLocale = Objects.requireNonNull(serverLocale, "serverLocale");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.visuals = Objects.requireNonNull(visuals, "visuals");
        this.highlights = Objects.requireNonNull(highlights, "highlights");
        this.keys = Objects.requireNonNull(keys, "keys");
        this.network = Objects.requireNonNull(network, "network");
        this.overrides = Objects.requireNonNull(overrides, "overrides");
        this.cues = Objects.requireNonNull(cues, "cues");
        this.buses = Objects.requireNonNull(buses, "buses");
        this.cancellations = Objects.requireNonNull(cancellations, "cancellations");
    }

    @Override
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
    }

    /**
     * HIGHEST priority with ignoreCancelled runs after lower-priority listeners and skips events
     * they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(final BlockPlaceEvent event) {
        final BlockPosition position = position(event.getBlock());
        if (!items.is(event.getItemInHand(), LogicalItemId.CABLE)) return;
        // The vanilla block is never placed: every Cable item placement is marked in the tracker
        // and cancelled here, including the denied and failing cases below.
        cancellations.mark(event);
        event.setCancelled(true);
        // When another rule forbids building here, the attempt ends without a message.
        if (!event.canBuild()) return;

        final Player player = event.getPlayer();
        if (!overrides.allows(player.getUniqueId(), player.hasPermission(USE_PERMISSION))) {
            send(player, "cable.place.denied");
            return;
        }
        final Material replaced = event.getBlockReplacedState().getType();
        // Placing into lava is rejected; other replaced blocks pass this check.
        if (replaced == Material.LAVA) {
            send(player, "cable.place.invalid");
            return;
        }
        // A second Cable at the same position is refused.
        if (repository.cableAt(position).isPresent()) {
            send(player, "cable.place.invalid");
            return;
        }
        final ComponentId id = ComponentId.random();
        try {
            // Steps run in the order record, index, displays, and each pairs its action with the
            // undo for that action.
            CompensatingTransaction.run(List.of(
                    new CompensatingTransaction.Step(
                            "record",
                            () -> repository.putCable(new CableComponent(id, position)),
                            () -> repository.remove(id)),
                    new CompensatingTransaction.Step(
                            "index",
                            () -> network.cablePlaced(position),
                            () -> network.cableRemoved(position)),
                    new CompensatingTransaction.Step(
                            "displays",
                            () -> visuals.aroundCable(position),
                            () -> visuals.removeOwned(position.worldId(), visuals.affectedByCable(position)))));
        } catch (final RuntimeException failure) {
            plugin.getLogger().log(Level.WARNING, "Cable placement failed and was rolled back", failure);
            // Rebuilds displays around the position from the rolled-back state; a failure here is
            // only logged, so the player still gets the message.
            repairNeighborsAfterRollback(position);
            send(player, "cable.place.invalid");
            return;
        }
        // The item is taken only after every step succeeded, so a failed placement costs nothing.
        consume(player, event.getHand());
        cues.placement(position);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(final PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Interaction interaction)) return;
        final String owner = interaction.getPersistentDataContainer().get(keys.cableOwner, PersistentDataType.STRING);
        // Boxes without a Cable owner tag are left to other handlers, and the event is not
        // touched.
        if (owner == null) return;
        cancellations.mark(event);
        event.setCancelled(true);
        // The event fires once per hand; both are cancelled, but only the main hand acts, so one
        // click is handled once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        final Optional<BlockPosition> position = CableEntityIdentity.decode(owner);
        // An owner tag that does not decode to a position means the box is broken, so it is
        // removed.
        if (position.isEmpty()) {
            interaction.remove();
            return;
        }
        final Optional<CableComponent> cable = repository.cableAt(position.get());
        if (cable.isEmpty()) {
            interaction.remove(); // Shed stale visual state detached from its logical owner.
            return;
        }
        final Player player = event.getPlayer();
        if (!overrides.allows(player.getUniqueId(), player.hasPermission(USE_PERMISSION))) {
            // The denial message depends on whether the player was sneaking to remove or clicking
            // to inspect.
            send(player, player.isSneaking() ? "cable.remove.denied" : "cable.inspect.denied");
            return;
        }
        // When the Bus listener reports that it handled the click, the Cable does nothing further.
        if (buses.handleAimedBusFirst(player, event.getHand(), interaction, cable.get().position())) return;
        if (!player.isSneaking()) {
            highlights.revealIfHidden(cable.get().position());
            return;
        }
        // False when the repository no longer held the Cable, so a repeated click gives no cue and
        // no second item.
        if (!removeCable(cable.get())) return;
        cues.removal(cable.get().position());
        // Creative players get no item back.
        if (player.getGameMode() != GameMode.CREATIVE) {
            final ItemStack recovered = items.create(LogicalItemId.CABLE, 1, serverLocale.get());
            // addItem returns the stacks that did not fit; these are dropped at the box instead of
            // being lost.
            player.getInventory().addItem(recovered).values().forEach(leftover ->
                    interaction.getWorld().dropItemNaturally(interaction.getLocation(), leftover));
        }
    }

    private boolean removeCable(final CableComponent cable) {
        // The repository removal gates the rest; the index and displays are updated only when it
        // succeeds.
        if (!repository.remove(cable.id())) return false;
        network.cableRemoved(cable.position());
        // Re-renders the surroundings now that the Cable is gone from both repository and index.
        visuals.aroundCable(cable.position());
        return true;
    }

    private void repairNeighborsAfterRollback(final BlockPosition position) {
        try {
            visuals.aroundCable(position);
        } catch (final RuntimeException repairFailure) {
            plugin.getLogger().log(Level.WARNING, "Could not repair Cable visuals after rollback", repairFailure);
        }
    }

    private void consume(final Player player, final EquipmentSlot hand) {
        if (player.getGameMode() == GameMode.CREATIVE) return;
        final PlayerInventory inventory = player.getInventory();
        final ItemStack stack = inventory.getItem(hand);
        // The hand is checked again and left untouched if it no longer holds a Cable item.
        if (!items.is(stack, LogicalItemId.CABLE)) return;
        // A last item empties the slot rather than leaving a zero-size stack.
        if (stack.getAmount() <= 1) inventory.setItem(hand, null);
        else stack.setAmount(stack.getAmount() - 1);
    }

    private void send(final Player player, final String key) {
        // Looks up the key in the player's own locale, with no placeholders.
        player.sendMessage(Component.text(localization.text(player.locale(), key, Map.of())));
    }

    private static BlockPosition position(final Block block) {
        // A block is identified by its world UID plus integer coordinates.
        return new BlockPosition(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
    }
}
