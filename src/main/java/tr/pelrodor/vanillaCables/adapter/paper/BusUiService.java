/*
 * The bus settings menu for players: it builds chest or anvil inventories owned by a BusUiHolder,
 * fills them with named buttons, and turns clicks, drags and anvil confirmations into changed
 * BusComponent values. A click goes onClick, then a slot area and a UiActionPolicy decision, then
 * admit, which cancels the event, reloads the bus by id and checks access, then the handler for
 * the holder's screen. Handlers either store the new bus and redraw the same inventory, or build a
 * new holder and reopen through switchTo and open. The holder carries the bus id, screen, page,
 * entry index and family list; the bus itself is fetched again on every event. start must run
 * before any menu works, and stop closes open menus before unregistering.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.admin.AdminAccessPolicy;
import tr.pelrodor.vanillaCables.application.admin.AdminOverrideRegistry;
import tr.pelrodor.vanillaCables.application.bus.BusConfiguration;
import tr.pelrodor.vanillaCables.application.bus.DurabilityInput;
import tr.pelrodor.vanillaCables.application.bus.ItemFamilyRegistry;
import tr.pelrodor.vanillaCables.application.bus.PriorityInput;
import tr.pelrodor.vanillaCables.application.bus.UpgradeEffects;
import tr.pelrodor.vanillaCables.application.bus.UpgradeMutation;
import tr.pelrodor.vanillaCables.application.bus.UpgradeRegistry;
import tr.pelrodor.vanillaCables.application.bus.UpgradeType;
import tr.pelrodor.vanillaCables.application.items.ItemCatalog;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusInactiveReason;
import tr.pelrodor.vanillaCables.domain.BusPriority;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;
import tr.pelrodor.vanillaCables.domain.FilterMatchMode;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;
import tr.pelrodor.vanillaCables.persistence.ComponentRepository;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;
import tr.pelrodor.vanillaCables.ui.BusUiHolder;
import tr.pelrodor.vanillaCables.ui.BusUiHolder.Screen;
import tr.pelrodor.vanillaCables.ui.CancelledInventoryMutation;
import tr.pelrodor.vanillaCables.ui.UiActionPolicy;
import tr.pelrodor.vanillaCables.ui.UiActionPolicy.Area;
import tr.pelrodor.vanillaCables.ui.UiActionPolicy.Decision;
import tr.pelrodor.vanillaCables.ui.UiActionPolicy.Interaction;
import tr.pelrodor.vanillaCables.ui.UpgradeSlotPolicy;

/**
 * The bus menu. Every screen is a menu inventory whose holder is a bound BusUiHolder; each change
 * is stored through the repository, re-renders the marker when its colour changes and redraws the
 * open screen. Switching to another screen runs on the next tick, outside the click event.
 */
public final class BusUiService implements LifecycleService, Listener {
    /**
     * A three-row chest; MAIN, UPGRADES and EXACT use it.
     */
    private static final int SMALL = 27;
    /**
     * A six-row chest; FILTERS, FAMILY and UNKNOWN_UPGRADES use it.
     */
    private static final int LARGE = 54;
    /** Large screens list entries in their top five rows; the bottom row holds the buttons. */
    private static final int PAGE = 45;
    /**
     * The first slot of the bottom row of a 27-slot screen (27 - 9), where draw puts the back
     * button.
     */
    private static final int BACK_SMALL = 18;
    /**
     * The first slot of the bottom row of a 54-slot screen (54 - 9); draw places the back button
     * here, so it must stay equal to LARGE - 9.
     */
    private static final int BACK_LARGE = 45;
    // MAIN
    private static final int MODE_SLOT = 10;
    /**
     * Slot numbers are reused across screens (10 is both MODE_SLOT and EXACT_ITEM_SLOT), so a slot
     * only means something together with the holder's screen.
     */
    private static final int LIST_MODE_SLOT = 11;
    private static final int PRIORITY_SLOT = 12;
    private static final int FILTERS_SLOT = 14;
    private static final int UPGRADES_SLOT = 15;
    private static final int UNKNOWN_SLOT = 16;
    private static final int STATUS_SLOT = 22;
    // FILTERS
    private static final int PREVIOUS_SLOT = 47;
    /**
     * The previous, capacity and next buttons sit in the bottom row (45 to 53), beside the back
     * button at 45.
     */
    private static final int CAPACITY_SLOT = 49;
    private static final int NEXT_SLOT = 51;
    // EXACT
    private static final int TEMPLATE_SLOT = 4;
    /**
     * These share the second row with the MAIN buttons, and REMOVE_SLOT sits where MAIN shows its
     * status.
     */
    private static final int EXACT_ITEM_SLOT = 10;
    private static final int ITEM_TYPE_SLOT = 11;
    private static final int ITEM_FAMILY_SLOT = 12;
    private static final int ENCHANTMENTS_SLOT = 14;
    private static final int DURABILITY_SLOT = 15;
    private static final int MINIMUM_DURABILITY_SLOT = 16;
    private static final int REMOVE_SLOT = 22;
    // PRIORITY_INPUT and DURABILITY_INPUT: the anvil's first input and its result.
    private static final int INPUT_SLOT = 0;
    /**
     * The anvil's result slot; clicking it is what confirms the typed text.
     */
    private static final int RESULT_SLOT = 2;

    private final JavaPlugin plugin;
    private final LocalizationService localization;
    private final ComponentRepository components;
    private final NetworkIndexService network;
    private final BusRenderService busRenderer;
    private final BukkitItemRegistry items;
    /**
     * Read through get() at each use, so a replaced configuration applies to caps and locale
     * without rebuilding this service.
     */
    private final Supplier<PluginConfiguration> configuration;
    private final AdminOverrideRegistry overrideRegistry;
    /**
     * Records which cancellations this plug-in made, so admit can tell them apart from
     * cancellations by other plug-ins.
     */
    private final OwnedCancellationTracker cancellations;
    private final ItemFamilyRegistry families;
    private final ChestFormattingService chestFormatting;

    public BusUiService(
            JavaPlugin plugin,
            LocalizationService localization,
            ComponentRepository components,
            NetworkIndexService network,
            BusRenderService busRenderer,
            BukkitItemRegistry items,
            Supplier<PluginConfiguration> configuration,
            AdminOverrideRegistry overrideRegistry,
            OwnedCancellationTracker cancellations,
            ItemFamilyRegistry families,
            ChestFormattingService chestFormatting
    ) {
        // Every dependency is required; a null fails here with the parameter's name rather than
        // later inside an event.
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.localization = Objects.requireNonNull(localization, "localization");
        this.components = Objects.requireNonNull(components, "components");
        this.network = Objects.requireNonNull(network, "network");
        this.busRenderer = Objects.requireNonNull(busRenderer, "busRenderer");
        this.items = Objects.requireNonNull(items, "items");
        this.configuration = Objects.requireNonNull(configuration, "configuration");
        this.overrideRegistry = Objects.requireNonNull(overrideRegistry, "overrideRegistry");
        this.cancellations = Objects.requireNonNull(cancellations, "cancellations");
        this.families = Objects.requireNonNull(families, "families");
        this.chestFormatting = Objects.requireNonNull(chestFormatting, "chestFormatting");
    }

    @Override
    public void start() {
        // Until this runs none of the handlers below receive events, so opened menus would not
        // react to clicks.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void stop() {
        // Menus are closed while the close handler still listens, so anvil inputs are cleared
        // rather than handed back.
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Menus are recognised only by their holder type, so any top inventory owned by a
            // BusUiHolder is closed.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof BusUiHolder) {
                player.closeInventory();
            }
        }
        HandlerList.unregisterAll(this);
    }

    /** Opens the MAIN screen; the caller has already checked access. */
    public void openMain(Player player, BusComponent bus) {
        // A fresh holder is made on each open, so no page or entry index carries over from an
        // earlier session.
        open(player, bus, new BusUiHolder(bus.id(), Screen.MAIN));
    }

    private void open(Player player, BusComponent bus, BusUiHolder requested) {
        // A screen for one entry whose entry is gone shows the filter list instead.
        BusUiHolder holder = needsEntry(requested.screen()) && entry(bus, requested).isEmpty()
                ? new BusUiHolder(bus.id(), Screen.FILTERS) : requested;
        // The title key comes from the screen name, for example PRIORITY_INPUT gives
        // "bus.ui.title.priority-input".
        Component title = Component.text(text(player, "bus.ui.title." + keyPart(holder.screen())));
        // The switch covers every screen: the two text inputs are anvils, the others chests of 27
        // or 54 slots, which also fixes where the back button lands.
        Inventory inventory = switch (holder.screen()) {
            case PRIORITY_INPUT, DURABILITY_INPUT ->
                    plugin.getServer().createInventory(holder, InventoryType.ANVIL, title);
            case MAIN, UPGRADES, EXACT -> plugin.getServer().createInventory(holder, SMALL, title);
            case FILTERS, FAMILY, UNKNOWN_UPGRADES -> plugin.getServer().createInventory(holder, LARGE, title);
        };
        // Bound before drawing, because redraws after a change write into holder.getInventory()
        // rather than a fresh inventory.
        holder.bind(inventory);
        // Filled before openInventory, so the player never sees the empty inventory.
        draw(player, bus, holder, inventory);
        player.openInventory(inventory);
    }

    /**
     * The holder passed in is the full target state; nothing is taken from the screen currently
     * open. If the bus is gone when the task runs, nothing opens.
     */
    private void switchTo(Player player, BusUiHolder holder) {
        // The bus is read again when the task runs, so the new screen shows its state then.
        plugin.getServer().getScheduler().runTask(plugin,
                () -> components.bus(holder.busId()).ifPresent(bus -> open(player, bus, holder)));
    }

    private void draw(Player player, BusComponent bus, BusUiHolder holder, Inventory inventory) {
        // Cleared first, so a slot whose item no longer applies, such as a removed entry or a
        // hidden button, does not keep its old item.
        inventory.clear();
        switch (holder.screen()) {
            case MAIN -> drawMain(player, bus, inventory);
            case FILTERS -> drawFilters(player, bus, holder.page(), inventory);
            // With the entry missing only the back button is drawn; open normally redirects to
            // FILTERS before this happens.
            case EXACT -> entry(bus, holder).ifPresent(entry -> drawExact(player, entry, inventory));
            case FAMILY -> {
                // Each family sits at the slot equal to its index in the holder's list, which
                // clickFamily relies on when reading a clicked slot.
                for (int slot = 0; slot < PAGE && slot < holder.families().size(); slot++) {
                    inventory.setItem(slot, named(new ItemStack(Material.NAME_TAG),
                            familyTitle(player, holder.families().get(slot))));
                }
            }
            case UPGRADES -> drawUpgrades(player, bus, inventory);
            case UNKNOWN_UPGRADES -> {
                // More than a screenful is unlikely; later items show once earlier ones are taken.
                List<SerializedItem> quarantined = bus.quarantinedUpgrades();
                for (int slot = 0; slot < PAGE && slot < quarantined.size(); slot++) {
                    // Slot equals list index here too; clickUnknown removes the item at the
                    // clicked index.
                    inventory.setItem(slot, items.deserialize(quarantined.get(slot)));
                }
            }
            // The anvil's paper is named with the current value, so the rename field starts from
            // it; for priority 5 it reads "5".
            case PRIORITY_INPUT -> inventory.setItem(INPUT_SLOT,
                    named(new ItemStack(Material.PAPER), String.valueOf(bus.priority().value())));
            case DURABILITY_INPUT -> entry(bus, holder).ifPresent(entry -> inventory.setItem(INPUT_SLOT,
                    named(new ItemStack(Material.PAPER), String.valueOf(entry.minimumDurabilityPercent()))));
        }
        // Every chest screen but MAIN gets a back arrow at size - 9: slot 18 on 27-slot screens
        // and 45 on 54-slot ones, matching BACK_SMALL and BACK_LARGE.
        if (holder.screen() != Screen.MAIN && !isInput(holder.screen())) {
            inventory.setItem(inventory.getSize() - 9, button(player, Material.ARROW, "bus.ui.back", Map.of()));
        }
    }

    private void drawMain(Player player, BusComponent bus, Inventory inventory) {
        FilterListMode listMode = bus.filter().listMode();
        // The mode button has the marker's colour, which shows both the mode and the list mode.
        inventory.setItem(MODE_SLOT, button(player, BusRenderService.markerMaterial(bus.mode(), listMode),
                "bus.ui.main.mode", Map.of("mode", text(player, "bus.ui.mode." + keyPart(bus.mode())))));
        // White wool marks a whitelist, black wool any other list mode.
        inventory.setItem(LIST_MODE_SLOT, button(player,
                listMode == FilterListMode.WHITELIST ? Material.WHITE_WOOL : Material.BLACK_WOOL,
                "bus.ui.main.list-mode", Map.of("mode", text(player, "bus.ui.list-mode." + keyPart(listMode)))));
        inventory.setItem(PRIORITY_SLOT, button(player, Material.NAME_TAG, "bus.ui.main.priority",
                Map.of("priority", bus.priority().value())));
        inventory.setItem(FILTERS_SLOT, button(player, Material.HOPPER, "bus.ui.main.filters",
                Map.of("count", bus.filter().entries().size(), "capacity", UpgradeEffects.filterCapacity(bus))));
        inventory.setItem(UPGRADES_SLOT, button(player, Material.CHEST, "bus.ui.main.upgrades", Map.of()));
        // The unknown-upgrades button appears only while quarantined items exist; otherwise the
        // slot stays empty.
        if (!bus.quarantinedUpgrades().isEmpty()) {
            inventory.setItem(UNKNOWN_SLOT, button(player, Material.BARRIER, "bus.ui.main.unknown-upgrades",
                    Map.of("count", bus.quarantinedUpgrades().size())));
        }
        // An empty reason means the network reports the bus active; otherwise the reason picks the
        // key, for example ATTACHMENT_UNLOADED gives "bus.ui.inactive.attachment-unloaded".
        Optional<BusInactiveReason> reason = network.inactiveReason(bus);
        inventory.setItem(STATUS_SLOT, reason.isEmpty()
                ? button(player, Material.LIME_WOOL, "bus.ui.main.active", Map.of())
                : button(player, Material.RED_WOOL, "bus.ui.inactive." + keyPart(reason.get()), Map.of()));
    }

    private void drawFilters(Player player, BusComponent bus, int page, Inventory inventory) {
        List<FilterEntry> entries = bus.filter().entries();
        // Page p shows entries p*45 up to p*45+44; with 50 entries, page 1 fills slots 0 to 4 with
        // entries 45 to 49.
        for (int slot = 0; slot < PAGE && page * PAGE + slot < entries.size(); slot++) {
            inventory.setItem(slot, items.deserialize(entries.get(page * PAGE + slot).template()));
        }
        // No previous button on the first page, so clickFilters sees an empty slot there.
        if (page > 0) {
            inventory.setItem(PREVIOUS_SLOT, button(player, Material.ARROW, "bus.ui.filters.previous", Map.of()));
        }
        // Next appears only when entries lie past this page: with exactly 45 entries, 45 < 45 is
        // false and page 0 has no next button.
        if ((page + 1) * PAGE < entries.size()) {
            inventory.setItem(NEXT_SLOT, button(player, Material.ARROW, "bus.ui.filters.next", Map.of()));
        }
        inventory.setItem(CAPACITY_SLOT, button(player, Material.HOPPER, "bus.ui.filters.capacity",
                Map.of("count", entries.size(), "capacity", UpgradeEffects.filterCapacity(bus))));
    }

    private void drawExact(Player player, FilterEntry entry, Inventory inventory) {
        ItemStack template = items.deserialize(entry.template());
        // The template is shown as the real item, so the player sees what the entry was copied
        // from.
        inventory.setItem(TEMPLATE_SLOT, template);
        inventory.setItem(EXACT_ITEM_SLOT, matchButton(player, entry, FilterMatchMode.EXACT_ITEM,
                Material.ITEM_FRAME, Map.of()));
        inventory.setItem(ITEM_TYPE_SLOT, matchButton(player, entry, FilterMatchMode.ITEM_TYPE,
                Material.PAPER, Map.of()));
        // Family matching is offered only for a material that belongs to a family.
        if (entry.matchMode() == FilterMatchMode.ITEM_FAMILY || !families.familiesOf(materialKey(template)).isEmpty()) {
            inventory.setItem(ITEM_FAMILY_SLOT, matchButton(player, entry, FilterMatchMode.ITEM_FAMILY, Material.BOOK,
                    Map.of("family", entry.family().map(family -> familyTitle(player, family)).orElse("-"))));
        }
        inventory.setItem(ENCHANTMENTS_SLOT, button(player, Material.ENCHANTED_BOOK, "bus.ui.exact.enchantments",
                Map.of("state", state(player, entry.matchEnchantments()))));
        inventory.setItem(DURABILITY_SLOT, button(player, Material.IRON_PICKAXE, "bus.ui.exact.durability",
                Map.of("state", state(player, entry.matchDurability()))));
        inventory.setItem(MINIMUM_DURABILITY_SLOT, button(player, Material.ANVIL, "bus.ui.exact.minimum-durability",
                Map.of("percent", entry.minimumDurabilityPercent())));
        inventory.setItem(REMOVE_SLOT, button(player, Material.BARRIER, "bus.ui.exact.remove", Map.of()));
    }

    private void drawUpgrades(Player player, BusComponent bus, Inventory inventory) {
        PluginConfiguration current = configuration.get();
        // Each upgrade type owns a fixed slot given by type.slot(); clickUpgrades maps clicks back
        // through UpgradeRegistry.bySlot.
        for (UpgradeType type : UpgradeRegistry.types()) {
            LogicalItemId id = type.itemId();
            int installed = bus.installedAmount(id);
            // An empty slot shows a pane named after the upgrade it takes.
            ItemStack shown = installed == 0
                    ? button(player, Material.GRAY_STAINED_GLASS_PANE, ItemCatalog.item(id).nameKey(), Map.of())
                    : upgradeStack(bus, id, installed);
            ItemMeta meta = shown.getItemMeta();
            // The lore shows installed against the cap for the current configuration, for example
            // "2 / 4" style parameters installed=2, cap=4.
            meta.lore(List.of(Component.text(text(player, "bus.ui.upgrades.installed",
                    Map.of("installed", installed, "cap", UpgradeEffects.installationCap(bus, id, current))))));
            shown.setItemMeta(meta);
            inventory.setItem(type.slot(), shown);
        }
    }

    /**
     * HIGHEST runs after ordinary handlers, so a cancellation by another plug-in is seen here and
     * denies acting; cancelled events still arrive for that reason.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        // The top inventory decides whether this is a menu, whichever half of the view was
        // clicked.
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof BusUiHolder holder) || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Raw slots below the top size are the menu; higher ones are the player's inventory, and
        // clicks outside the window give a negative slot.
        int slot = event.getRawSlot();
        // On FILTERS the first 45 slots count as template slots even when empty, so an item can be
        // placed into a free slot; elsewhere an empty or outside slot is decoration and a filled
        // one a button.
        Area area = slot >= top.getSize() ? Area.PLAYER_INVENTORY
                : holder.screen() == Screen.FILTERS && slot >= 0 && slot < PAGE ? Area.TEMPLATE
                : slot < 0 || isEmpty(top.getItem(slot)) ? Area.DECORATION : Area.BUTTON;
        Decision decision = UiActionPolicy.decide(interaction(event.getClick()), area);
        // Upgrade slots act on number keys and off-hand swaps too, as UpgradeSlotPolicy decides.
        boolean upgradeSlot = holder.screen() == Screen.UPGRADES && area != Area.PLAYER_INVENTORY
                && UpgradeRegistry.bySlot(slot).isPresent();
        // admit cancels the event whenever the decision says so, even when it then returns
        // nothing.
        Optional<BusComponent> found = admit(event, player, holder,
                decision.cancelInventoryMutation(), decision.mayRunCommand() || upgradeSlot);
        if (found.isEmpty()) {
            return;
        }
        BusComponent bus = found.get();
        // Raw slots of the player's inventory lie past every button of the screen.
        switch (holder.screen()) {
            case MAIN -> clickMain(player, holder, bus, slot);
            case FILTERS -> clickFilters(event, player, holder, bus, area, decision);
            case EXACT -> clickExact(player, holder, bus, slot);
            case FAMILY -> clickFamily(player, holder, bus, slot);
            case UPGRADES -> clickUpgrades(event, player, holder, bus, area);
            case UNKNOWN_UPGRADES -> clickUnknown(player, holder, bus, slot);
            // Only the result slot confirms; clicks on the input slot or the player's inventory do
            // nothing further.
            case PRIORITY_INPUT, DURABILITY_INPUT -> {
                if (slot == RESULT_SLOT) {
                    confirm(player, holder, bus, top);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof BusUiHolder holder) || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // On FILTERS, a drag touching any of the first 45 slots is treated as placing a template;
        // any other drag touching the menu is decoration, and a drag only in the player's
        // inventory stays there.
        Area area = holder.screen() == Screen.FILTERS && event.getRawSlots().stream().anyMatch(slot -> slot < PAGE)
                ? Area.TEMPLATE
                : event.getRawSlots().stream().anyMatch(slot -> slot < top.getSize())
                        ? Area.DECORATION : Area.PLAYER_INVENTORY;
        // Drags have one interaction kind, so the area alone changes the decision.
        Decision decision = UiActionPolicy.decide(Interaction.DRAG, area);
        Optional<BusComponent> bus = admit(event, player, holder,
                decision.cancelInventoryMutation(), decision.mayRunCommand());
        // The dragged item is copied as a template; the cancelled drag leaves it on the cursor.
        if (bus.isPresent() && decision.mayCopyTemplate()) {
            // The old cursor is the stack as it was before the drag was spread, so the whole item
            // is used as the example.
            addEntry(player, holder, bus.get(), event.getOldCursor());
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // The anvil's paper is the menu's own; clearing it keeps it from being handed back.
        if (event.getInventory().getHolder() instanceof BusUiHolder holder && isInput(holder.screen())) {
            // Closing the anvil by any path, including stop, removes the paper before it can reach
            // the player.
            event.getInventory().clear();
        }
    }

    /**
     * Cancels as decided, marking the cancellation as this plug-in's own first, then gives the
     * bus when the player may act on it. A bus removed meanwhile closes the menu.
     */
    private <E extends Event & Cancellable> Optional<BusComponent> admit(
            E event, Player player, BusUiHolder holder, boolean cancel, boolean acts) {
        // Taken before this method cancels anything, so only a cancellation already present and
        // not marked as this plug-in's counts as coming from elsewhere.
        boolean cancelledElsewhere = event.isCancelled() && !cancellations.isOwned(event);
        // An event already cancelled is left as it is, so another plug-in's cancellation is not
        // marked as owned.
        if (cancel && !event.isCancelled()) {
            cancellations.mark(event);
            event.setCancelled(true);
        }
        // The bus is looked up by id on each event, so actions always work on the stored state
        // rather than the state shown when the screen was drawn.
        Optional<BusComponent> bus = components.bus(holder.busId());
        // A removed bus cancels the event even when the decision would allow it, so nothing moves
        // in a menu whose bus is gone.
        if (bus.isEmpty()) {
            if (!event.isCancelled()) {
                cancellations.mark(event);
                event.setCancelled(true);
            }
            send(player, "bus.ui.removed", Map.of());
            // Closing is deferred to the next tick, outside the click event.
            plugin.getServer().getScheduler().runTask(plugin, () -> player.closeInventory());
            return Optional.empty();
        }
        // The event may have been cancelled above, but no action runs.
        if (!acts) {
            return Optional.empty();
        }
        if (!AdminAccessPolicy.allows(cancelledElsewhere,
                player.hasPermission(CableLifecycleListener.USE_PERMISSION),
                overrideRegistry.isEnabled(player.getUniqueId()))) {
            // A cancellation by another plug-in is reported by the protection feedback instead.
            if (!cancelledElsewhere) {
                send(player, "bus.ui.denied", Map.of());
                // The denied player's menu closes on the next tick, like a removed bus.
                plugin.getServer().getScheduler().runTask(plugin, () -> player.closeInventory());
            }
            return Optional.empty();
        }
        return bus;
    }

    private void clickMain(Player player, BusUiHolder holder, BusComponent bus, int slot) {
        // Raw slots from the player's inventory are 27 or more and fall to the default branch.
        switch (slot) {
            case MODE_SLOT -> change(player, holder, bus, BusConfiguration.cycleMode(bus));
            case LIST_MODE_SLOT -> change(player, holder, bus, BusConfiguration.toggleListMode(bus));
            case PRIORITY_SLOT -> switchTo(player, new BusUiHolder(bus.id(), Screen.PRIORITY_INPUT));
            case FILTERS_SLOT -> switchTo(player, new BusUiHolder(bus.id(), Screen.FILTERS));
            case UPGRADES_SLOT -> switchTo(player, new BusUiHolder(bus.id(), Screen.UPGRADES));
            case UNKNOWN_SLOT -> {
                // Checked again because the slot holds a button only while quarantined items
                // exist.
                if (!bus.quarantinedUpgrades().isEmpty()) {
                    switchTo(player, new BusUiHolder(bus.id(), Screen.UNKNOWN_UPGRADES));
                }
            }
            default -> { }
        }
    }

    private void clickFilters(InventoryClickEvent event, Player player, BusUiHolder holder, BusComponent bus,
            Area area, Decision decision) {
        int slot = event.getRawSlot();
        // A click in the player's inventory never opens anything; it can only copy a template when
        // the decision allows.
        if (area == Area.PLAYER_INVENTORY) {
            // A shift-click copies the item as a template; the item stays where it is.
            if (decision.mayCopyTemplate()) {
                addEntry(player, holder, bus, event.getCurrentItem());
            }
            return;
        }
        if (area == Area.TEMPLATE) {
            // The list position of the clicked slot: page 1, slot 3 gives 48.
            int index = holder.page() * PAGE + slot;
            // Holding an item copies it as a new entry; an empty cursor on an existing entry opens
            // its EXACT screen, and an empty slot past the list does nothing.
            if (decision.mayCopyTemplate() && !isEmpty(event.getCursor())) {
                addEntry(player, holder, bus, event.getCursor());
            } else if (index < bus.filter().entries().size()) {
                switchTo(player, new BusUiHolder(bus.id(), Screen.EXACT, 0, index, List.of()));
            }
            return;
        }
        switch (slot) {
            case PREVIOUS_SLOT -> {
                if (holder.page() > 0) {
                    // An entry index of -1 marks a list screen with no entry selected.
                    switchTo(player, new BusUiHolder(bus.id(), Screen.FILTERS, holder.page() - 1, -1, List.of()));
                }
            }
            case NEXT_SLOT -> {
                // The same bound as drawFilters, so a stale next click cannot reach a page with no
                // entries.
                if ((holder.page() + 1) * PAGE < bus.filter().entries().size()) {
                    switchTo(player, new BusUiHolder(bus.id(), Screen.FILTERS, holder.page() + 1, -1, List.of()));
                }
            }
            case BACK_LARGE -> switchTo(player, new BusUiHolder(bus.id(), Screen.MAIN));
            default -> { }
        }
    }

    private void addEntry(Player player, BusUiHolder holder, BusComponent bus, ItemStack example) {
        // Empty or air examples are ignored, so no entry is made from nothing.
        if (isEmpty(example)) {
            return;
        }
        // The clone keeps the player's stack untouched, and an amount of 1 keeps templates
        // independent of how many were held.
        ItemStack single = example.clone();
        single.setAmount(1);
        // BusConfiguration.addEntry gives nothing when the list is at capacity, which is reported
        // with the capacity the bus has now.
        Optional<BusComponent> added = BusConfiguration.addEntry(bus, FilterEntry.of(items.serialize(single)));
        if (added.isEmpty()) {
            send(player, "bus.ui.filters.full", Map.of("capacity", UpgradeEffects.filterCapacity(bus)));
            return;
        }
        change(player, holder, bus, added.get());
    }

    private void clickExact(Player player, BusUiHolder holder, BusComponent bus, int slot) {
        Optional<FilterEntry> found = entry(bus, holder);
        // The entry may have been removed since the screen was drawn, for example from another
        // open menu.
        if (found.isEmpty()) {
            switchTo(player, new BusUiHolder(bus.id(), Screen.FILTERS));
            return;
        }
        FilterEntry entry = found.get();
        int index = holder.entryIndex();
        switch (slot) {
            // Choosing exact item or item type clears any chosen family.
            case EXACT_ITEM_SLOT -> change(player, holder, bus, BusConfiguration.replaceEntry(bus, index,
                    entry.withMatchMode(FilterMatchMode.EXACT_ITEM, Optional.empty())));
            case ITEM_TYPE_SLOT -> change(player, holder, bus, BusConfiguration.replaceEntry(bus, index,
                    entry.withMatchMode(FilterMatchMode.ITEM_TYPE, Optional.empty())));
            case ITEM_FAMILY_SLOT -> {
                // The family list is fixed into the FAMILY holder, so the slot a player clicks
                // maps to the list drawn, even if the configuration changes in between.
                List<String> memberships = families.familiesOf(materialKey(items.deserialize(entry.template())));
                if (!memberships.isEmpty()) {
                    switchTo(player, new BusUiHolder(bus.id(), Screen.FAMILY, 0, index, memberships));
                }
            }
            case ENCHANTMENTS_SLOT -> change(player, holder, bus, BusConfiguration.replaceEntry(bus, index,
                    entry.withEnchantments(!entry.matchEnchantments())));
            // Toggles durability matching while keeping the configured minimum percent.
            case DURABILITY_SLOT -> change(player, holder, bus, BusConfiguration.replaceEntry(bus, index,
                    entry.withDurability(!entry.matchDurability(), entry.minimumDurabilityPercent())));
            case MINIMUM_DURABILITY_SLOT ->
                    switchTo(player, new BusUiHolder(bus.id(), Screen.DURABILITY_INPUT, 0, index, List.of()));
            case REMOVE_SLOT -> {
                // Stored without a redraw, because the EXACT screen of a removed entry cannot stay
                // open.
                BusComponent changed = BusConfiguration.removeEntry(bus, index);
                store(bus, changed);
                // Opens the filter page holding the position the removed entry had, or the last
                // entry if it was the final one.
                switchTo(player, filtersPage(changed, index));
            }
            // Returns to the page that contains this entry rather than the first page.
            case BACK_SMALL -> switchTo(player, filtersPage(bus, index));
            default -> { }
        }
    }

    private void clickFamily(Player player, BusUiHolder holder, BusComponent bus, int slot) {
        // Built first because both the back button and a successful choice return to the same
        // EXACT screen.
        BusUiHolder exact = new BusUiHolder(bus.id(), Screen.EXACT, 0, holder.entryIndex(), List.of());
        if (slot == BACK_LARGE) {
            switchTo(player, exact);
            return;
        }
        Optional<FilterEntry> entry = entry(bus, holder);
        // Ignores a vanished entry and clicks outside the listed families, including the bottom
        // row.
        if (entry.isEmpty() || slot < 0 || slot >= PAGE || slot >= holder.families().size()) {
            return;
        }
        String family = holder.families().get(slot);
        // Only a family that is still configured can be matched.
        if (!families.familyIds().contains(family)) {
            return;
        }
        // Stored directly, since the screen switches to EXACT instead of redrawing FAMILY.
        store(bus, BusConfiguration.replaceEntry(bus, holder.entryIndex(),
                entry.get().withMatchMode(FilterMatchMode.ITEM_FAMILY, Optional.of(family))));
        switchTo(player, exact);
    }

    private void clickUpgrades(InventoryClickEvent event, Player player, BusUiHolder holder, BusComponent bus,
            Area area) {
        if (area == Area.PLAYER_INVENTORY) {
            // A shift-click sends an upgrade to the slot of its type.
            ItemStack current = event.getCurrentItem();
            if (isEmpty(current)) {
                return;
            }
            // Only items identified as a registered upgrade type are accepted; anything else gets
            // the wrong-item message.
            Optional<UpgradeType> type = items.identify(current).flatMap(UpgradeRegistry::byItem);
            if (type.isEmpty()) {
                send(player, "bus.ui.upgrades.wrong-item", Map.of());
                return;
            }
            // The clicked inventory and slot are captured so the remainder is written back to
            // where the item came from.
            Inventory clicked = event.getClickedInventory();
            int clickedSlot = event.getSlot();
            install(player, holder, bus, type.get(), current, current.getAmount(),
                    stack -> clicked.setItem(clickedSlot, stack));
            return;
        }
        if (event.getRawSlot() == BACK_SMALL) {
            switchTo(player, new BusUiHolder(bus.id(), Screen.MAIN));
            return;
        }
        // A click on a menu slot with no upgrade type, or a click kind with no action, does
        // nothing.
        Optional<UpgradeType> type = UpgradeRegistry.bySlot(event.getRawSlot());
        UpgradeSlotPolicy.Action action = upgradeAction(event.getClick());
        if (type.isEmpty() || action == null || !UpgradeSlotPolicy.explicitlyHandled(action)) {
            return;
        }
        ItemStack cursor = event.getCursor();
        PlayerInventory inventory = player.getInventory();
        switch (action) {
            case LEFT, RIGHT, SHIFT -> {
                if (isEmpty(cursor)) {
                    // With an empty cursor a right click takes one, any other click takes all.
                    take(player, holder, bus, type.get(),
                            event.isRightClick() ? 1 : bus.installedAmount(type.get().itemId()));
                } else if (action != UpgradeSlotPolicy.Action.SHIFT) {
                    // A right click offers one item, a left click the whole cursor stack, and the
                    // cursor receives what is left.
                    install(player, holder, bus, type.get(), cursor,
                            action == UpgradeSlotPolicy.Action.RIGHT ? 1 : cursor.getAmount(),
                            player::setItemOnCursor);
                }
            }
            case HOTBAR_SWAP -> {
                // The number key gives a hotbar index from 0 to 8, which is also the player
                // inventory slot.
                int hotbar = event.getHotbarButton();
                ItemStack source = inventory.getItem(hotbar);
                if (!isEmpty(source)) {
                    install(player, holder, bus, type.get(), source, source.getAmount(),
                            stack -> inventory.setItem(hotbar, stack));
                }
            }
            case OFFHAND_SWAP -> {
                ItemStack source = inventory.getItem(EquipmentSlot.OFF_HAND);
                if (!isEmpty(source)) {
                    install(player, holder, bus, type.get(), source, source.getAmount(),
                            stack -> inventory.setItem(EquipmentSlot.OFF_HAND, stack));
                }
            }
            default -> { }
        }
    }

    /**
     * Moves up to offered items from the source into the slot of the type, within its cap, and
     * writes what is left back to the source.
     */
    private void install(Player player, BusUiHolder holder, BusComponent bus, UpgradeType type,
            ItemStack source, int offered, Consumer<ItemStack> sourceSetter) {
        LogicalItemId id = type.itemId();
        PluginConfiguration current = configuration.get();
        // The current amount and cap are read from the bus passed in, which admit fetched for this
        // event.
        int installed = bus.installedAmount(id);
        int cap = UpgradeEffects.installationCap(bus, id, current);
        SerializedItem stored = bus.installedUpgradeItems().get(id);
        // An empty slot accepts any upgrade of the type; an occupied one only a stack similar to
        // the stored one, so differently named or enchanted copies are not mixed.
        boolean sameItem = stored == null || items.deserialize(stored).isSimilar(source);
        UpgradeSlotPolicy.Insertion insertion = UpgradeSlotPolicy.insertion(
                id, items.identify(source), installed, Math.min(offered, source.getAmount()), cap, sameItem);
        if (!insertion.accepted()) {
            // The full message is used only for the right upgrade with a matching stack; every
            // other refusal is reported as the wrong item.
            send(player, items.is(source, id) && sameItem ? "bus.ui.upgrades.full" : "bus.ui.upgrades.wrong-item",
                    Map.of("cap", cap));
            return;
        }
        // The stored stack is complete: it carries the whole installed amount.
        int amount = installed + insertion.moved();
        // UpgradeMutation.setAmount can still refuse under the current configuration, which is
        // reported like a full slot.
        Optional<BusComponent> changed = UpgradeMutation.setAmount(
                bus, id, amount, items.serialize(withAmount(source, amount)), current);
        if (changed.isEmpty()) {
            send(player, "bus.ui.upgrades.full", Map.of("cap", cap));
            return;
        }
        // The bus is stored before the source is reduced, so the source only loses items that the
        // bus now holds.
        store(bus, changed.get());
        // The clone, the source amount and the moved count go to CancelledInventoryMutation with
        // withAmount and the setter; with 10 offered and 3 moved the source ends at 7, and a
        // remainder of 0 becomes null.
        CancelledInventoryMutation.consume(source.clone(), source.getAmount(), insertion.moved(),
                BusUiService::withAmount, sourceSetter);
        // Installing a format-chest upgrade also asks the chest formatting service to run for this
        // bus.
        if (id == LogicalItemId.FORMAT_CHEST_UPGRADE) {
            chestFormatting.requestAfterInstallation(bus.id());
        }
        // Redrawn with the changed bus; change is not used because storing had to happen before
        // the source was updated.
        draw(player, changed.get(), holder, holder.getInventory());
    }

    /** Takes count upgrades of the type out onto the empty cursor. */
    private void take(Player player, BusUiHolder holder, BusComponent bus, UpgradeType type, int count) {
        LogicalItemId id = type.itemId();
        int installed = bus.installedAmount(id);
        // Example: right click with 5 installed gives taken 1 and remaining 4; a left click takes
        // all 5.
        int taken = Math.min(count, installed);
        if (taken < 1) {
            return;
        }
        // The base keeps the stored item's data, so the taken stack equals what was installed.
        ItemStack base = upgradeStack(bus, id, installed);
        int remaining = installed - taken;
        Optional<BusComponent> changed = UpgradeMutation.setAmount(bus, id, remaining,
                remaining == 0 ? null : items.serialize(withAmount(base, remaining)), configuration.get());
        // Refused when the bus still depends on them, such as filter entries beyond the capacity.
        if (changed.isEmpty()) {
            send(player, "bus.ui.upgrades.remove-refused", Map.of());
            return;
        }
        store(bus, changed.get());
        // Callers reach this only with an empty cursor, so the cursor is set rather than merged.
        player.setItemOnCursor(withAmount(base, taken));
        draw(player, changed.get(), holder, holder.getInventory());
    }

    private void clickUnknown(Player player, BusUiHolder holder, BusComponent bus, int slot) {
        if (slot == BACK_LARGE) {
            switchTo(player, new BusUiHolder(bus.id(), Screen.MAIN));
            return;
        }
        // A mutable copy, because removal shifts later items down one slot, which the redraw then
        // shows.
        List<SerializedItem> remaining = new ArrayList<>(bus.quarantinedUpgrades());
        // Ignores the bottom row and slots beyond the quarantined list.
        if (slot < 0 || slot >= PAGE || slot >= remaining.size()) {
            return;
        }
        SerializedItem handed = remaining.remove(slot);
        BusComponent changed = bus.withQuarantinedUpgrades(remaining);
        // Stored first, so a failure cannot hand out an item the bus still holds.
        store(bus, changed);
        ItemStack stack = items.deserialize(handed);
        // addItem returns what did not fit, which is dropped at the player's location instead of
        // being lost.
        player.getInventory().addItem(stack).values().forEach(
                leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
        // With nothing left the unknown-upgrades button disappears, so the player goes back to
        // MAIN.
        if (remaining.isEmpty()) {
            switchTo(player, new BusUiHolder(bus.id(), Screen.MAIN));
        } else {
            draw(player, changed, holder, holder.getInventory());
        }
    }

    /** The typed text is confirmed by a click on the anvil's result; invalid text changes nothing. */
    private void confirm(Player player, BusUiHolder holder, BusComponent bus, Inventory top) {
        // Only an anvil has rename text; for any other top inventory the text is null and the
        // parsers get null.
        String typed = top instanceof AnvilInventory anvil ? anvil.getRenameText() : null;
        if (holder.screen() == Screen.PRIORITY_INPUT) {
            // PriorityInput.parse decides the valid text; an empty result leaves the bus unchanged
            // and keeps the anvil open.
            Optional<BusPriority> priority = PriorityInput.parse(typed);
            if (priority.isEmpty()) {
                send(player, "bus.ui.priority.invalid", Map.of());
                return;
            }
            // Only the priority changes, so store does not redraw the marker.
            store(bus, bus.withPriority(priority.get()));
            switchTo(player, new BusUiHolder(bus.id(), Screen.MAIN));
            return;
        }
        Optional<FilterEntry> entry = entry(bus, holder);
        // The entry may have been removed while the anvil was open.
        if (entry.isEmpty()) {
            switchTo(player, new BusUiHolder(bus.id(), Screen.FILTERS));
            return;
        }
        OptionalInt percent = DurabilityInput.parse(typed);
        // Invalid text leaves the entry unchanged and keeps the anvil open for another try.
        if (percent.isEmpty()) {
            send(player, "bus.ui.durability.invalid", Map.of());
            return;
        }
        // Setting a minimum turns durability matching on.
        store(bus, BusConfiguration.replaceEntry(bus, holder.entryIndex(),
                entry.get().withDurability(true, percent.getAsInt())));
        // Returns to the EXACT screen of the same entry index.
        switchTo(player, new BusUiHolder(bus.id(), Screen.EXACT, 0, holder.entryIndex(), List.of()));
    }

    /** Stores the change and redraws the open screen. */
    private void change(Player player, BusUiHolder holder, BusComponent before, BusComponent after) {
        // Store first, so the redraw and the repository agree.
        store(before, after);
        draw(player, after, holder, holder.getInventory());
    }

    private void store(BusComponent before, BusComponent after) {
        // Every stored change replaces the whole bus in the repository.
        components.putBus(after);
        // The marker's colour shows the mode and the list mode, so it is redrawn when either
        // changes.
        if (before.mode() != after.mode() || before.filter().listMode() != after.filter().listMode()) {
            busRenderer.reconcile(after);
        }
    }

    /** The installed stack, or a fresh one when only an amount is stored. */
    private ItemStack upgradeStack(BusComponent bus, LogicalItemId id, int amount) {
        SerializedItem stored = bus.installedUpgradeItems().get(id);
        // Without a stored stack a new upgrade item is created in the server's locale, not the
        // player's.
        ItemStack stack = stored == null
                ? items.create(id, 1, configuration.get().serverLocale())
                : items.deserialize(stored);
        // The amount is set on every path, so the caller's amount wins over any amount in the
        // stored item.
        stack.setAmount(amount);
        return stack;
    }

    private static BusUiHolder filtersPage(BusComponent bus, int index) {
        // Clamps the index into the current list: removing index 45 from 46 entries leaves 45,
        // min(45, 44) = 44, page 0; an empty list gives max(0, -1) = 0, page 0.
        int last = Math.max(0, Math.min(index, bus.filter().entries().size() - 1));
        return new BusUiHolder(bus.id(), Screen.FILTERS, last / PAGE, -1, List.of());
    }

    private static Optional<FilterEntry> entry(BusComponent bus, BusUiHolder holder) {
        List<FilterEntry> entries = bus.filter().entries();
        int index = holder.entryIndex();
        // Out-of-range indexes, including -1 from list screens, give an empty result instead of
        // throwing.
        return index >= 0 && index < entries.size() ? Optional.of(entries.get(index)) : Optional.empty();
    }

    private static boolean needsEntry(Screen screen) {
        // These screens are keyed by an entry index; open and draw check it against the current
        // list.
        return screen == Screen.EXACT || screen == Screen.FAMILY || screen == Screen.DURABILITY_INPUT;
    }

    /**
     * The two anvil screens have no back button and their paper is cleared on close.
     */
    private static boolean isInput(Screen screen) {
        return screen == Screen.PRIORITY_INPUT || screen == Screen.DURABILITY_INPUT;
    }

    private static Interaction interaction(ClickType click) {
        // Maps Bukkit click kinds onto UiActionPolicy's interactions.
        return switch (click) {
            case LEFT -> Interaction.LEFT_CLICK;
            case RIGHT -> Interaction.RIGHT_CLICK;
            case SHIFT_LEFT -> Interaction.SHIFT_LEFT_CLICK;
            case SHIFT_RIGHT -> Interaction.SHIFT_RIGHT_CLICK;
            case NUMBER_KEY -> Interaction.NUMBER_KEY;
            case SWAP_OFFHAND -> Interaction.OFFHAND_SWAP;
            case DOUBLE_CLICK -> Interaction.COLLECT_TO_CURSOR;
            // Middle clicks, drops and clicks outside the window only navigate.
            default -> Interaction.NAVIGATION;
        };
    }

    private static UpgradeSlotPolicy.Action upgradeAction(ClickType click) {
        return switch (click) {
            case LEFT -> UpgradeSlotPolicy.Action.LEFT;
            case RIGHT -> UpgradeSlotPolicy.Action.RIGHT;
            case SHIFT_LEFT, SHIFT_RIGHT -> UpgradeSlotPolicy.Action.SHIFT;
            case NUMBER_KEY -> UpgradeSlotPolicy.Action.HOTBAR_SWAP;
            case SWAP_OFFHAND -> UpgradeSlotPolicy.Action.OFFHAND_SWAP;
            case DOUBLE_CLICK -> UpgradeSlotPolicy.Action.COLLECT_TO_CURSOR;
            // Null marks a click kind with no upgrade action; clickUpgrades returns on null before
            // its switch.
            default -> null;
        };
    }

    private ItemStack matchButton(Player player, FilterEntry entry, FilterMatchMode mode, Material material,
            Map<String, ?> parameters) {
        String name = text(player, "bus.ui.exact.mode." + keyPart(mode), parameters);
        return named(new ItemStack(material),
                entry.matchMode() == mode ? text(player, "bus.ui.selected", Map.of("name", name)) : name);
    }

    private String familyTitle(Player player, String family) {
        // A family without a title key is shown by its raw id.
        return families.titleKey(family).map(key -> text(player, key)).orElse(family);
    }

    private String state(Player player, boolean enabled) {
        return text(player, enabled ? "bus.ui.state.on" : "bus.ui.state.off");
    }

    private ItemStack button(Player player, Material material, String key, Map<String, ?> parameters) {
        return named(new ItemStack(material), text(player, key, parameters));
    }

    /**
     * The stack passed in is changed and returned, so callers pass fresh stacks.
     */
    private static ItemStack named(ItemStack stack, String name) {
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(Component.text(name));
        stack.setItemMeta(meta);
        return stack;
    }

    /** A copy with the amount, or null for none. */
    private static ItemStack withAmount(ItemStack stack, Integer amount) {
        // An amount of 0 means no stack, which inventory setters treat as an empty slot.
        if (amount == 0) {
            return null;
        }
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static String materialKey(ItemStack stack) {
        // The material's namespaced key as text, for example "minecraft:oak_log", which
        // ItemFamilyRegistry is queried with.
        return stack.getType().getKey().toString();
    }

    private static boolean isEmpty(ItemStack stack) {
        // Null, air and stacks with an amount below 1 all count as empty.
        return stack == null || stack.getType().isAir() || stack.getAmount() < 1;
    }

    /** Example: ATTACHMENT_UNLOADED becomes "attachment-unloaded". */
    private static String keyPart(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT).replace('_', '-');
    }

    private String text(Player player, String key) {
        return text(player, key, Map.of());
    }

    private String text(Player player, String key, Map<String, ?> parameters) {
        // Text is looked up in the player's client locale, with the parameters filled in.
        return localization.text(player.locale(), key, parameters);
    }

    private void send(Player player, String key, Map<String, ?> parameters) {
        // Messages are sent as plain text components.
        player.sendMessage(Component.text(text(player, key, parameters)));
    }
}
