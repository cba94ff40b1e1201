/*
 * Shows the catalog's recipes in 54-slot chest menus that players cannot change. The LIST screen
 * shows result items across pages, and the DETAIL screen lays out one recipe's shape beside its
 * result. Each menu's RecipeUiHolder records the viewer, the screen, the page and, on DETAIL, the
 * result. Click handling reads that holder back to choose the next screen, which then opens on a
 * scheduled task. start registers the click and drag handlers and stop unregisters them, so menus
 * opened before start or after stop are not protected.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.LifecycleService;
import tr.pelrodor.vanillaCables.application.items.ItemCatalog;
import tr.pelrodor.vanillaCables.application.items.RecipeDescriptor;
import tr.pelrodor.vanillaCables.application.localization.LocalizationService;
import tr.pelrodor.vanillaCables.ui.RecipeUiActionPolicy;
import tr.pelrodor.vanillaCables.ui.RecipeUiHolder;

/**
 * Read-only recipe menus: a LIST screen of results in pages and a DETAIL screen with one recipe's
 * shape. Every click and drag in a view whose top inventory is a recipe menu is cancelled.
 */
public final class RecipeBrowserService implements LifecycleService, Listener {
    /**
     * Six rows of nine slots.
     */
    private static final int SIZE = 54;
    /** The top five rows hold results; the bottom row holds the buttons. */
    private static final int PAGE_SIZE = 45;
    /**
     * Shares slot 45 with BACK_SLOT without conflict, since PREVIOUS only appears on LIST and BACK
     * only on DETAIL.
     */
    private static final int PREVIOUS_SLOT = 45;
    /**
     * Bottom-right corner of the button row.
     */
    private static final int NEXT_SLOT = 53;
    private static final int BACK_SLOT = 45;
    /** Top-left slot of the 3x3 shape on the DETAIL screen. */
    private static final int GRID_SLOT = 10;
    /**
     * Row 2, column 6, to the right of the 3x3 grid that spans columns 1 to 3.
     */
    private static final int RESULT_SLOT = 24;

    private final JavaPlugin plugin;
    private final BukkitItemRegistry items;
    private final LocalizationService localization;

    public RecipeBrowserService(JavaPlugin plugin, BukkitItemRegistry items, LocalizationService localization) {
        this.plugin = Objects.requireNonNull(plugin, "plugin");
        this.items = Objects.requireNonNull(items, "items");
        this.localization = Objects.requireNonNull(localization, "localization");
    }

    @Override
    public void start() {
        // Until this runs, onClick and onDrag receive no events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void stop() {
        HandlerList.unregisterAll(this);
        // Nothing cancels clicks any more, so menus still open are closed before items could be
        // taken out of them.
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof RecipeUiHolder) {
                player.closeInventory();
            }
        }
    }

    public void open(Player player) {
        // Every browse starts on the first page.
        openList(player, 0);
    }

    private void openList(Player player, int page) {
        List<RecipeDescriptor> recipes = ItemCatalog.recipes();
        // Ceiling division: 46 recipes give (46 + 44) / 45 = 2 pages, and an empty catalog still
        // counts 1 page, so the title reads page 1 of 1.
        int pages = Math.max(1, (recipes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        RecipeUiHolder holder = new RecipeUiHolder(player.getUniqueId(), RecipeUiHolder.Screen.LIST, page, null);
        Inventory inventory = create(holder, text(player, "recipes.list.title",
                Map.of("page", page + 1, "pages", pages)));
        String locale = player.locale().toLanguageTag();
        // Stops at the end of the page or of the catalog: with 46 recipes, page 1 fills only slot
        // 0, with recipe 45.
        for (int slot = 0; slot < PAGE_SIZE && page * PAGE_SIZE + slot < recipes.size(); slot++) {
            RecipeDescriptor recipe = recipes.get(page * PAGE_SIZE + slot);
            inventory.setItem(slot, items.create(recipe.result(), recipe.outputAmount(), locale));
        }
        if (page > 0) {
            inventory.setItem(PREVIOUS_SLOT, button(player, "recipes.button.previous"));
        }
        // Shown only when a later page exists, so the last page has no next arrow.
        if (page + 1 < pages) {
            inventory.setItem(NEXT_SLOT, button(player, "recipes.button.next"));
        }
        player.openInventory(inventory);
    }

    private void openDetail(Player player, RecipeDescriptor recipe, int listPage) {
        // The page is the list page to go back to.
        RecipeUiHolder holder = new RecipeUiHolder(player.getUniqueId(), RecipeUiHolder.Screen.DETAIL, listPage, recipe.result());
        String locale = player.locale().toLanguageTag();
        ItemStack result = items.create(recipe.result(), recipe.outputAmount(), locale);
        // The title names the item by its catalog name key, resolved in the viewer's locale.
        Inventory inventory = create(holder, text(player, "recipes.detail.title",
                Map.of("item", localization.text(locale, ItemCatalog.item(recipe.result()).nameKey()))));
        for (int row = 0; row < recipe.shape().size(); row++) {
            String symbols = recipe.shape().get(row);
            for (int column = 0; column < symbols.length(); column++) {
                Material material = recipe.ingredients().get(symbols.charAt(column));
                // A space has no ingredient and stays empty.
                if (material != null) {
                    // Row and column map onto the chest grid: row 2, column 2 lands in slot 10 +
                    // 18 + 2 = 30.
                    inventory.setItem(GRID_SLOT + row * 9 + column, new ItemStack(material));
                }
            }
        }
        inventory.setItem(RESULT_SLOT, result);
        inventory.setItem(BACK_SLOT, button(player, "recipes.button.back"));
        player.openInventory(inventory);
    }

    private Inventory create(RecipeUiHolder holder, String title) {
        // The holder is bound after creation, so it can hold the inventory that refers back to it.
        Inventory inventory = plugin.getServer().createInventory(holder, SIZE, Component.text(title));
        holder.bind(inventory);
        return inventory;
    }

    private ItemStack button(Player player, String key) {
        // Buttons are arrows that carry only a localized display name.
        ItemStack stack = new ItemStack(Material.ARROW);
        ItemMeta meta = stack.getItemMeta();
        meta.displayName(Component.text(text(player, key, Map.of())));
        stack.setItemMeta(meta);
        return stack;
    }

    private String text(Player player, String key, Map<String, ?> parameters) {
        // Passes the player's Locale, whereas item names elsewhere in this class are looked up by
        // the language tag string.
        return localization.text(player.locale(), key, parameters);
    }

    /**
     * HIGHEST runs after ordinary handlers, so the menu stays read-only whatever they decided.
     * A click in the player's own inventory part of the view is cancelled too.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        // Views with any other top inventory are left to other handlers.
        if (!(top.getHolder() instanceof RecipeUiHolder holder)) return;
        // The policy decides per action type, using the kind that action derives from the click
        // type.
        if (RecipeUiActionPolicy.cancel(action(event))) {
            event.setCancelled(true);
        }
        // Only plain clicks on the menu itself navigate.
        if (!(event.getWhoClicked() instanceof Player player) || event.getRawSlot() < 0
                || event.getRawSlot() >= top.getSize() || action(event) != RecipeUiActionPolicy.Action.CLICK) {
            return;
        }
        // Raw slots number the top inventory first, so a raw slot from 0 to 53 is in the menu and
        // anything at or above 54 is in the player's inventory.
        int slot = event.getRawSlot();
        // Read again at click time, so the index is checked against the current catalog size.
        List<RecipeDescriptor> recipes = ItemCatalog.recipes();
        Runnable next = null;
        if (holder.screen() == RecipeUiHolder.Screen.LIST) {
            // For example, page 1 slot 3 gives 45 + 3 = recipe 48.
            int index = holder.page() * PAGE_SIZE + slot;
            // The slot bound keeps button-row clicks from being read as recipes, even when the
            // index would still fall inside the catalog.
            if (slot < PAGE_SIZE && index < recipes.size()) {
                next = () -> openDetail(player, recipes.get(index), holder.page());
            } else if (slot == PREVIOUS_SLOT && holder.page() > 0) {
                next = () -> openList(player, holder.page() - 1);
            } else if (slot == NEXT_SLOT && (holder.page() + 1) * PAGE_SIZE < recipes.size()) {
                next = () -> openList(player, holder.page() + 1);
            }
        } else if (slot == BACK_SLOT) {
            // On DETAIL the holder's page is the list page the player came from.
            next = () -> openList(player, holder.page());
        }
        if (next != null) {
            // An inventory is not opened from inside its own click event; the switch runs on the
            // next tick.
            plugin.getServer().getScheduler().runTask(plugin, next);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDrag(InventoryDragEvent event) {
        // Any drag in the view is checked against the policy, including drags that touch only the
        // player's own slots.
        if (event.getView().getTopInventory().getHolder() instanceof RecipeUiHolder
                && RecipeUiActionPolicy.cancel(RecipeUiActionPolicy.Action.DRAG)) {
            event.setCancelled(true);
        }
    }

    private static RecipeUiActionPolicy.Action action(InventoryClickEvent event) {
        // Every click type not listed, plain left and right clicks among them, becomes CLICK and
        // so may navigate.
        return switch (event.getClick()) {
            case SHIFT_LEFT, SHIFT_RIGHT -> RecipeUiActionPolicy.Action.SHIFT_CLICK;
            case NUMBER_KEY -> RecipeUiActionPolicy.Action.NUMBER_KEY;
            case SWAP_OFFHAND -> RecipeUiActionPolicy.Action.OFFHAND_SWAP;
            case DOUBLE_CLICK -> RecipeUiActionPolicy.Action.COLLECT;
            default -> RecipeUiActionPolicy.Action.CLICK;
        };
    }
}
