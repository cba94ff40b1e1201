/*
 * Inventory holder tagging a recipe menu with its viewer, screen, page and an optional item.
 * Unlike BusUiHolder, it can be bound more than once.
 */
package tr.pelrodor.vanillaCables.ui;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import tr.pelrodor.vanillaCables.domain.LogicalItemId;

/// Identifies the viewer, screen and page of a recipe menu inventory.
public final class RecipeUiHolder implements InventoryHolder {
    public enum Screen { LIST, DETAIL }

    private final UUID viewer;
    private final Screen screen;
    private final int page;
    /**
     * May be null; exposed through item() as an Optional.
     */
    private final LogicalItemId item;
    private Inventory inventory;

    public RecipeUiHolder(UUID viewer, Screen screen, int page, LogicalItemId item) {
        this.viewer = Objects.requireNonNull(viewer, "viewer");
        this.screen = Objects.requireNonNull(screen, "screen");
        this.page = page;
        this.item = item;
    }

    public UUID viewer() { return viewer; }
    public Screen screen() { return screen; }
    public int page() { return page; }
    public Optional<LogicalItemId> item() { return Optional.ofNullable(item); }

    /**
     * No single-binding check: a later call replaces the earlier inventory, and getInventory
     * returns null until the first call.
     */
    public void bind(Inventory inventory) {
        this.inventory = Objects.requireNonNull(inventory, "inventory");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
