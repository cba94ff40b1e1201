/*
 * Tells a player their action was blocked when an event involving this plugin's cable or bus
 * items, its tagged Interaction entities or the bus inventory screen ends up cancelled. Every
 * handler runs at MONITOR priority, after other listeners have decided, and receives cancelled
 * events because cancellation is what it looks for. Events marked in the OwnedCancellationTracker
 * are skipped, so cancellations recorded there produce no message. start and stop register and
 * unregister the handlers.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.ui.BusUiHolder;

public final class ProtectionFeedbackListener implements LifecycleService, Listener {
	private final JavaPlugin plugin;
	private final BukkitItemRegistry items;
	private final LocalizationService localization;
	private final PluginKeys keys;
	private final OwnedCancellationTracker owned;

	public ProtectionFeedbackListener(
		JavaPlugin plugin,
		BukkitItemRegistry items,
		LocalizationService localization,
		PluginKeys keys,
		OwnedCancellationTracker owned
	) {
		this.plugin = Objects.requireNonNull(plugin, "plugin");
		this.items = Objects.requireNonNull(items, "items");
		this.localization = Objects.requireNonNull(localization, "localization");
		this.keys = Objects.requireNonNull(keys, "keys");
		this.owned = Objects.requireNonNull(owned, "owned");
	}

	@Override
	public void start() {
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@Override
	public void stop() {
		HandlerList.unregisterAll(this);
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlace(BlockPlaceEvent event) {
		// Both placeable items are covered, recognised through the item registry from the item in
		// hand.
		if (event.isCancelled() && !owned.isOwned(event)
			&& (items.is(event.getItemInHand(), LogicalItemId.CABLE)
				|| items.is(event.getItemInHand(), LogicalItemId.CABLE_BUS))) {
			send(event.getPlayer());
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onInteract(PlayerInteractEvent event) {
		// Only the bus item counts here. Placing a cable is covered by onPlace. A click into the
		// air arrives with its block use already denied, so it reads as cancelled and is skipped.
		if (event.isCancelled() && event.getClickedBlock() != null && !owned.isOwned(event)
			&& items.is(event.getItem(), LogicalItemId.CABLE_BUS)) {
			send(event.getPlayer());
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onEntity(PlayerInteractEntityEvent event) {
		// Only Interaction entities tagged with the interaction component key or the cable owner
		// key count, each read as a string entry.
		if (!event.isCancelled() || owned.isOwned(event)
			|| !(event.getRightClicked() instanceof Interaction interaction)) {
			return;
		}
		boolean ours = interaction.getPersistentDataContainer().has(
			keys.interactionComponent,
			PersistentDataType.STRING
		) || interaction.getPersistentDataContainer().has(
			keys.cableOwner,
			PersistentDataType.STRING
		);
		if (ours) {
			send(event.getPlayer());
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onInventoryClick(InventoryClickEvent event) {
		// The holder of the top inventory identifies the bus screen, and the clicker must be a
		// player to receive the message.
		if (event.isCancelled() && !owned.isOwned(event)
			&& event.getView().getTopInventory().getHolder() instanceof BusUiHolder
			&& event.getWhoClicked() instanceof Player player) {
			send(player);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onInventoryDrag(InventoryDragEvent event) {
		// Drags are checked the same way as clicks, because a drag across the bus screen arrives
		// as a separate event.
		if (event.isCancelled() && !owned.isOwned(event)
			&& event.getView().getTopInventory().getHolder() instanceof BusUiHolder
			&& event.getWhoClicked() instanceof Player player) {
			send(player);
		}
	}

	/**
	 * The text comes from the interaction.protected key in the player's own locale, with no
	 * placeholders.
	 */
	private void send(Player player) {
		player.sendMessage(Component.text(localization.text(player.locale(), "interaction.protected", Map.of())));
	}
}
