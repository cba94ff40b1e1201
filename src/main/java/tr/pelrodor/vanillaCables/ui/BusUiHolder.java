/*
 * Inventory holder that tags a bus menu with its bus id, screen, page, entry index and family
 * names, so event handlers can tell which view an inventory shows. The holder is created first,
 * then bound once to the inventory built for it.
 */
package tr.pelrodor.vanillaCables.ui;

import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import tr.pelrodor.vanillaCables.domain.ComponentId;

/// Identifies which bus and screen a menu inventory shows.
public final class BusUiHolder implements InventoryHolder {
    public enum Screen { MAIN, FILTERS, UPGRADES, UNKNOWN_UPGRADES, FAMILY, EXACT,
        PRIORITY_INPUT, DURABILITY_INPUT }

    private final ComponentId busId;
    private final Screen screen;
    private final int page;
    private final int entryIndex;
    private final List<String> families;
    private Inventory inventory;

    public BusUiHolder(ComponentId busId, Screen screen) {
        // Defaults to page 0, entry index -1 and no families.
        this(busId, screen, 0, -1, List.of());
    }

    public BusUiHolder(ComponentId busId, Screen screen, int page, int entryIndex,
            List<String> families) {
        this.busId = Objects.requireNonNull(busId, "busId");
        this.screen = Objects.requireNonNull(screen, "screen");
        this.page = page;
        this.entryIndex = entryIndex;
        // Copied so later changes to the caller's list do not alter this holder; List.copyOf also
        // rejects null elements.
        this.families = List.copyOf(Objects.requireNonNull(families, "families"));
    }

    public ComponentId busId() { return busId; }
    public Screen screen() { return screen; }
    public int page() { return page; }
    public int entryIndex() { return entryIndex; }
    public List<String> families() { return families; }

    /**
     * Only one binding is allowed; a second call throws. getInventory returns null before binding.
     */
    public void bind(Inventory inventory) {
        if (this.inventory != null) {
            throw new IllegalStateException("UI holder is already bound");
        }
        this.inventory = Objects.requireNonNull(inventory, "inventory");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
