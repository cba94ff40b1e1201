/*
 * Places and removes bus attachments in response to player clicks. A right click on a block with a
 * bus item is checked and turned into a new disabled bus record, then written to the repository,
 * the network index and the renderer as one compensating transaction; the held item is spent only
 * if every step succeeds. Clicks on Interaction entities tagged with a component id go to
 * handleInteraction. That method opens the bus UI, or when the player sneaks, removes the bus
 * everywhere and gives back its items. Every event this class cancels or denies is first marked
 * with the cancellation tracker, and start and stop register and unregister the handlers.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.RayTraceResult;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.bus.BusPlacementPolicy;
import tr.pelrodor.vanillaCables.application.bus.BusRecovery;
import tr.pelrodor.vanillaCables.application.bus.ContainerAccess;
import tr.pelrodor.vanillaCables.application.cable.CompensatingTransaction;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;
import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusFilter;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.BusPriority;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;

public final class BusLifecycleListener implements LifecycleService, Listener {
    private final JavaPlugin plugin;
    private final BukkitItemRegistry items;
    private final LocalizationService localization;
    /**
     * Read once per removal to pick the language in which recovered logical items are created,
     * independent of the removing player's own locale.
     */
    private final Supplier<String> serverLocale;
    private final ComponentRepository repository;
    private final ContainerAccess containers;
    private final NetworkIndexService network;
    private final BusRenderService renderer;
    private final CableVisualService cableVisuals;
    private final BusUiService ui;
    private final PluginKeys keys;
    /**
     * True when a cable is stored at a loaded position; used both by placement validation and to
     * decide whether the outward cable's visuals are redrawn.
     */
    private final Predicate<BlockPosition> loadedCable;
    private final AdminOverrideService overrides;
    private final CueFeedbackService cues;
    private final OwnedCancellationTracker cancellations;

    public BusLifecycleListener(
            JavaPlugin plugin,
            BukkitItemRegistry items,
            LocalizationService localization,
            Supplier<String> serverLocale,
            ComponentRepository repository,
            ContainerAccess containers,
            NetworkIndexService network,
            BusRenderService renderer,
            CableVisualService cableVisuals,
            BusUiService ui,
            PluginKeys keys,
            Predicate<BlockPosition> loadedCable,
            AdminOverrideService overrides,
            CueFeedbackService cues,
            OwnedCancellationTracker cancellations
    ) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.items = Objects.requireNonNull(items, "items");
        this.localization = Objects.requireNonNull(localization, "localization");
        this.serverLocale = Objects.requireNonNull(serverLocale, "serverLocale");
        this.repository = Objects.requireNonNull(repository, "repository");
        this.containers = Objects.requireNonNull(containers, "containers");
        this.network = Objects.requireNonNull(network, "network");
        this.renderer = Objects.requireNonNull(renderer, "renderer");
        this.cableVisuals = Objects.requireNonNull(cableVisuals, "cableVisuals");
        this.ui = Objects.requireNonNull(ui, "ui");
        this.keys = Objects.requireNonNull(keys, "keys");
        this.loadedCable = Objects.requireNonNull(loadedCable, "loadedCable");
        this.overrides = Objects.requireNonNull(overrides, "overrides");
        this.cues = Objects.requireNonNull(cues, "cues");
        this.cancellations = Objects.requireNonNull(cancellations, "cancellations");
    }

    @Override
    public void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void stop() {
        // Removes every handler of this instance registered in start, so start and stop can pair
        // up across reloads.
        HandlerList.unregisterAll(this);
    }

    // Bus items are never placed as blocks; placement is handled in onInteract.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // Bus items must never become blocks, so any placement of one is cancelled; marking comes
        // first so the cancellation is recognised as this plugin's own.
        if (items.is(event.getItemInHand(), LogicalItemId.CABLE_BUS)) {
            cancellations.mark(event);
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only a right click on a block while holding a bus item is handled; every other
        // interaction is left untouched for other listeners.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null
                || !items.is(event.getItem(), LogicalItemId.CABLE_BUS)) {
            return;
        }
        // Both uses are denied before any check. Even a denied or invalid click neither opens the
        // clicked block nor places anything. The denial reads as a cancellation, so it is marked
        // as this plugin's own first.
        cancellations.mark(event);
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);
        Player player = event.getPlayer();
        // The override service gets the permission result and makes the final decision, so an
        // override may allow a player without the permission or deny one who has it.
        if (!overrides.allows(player.getUniqueId(),
                player.hasPermission(CableLifecycleListener.USE_PERMISSION))) {
            send(player, "bus.place.denied");
            return;
        }
        Block block = event.getClickedBlock();
        // The position is the clicked block itself, which is the inventory the bus attaches to on
        // the clicked face.
        BlockPosition position = new BlockPosition(
                block.getWorld().getUID(), block.getX(), block.getY(), block.getZ()
        );
        // Only the six axis faces map to attachment faces; any other BlockFace value yields null
        // and is reported as unsupported.
        AttachmentFace face = attachmentFace(event.getBlockFace());
        if (face == null) {
            send(player, "bus.place.unsupported");
            return;
        }
        // Validation receives the container access, a duplicate check that asks the repository for
        // a bus already on this inventory and face, and the loaded-cable predicate.
        Optional<BusPlacementPolicy.Failure> failure = BusPlacementPolicy.validate(
                containers,
                (inventory, attachment) -> repository.busAt(inventory, attachment).isPresent(),
                loadedCable,
                position,
                face
        );
        if (failure.isPresent()) {
            // Each of the three failures maps to its own message key, and nothing is stored when
            // any of them occurs.
            send(player, switch (failure.get()) {
                case UNSUPPORTED_INVENTORY -> "bus.place.unsupported";
                case DUPLICATE_ATTACHMENT -> "bus.place.occupied";
                case MISSING_OUTWARD_CABLE -> "bus.place.no-cable";
            });
            return;
        }
        ComponentId id = ComponentId.random();
        // A new bus starts disabled with priority 0, the default filter and empty settings, so it
        // moves nothing until configured through the UI.
        BusComponent bus = new BusComponent(
                id, position, face, BusMode.DISABLED,
                new BusPriority(0), BusFilter.defaultFilter(), Map.of(), List.of()
        );
        try {
            // Each step pairs an action with the action that undoes it, in the order record,
            // index, visuals, so an earlier step is never left in place without the later one.
            CompensatingTransaction.run(List.of(
                    new CompensatingTransaction.Step(
                            "record", () -> repository.putBus(bus), () -> repository.remove(id)
                    ),
                    new CompensatingTransaction.Step(
                            "index", () -> network.busPlaced(bus), () -> network.busRemoved(id)
                    ),
                    new CompensatingTransaction.Step("visuals", () -> {
                        renderer.spawn(bus);
                        refreshOutwardCable(bus);
                    }, () -> renderer.removeOwned(bus))
            ));
        } catch (RuntimeException placementFailure) {
            plugin.getLogger().log(
                    Level.WARNING, "Bus placement failed and was rolled back", placementFailure
            );
            // The visuals step may have changed the outward cable's look before failing, so its
            // drawing is refreshed from current state; an error there is only logged so the player
            // still gets the failure message.
            repairOutwardCableAfterRollback(bus);
            send(player, "bus.place.invalid");
            return;
        }
        // The item is taken from the hand that fired the event, and only after the whole
        // transaction has succeeded.
        consume(player, event.getHand());
        cues.placement(position);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        // Only Interaction entities carrying a component id are taken over; plain Interaction
        // entities reach other listeners unchanged.
        if (!(event.getRightClicked() instanceof Interaction interaction)
                || interactionOwner(interaction) == null) {
            return;
        }
        cancellations.mark(event);
        event.setCancelled(true);
        // The boolean result is not needed here because the event is already cancelled.
        handleInteraction(event.getPlayer(), event.getHand(), interaction);
    }

    // Lets a bus connected to the clicked cable take the click when the player aims at it.
    public boolean handleAimedBusFirst(
            Player player,
            EquipmentSlot hand,
            Interaction clickedCable,
            BlockPosition cablePosition
    ) {
        // Ids are turned into strings so they can be compared directly with the string tag stored
        // on each Interaction entity.
        Set<String> connectedOwners = repository.busesConnectedToCable(cablePosition).stream()
                .map(bus -> bus.id().value().toString())
                .collect(Collectors.toUnmodifiableSet());
        if (connectedOwners.isEmpty()) {
            return false;
        }
        Location eye = player.getEyeLocation();
        // The ray stops one block past the clicked cable, so a bus is chosen only if it lies
        // roughly between the eye and the cable; for example, a cable 3.2 blocks away gives a 4.2
        // block ray.
        double maxDistance = eye.distance(clickedCable.getLocation()) + 1.0;
        RayTraceResult target = player.getWorld().rayTraceEntities(
                eye,
                eye.getDirection(),
                maxDistance,
                entity -> entity instanceof Interaction candidate
                        && interactionOwner(candidate) != null
                        && connectedOwners.contains(interactionOwner(candidate))
        );
        Entity hit = target == null ? null : target.getHitEntity();
        // A false result means no connected bus was aimed at, so the caller goes on to handle the
        // click as a cable click.
        if (!(hit instanceof Interaction interaction)) {
            return false;
        }
        return handleInteraction(player, hand, interaction);
    }

    /**
     * Returns true whenever the entity carries an owner tag, which tells the caller the click is
     * consumed even when nothing else happens.
     */
    private boolean handleInteraction(Player player, EquipmentSlot hand, Interaction interaction) {
        String owner = interactionOwner(interaction);
        if (owner == null) {
            return false;
        }
        // An off-hand click is consumed without acting, so only the main-hand event opens the UI
        // or removes a bus, and each click is acted on once.
        if (hand != EquipmentSlot.HAND) {
            return true;
        }
        ComponentId id;
        try {
            id = ComponentId.parse(owner);
        } catch (IllegalArgumentException malformed) {
            // A tag that does not parse as an id can never match a stored bus, so the entity is
            // deleted as debris.
            interaction.remove();
            return true;
        }
        if (!overrides.allows(player.getUniqueId(),
                player.hasPermission(CableLifecycleListener.USE_PERMISSION))) {
            // The denial message depends on the intended action: sneaking means removal, otherwise
            // opening the UI.
            send(player, player.isSneaking() ? "bus.remove.denied" : "bus.ui.open-denied");
            return true;
        }
        Optional<BusComponent> bus = repository.bus(id);
        if (bus.isEmpty()) {
            // An entity whose bus no longer exists in the repository is an orphan and is removed.
            interaction.remove();
            return true;
        }
        if (!player.isSneaking()) {
            ui.openMain(player, bus.get());
            return true;
        }
        // A false result stops here, so the index update, visual removal and item recovery run
        // only for the call that actually removed the record.
        if (!repository.remove(id)) {
            return true;
        }
        network.busRemoved(id);
        renderer.removeOwned(bus.get());
        refreshOutwardCable(bus.get());
        cues.removal(bus.get().inventoryPosition());
        // Creative players get nothing back, which matches consume leaving their held item in
        // place at placement time.
        if (player.getGameMode() != GameMode.CREATIVE) {
            recover(player, interaction.getLocation(), bus.get());
        }
        return true;
    }

    private String interactionOwner(Interaction interaction) {
        // Returns null when the entity has no string under the component key, which every caller
        // treats as not a bus entity.
        return interaction.getPersistentDataContainer().get(
                keys.interactionComponent, PersistentDataType.STRING
        );
    }

    private void refreshOutwardCable(BusComponent bus) {
        // The cable is redrawn only if the position outward of the face holds a loaded cable, and
        // it is given the reversed face direction so it faces back toward the bus.
        BusRenderService.outwardPosition(bus)
                .filter(loadedCable)
                .ifPresent(cable -> cableVisuals.aroundBus(
                        cable, bus.face().direction().opposite()
                ));
    }

    private void repairOutwardCableAfterRollback(BusComponent bus) {
        try {
            refreshOutwardCable(bus);
        } catch (RuntimeException repairFailure) {
            plugin.getLogger().log(
                    Level.WARNING,
                    "Could not repair Cable visuals after rollback",
                    repairFailure
            );
        }
    }

    /**
     * Items are added to the player's inventory in two passes, first logical items created in the
     * server locale and then stored serialized items; whatever addItem cannot fit is dropped at
     * the bus entity's location.
     */
    private void recover(Player player, Location location, BusComponent bus) {
        String locale = serverLocale.get();
        for (BusRecovery.ItemCount recovered : BusRecovery.recoveredItems(bus)) {
            ItemStack stack = items.create(recovered.item(), recovered.amount(), locale);
            player.getInventory().addItem(stack).values().forEach(
                    leftover -> location.getWorld().dropItemNaturally(location, leftover)
            );
        }
        for (SerializedItem serialized : BusRecovery.recoveredSerializedItems(bus)) {
            ItemStack stack = items.deserialize(serialized);
            player.getInventory().addItem(stack).values().forEach(
                    leftover -> location.getWorld().dropItemNaturally(location, leftover)
            );
        }
    }

    private void consume(Player player, EquipmentSlot hand) {
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }
        PlayerInventory inventory = player.getInventory();
        // The slot is read again instead of reusing the event item, and nothing is taken if it no
        // longer holds a bus item.
        ItemStack stack = inventory.getItem(hand);
        if (!items.is(stack, LogicalItemId.CABLE_BUS)) {
            return;
        }
        // A stack of one empties the slot; a larger stack shrinks by one, so 5 becomes 4.
        if (stack.getAmount() <= 1) {
            inventory.setItem(hand, null);
        } else {
            stack.setAmount(stack.getAmount() - 1);
        }
    }

    private void send(Player player, String key) {
        // Messages use the receiving player's locale and take no placeholders.
        player.sendMessage(Component.text(
                localization.text(player.locale(), key, Map.of())
        ));
    }

    private static AttachmentFace attachmentFace(BlockFace face) {
        return switch (face) {
            case NORTH -> AttachmentFace.NORTH;
            case SOUTH -> AttachmentFace.SOUTH;
            case EAST -> AttachmentFace.EAST;
            case WEST -> AttachmentFace.WEST;
            case UP -> AttachmentFace.UP;
            case DOWN -> AttachmentFace.DOWN;
            default -> null;
        };
    }
}
