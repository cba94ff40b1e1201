// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Clicks and drags in a player's open view: the Bukkit event first, then, unless it was cancelled,
 * what vanilla does with the slot and the cursor.
 */
final class InventoryClicks {
    /** Player inventory slot of the off hand, as a SWAP_OFFHAND click's hotbar button. */
    private static final int OFF_HAND_SLOT = 40;

    private InventoryClicks() { }

    static InventoryAction click(StandInServer server, StandInPlayer player, int raw, ClickType click, int hotbarKey) {
        InventoryView view = player.getOpenInventory();
        if (raw != InventoryView.OUTSIDE && (raw < 0 || raw >= view.countSlots())) {
            throw new IllegalArgumentException("Raw slot " + raw + " is not in the open view (0.." + (view.countSlots() - 1) + ")");
        }
        if (click == ClickType.NUMBER_KEY && (hotbarKey < 0 || hotbarKey > 8)) {
            throw new IllegalArgumentException("A number key click needs a hotbar button 0..8");
        }
        int key = click == ClickType.SWAP_OFFHAND ? OFF_HAND_SLOT : click == ClickType.NUMBER_KEY ? hotbarKey : -1;
        SlotType type = raw == InventoryView.OUTSIDE ? SlotType.OUTSIDE : view.getSlotType(raw);
        InventoryAction action = action(view, player, raw, type, click, key);
        InventoryClickEvent event = new InventoryClickEvent(view, type, raw, click, action, key);
        server.callEvent(event);
        String outcome;
        if (event.isCancelled()) {
            outcome = "cancelled";
        } else if (player.getOpenInventory() != view) {
            outcome = "not applied: the view changed";
        } else {
            apply(view, player, raw, action, key);
            outcome = "done";
        }
        // Printing every click to the server output belongs to this stub; the real server does not
        // log clicks.
        server.print("[" + player.getName() + " click] raw " + raw + " " + click + (key >= 0 ? " " + key : "")
                + " -> " + action + " (" + outcome + ")");
        return event.isCancelled() ? null : action;
    }

    private static boolean empty(ItemStack stack) {
        return stack == null || stack.isEmpty();
    }

    private static ItemStack slot(InventoryView view, int raw) {
        ItemStack stack = view.getItem(raw);
        return empty(stack) ? null : stack;
    }

    private static ItemStack cursor(InventoryView view) {
        ItemStack stack = view.getCursor();
        return empty(stack) ? null : stack;
    }

    private static ItemStack withAmount(ItemStack stack, int amount) {
        if (amount <= 0) return null;
        ItemStack copy = stack.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static InventoryAction action(InventoryView view, StandInPlayer player, int raw, SlotType type, ClickType click, int key) {
        ItemStack cursor = cursor(view);
        if (type == SlotType.OUTSIDE) {
            if (cursor == null) return InventoryAction.NOTHING;
            return click == ClickType.LEFT ? InventoryAction.DROP_ALL_CURSOR
                    : click == ClickType.RIGHT ? InventoryAction.DROP_ONE_CURSOR : InventoryAction.NOTHING;
        }
        ItemStack current = slot(view, raw);
        boolean result = type == SlotType.RESULT;
        return switch (click) {
            case LEFT -> {
                // The slot is never asked whether it accepts the item, so any stack can be placed
                // into armor, fuel or other restricted slots, which vanilla refuses.
                if (current == null) yield cursor == null || result ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL;
                if (cursor == null) yield InventoryAction.PICKUP_ALL;
                if (current.isSimilar(cursor)) {
                    if (result) {
                        yield cursor.getAmount() + current.getAmount() <= cursor.getMaxStackSize()
                                ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
                    }
                    int space = current.getMaxStackSize() - current.getAmount();
                    yield space >= cursor.getAmount() ? InventoryAction.PLACE_ALL
                            : space > 0 ? InventoryAction.PLACE_SOME : InventoryAction.NOTHING;
                }
                yield result ? InventoryAction.NOTHING : InventoryAction.SWAP_WITH_CURSOR;
            }
            case RIGHT -> {
                if (current == null) yield cursor == null || result ? InventoryAction.NOTHING : InventoryAction.PLACE_ONE;
                if (cursor == null) yield InventoryAction.PICKUP_HALF;
                if (result) yield InventoryAction.NOTHING;
                if (current.isSimilar(cursor)) {
                    yield current.getAmount() < current.getMaxStackSize() ? InventoryAction.PLACE_ONE : InventoryAction.NOTHING;
                }
                yield InventoryAction.SWAP_WITH_CURSOR;
            }
            case SHIFT_LEFT, SHIFT_RIGHT -> current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case NUMBER_KEY, SWAP_OFFHAND -> current == null && empty(player.getInventory().getItem(key))
                    ? InventoryAction.NOTHING : InventoryAction.HOTBAR_SWAP;
            case DOUBLE_CLICK -> cursor == null ? InventoryAction.NOTHING : InventoryAction.COLLECT_TO_CURSOR;
        };
    }

    private static void apply(InventoryView view, StandInPlayer player, int raw, InventoryAction action, int key) {
        ItemStack cursor = cursor(view);
        ItemStack current = raw == InventoryView.OUTSIDE ? null : slot(view, raw);
        switch (action) {
            case PICKUP_ALL -> {
                view.setCursor(cursor == null ? current.clone() : withAmount(cursor, cursor.getAmount() + current.getAmount()));
                view.setItem(raw, null);
            }
            case PICKUP_HALF -> {
                int taken = (current.getAmount() + 1) / 2;
                view.setCursor(withAmount(current, taken));
                view.setItem(raw, withAmount(current, current.getAmount() - taken));
            }
            case PLACE_ALL -> {
                view.setItem(raw, current == null ? cursor.clone() : withAmount(current, current.getAmount() + cursor.getAmount()));
                view.setCursor(null);
            }
            case PLACE_SOME -> {
                int moved = current.getMaxStackSize() - current.getAmount();
                view.setItem(raw, withAmount(current, current.getMaxStackSize()));
                view.setCursor(withAmount(cursor, cursor.getAmount() - moved));
            }
            case PLACE_ONE -> {
                view.setItem(raw, current == null ? withAmount(cursor, 1) : withAmount(current, current.getAmount() + 1));
                view.setCursor(withAmount(cursor, cursor.getAmount() - 1));
            }
            case SWAP_WITH_CURSOR -> {
                ItemStack picked = current.clone();
                view.setItem(raw, cursor.clone());
                view.setCursor(picked);
            }
            case MOVE_TO_OTHER_INVENTORY -> moveToOther(view, raw);
            case HOTBAR_SWAP -> {
                PlayerInventory inventory = player.getInventory();
                ItemStack other = inventory.getItem(key);
                ItemStack picked = current == null ? null : current.clone();
                view.setItem(raw, empty(other) ? null : other.clone());
                inventory.setItem(key, picked);
            }
            case COLLECT_TO_CURSOR -> {
                ItemStack collected = cursor.clone();
                // The stub takes from matching stacks in a single pass in slot order, while
                // vanilla takes from partly filled stacks before full ones.
                for (int other = 0; other < view.countSlots() && collected.getAmount() < collected.getMaxStackSize(); other++) {
                    ItemStack stack = slot(view, other);
                    if (stack == null || view.getSlotType(other) == SlotType.RESULT || !stack.isSimilar(collected)) continue;
                    int taken = Math.min(stack.getAmount(), collected.getMaxStackSize() - collected.getAmount());
                    collected.setAmount(collected.getAmount() + taken);
                    view.setItem(other, withAmount(stack, stack.getAmount() - taken));
                }
                view.setCursor(collected);
            }
            case DROP_ALL_CURSOR -> {
                player.getWorld().dropItem(player.getEyeLocation(), cursor.clone());
                view.setCursor(null);
            }
            case DROP_ONE_CURSOR -> {
                player.getWorld().dropItem(player.getEyeLocation(), withAmount(cursor, 1));
                view.setCursor(withAmount(cursor, cursor.getAmount() - 1));
            }
            default -> { }
        }
    }

    /**
     * Shift-click: from the top into the player's slots (hotbar end first, as vanilla), from the
     * player's slots into the top; with only the player's own view, between main slots and hotbar.
     * Similar stacks are filled first, then empty slots.
     */
    private static void moveToOther(InventoryView view, int raw) {
        int top = view.getTopInventory().getSize();
        int count = view.countSlots();
        int hotbarStart = count - 9;
        List<Integer> targets = new ArrayList<>();
        if (raw < top) {
            for (int slot = count - 1; slot >= top; slot--) targets.add(slot);
        } else if (view.getType() != InventoryType.CRAFTING) {
            // Every top slot except the result is a target, in slot order. Vanilla instead follows
            // each container's own rules, for example a furnace takes fuel only into its fuel slot
            // and items to smelt only into its input slot.
            for (int slot = 0; slot < top; slot++) {
                if (view.getSlotType(slot) != SlotType.RESULT) targets.add(slot);
            }
        } else if (raw >= hotbarStart) {
            for (int slot = top; slot < hotbarStart; slot++) targets.add(slot);
        } else {
            for (int slot = hotbarStart; slot < count; slot++) targets.add(slot);
        }
        ItemStack moving = slot(view, raw).clone();
        int remaining = moving.getAmount();
        int max = moving.getMaxStackSize();
        for (int slot : targets) {
            ItemStack stack = slot(view, slot);
            if (remaining == 0) break;
            if (stack == null || !stack.isSimilar(moving) || stack.getAmount() >= max) continue;
            int added = Math.min(remaining, max - stack.getAmount());
            view.setItem(slot, withAmount(stack, stack.getAmount() + added));
            remaining -= added;
        }
        for (int slot : targets) {
            if (remaining == 0) break;
            if (slot(view, slot) != null) continue;
            int put = Math.min(remaining, max);
            view.setItem(slot, withAmount(moving, put));
            remaining -= put;
        }
        view.setItem(raw, withAmount(moving, remaining));
    }

    /** A drag of the cursor over raw slots: right gives one item per slot, left spreads evenly. */
    static boolean drag(StandInServer server, StandInPlayer player, boolean right, int... rawSlots) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = cursor(view);
        if (cursor == null) {
            server.print("[" + player.getName() + " drag] nothing on the cursor");
            return false;
        }
        Set<Integer> eligible = new LinkedHashSet<>();
        for (int raw : rawSlots) {
            if (raw < 0 || raw >= view.countSlots()) throw new IllegalArgumentException("Raw slot " + raw + " is not in the open view");
            ItemStack stack = slot(view, raw);
            // As with clicks, the stub does not ask the slot whether it takes the item, but
            // vanilla drags respect each slot's own restrictions.
            if (view.getSlotType(raw) != SlotType.RESULT
                    && (stack == null || stack.isSimilar(cursor) && stack.getAmount() < stack.getMaxStackSize())) {
                eligible.add(raw);
            }
        }
        if (eligible.isEmpty()) {
            server.print("[" + player.getName() + " drag] no slot can take the cursor");
            return false;
        }
        int remaining = cursor.getAmount();
        int each = right ? 1 : Math.max(1, remaining / eligible.size());
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : eligible) {
            if (remaining == 0) break;
            ItemStack stack = slot(view, raw);
            int have = stack == null ? 0 : stack.getAmount();
            int added = Math.min(Math.min(each, remaining), cursor.getMaxStackSize() - have);
            if (added <= 0) continue;
            newItems.put(raw, withAmount(cursor, have + added));
            remaining -= added;
        }
        InventoryDragEvent event = new InventoryDragEvent(view, withAmount(cursor, remaining), cursor.clone(), right, newItems);
        server.callEvent(event);
        boolean applied = !event.isCancelled() && player.getOpenInventory() == view;
        if (applied) {
            event.getNewItems().forEach((raw, stack) -> view.setItem(raw, stack.clone()));
            view.setCursor(event.getCursor());
        }
        server.print("[" + player.getName() + " drag] " + (right ? "right" : "left") + " over " + newItems.keySet()
                + (applied ? " (done)" : event.isCancelled() ? " (cancelled)" : " (not applied: the view changed)"));
        return applied;
    }
}
