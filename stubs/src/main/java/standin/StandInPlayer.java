// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;
import org.bukkit.util.BoundingBox;

import standin.entity.StandInEntity;
import standin.inventory.StandInInventory;
import standin.inventory.StandInInventoryView;
import standin.inventory.StandInPlayerInventory;

/**
 * A player driven by the console or a test: location and look, sneaking, game mode, operator,
 * explicit permissions over the plugin.yml defaults, an inventory, an open view, and the messages
 * it was sent (printed and kept).
 */
public final class StandInPlayer extends StandInEntity implements Player {
    private static final double EYE_HEIGHT = 1.62;
    private static final double SNEAKING_EYE_HEIGHT = 1.27;

    private final StandInServer server;
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final StandInPlayerInventory inventory;
    private final StandInInventoryView craftingView;
    private StandInInventoryView openView;
    private boolean op;
    private GameMode gameMode;
    private boolean sneaking;

    StandInPlayer(StandInServer server, String name, boolean op, GameMode gameMode, Location location) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = Objects.requireNonNull(server, "server");
        this.name = Objects.requireNonNull(name, "name");
        this.op = op;
        this.gameMode = Objects.requireNonNull(gameMode, "gameMode");
        this.inventory = new StandInPlayerInventory(this);
        StandInInventory crafting = new StandInInventory(this, InventoryType.CRAFTING, InventoryType.CRAFTING.getDefaultSize(), null);
        this.craftingView = new StandInInventoryView(this, crafting, inventory, crafting.title());
    }

    @Override public String getName() { return name; }
    @Override public Locale locale() { return Locale.US; }

    // ---- messages ----

    @Override
    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public void sendMessage(String message) {
        synchronized (messages) {
            messages.add(message);
        }
        server.print("[to " + name + "] " + message);
    }

    /** Every message this player was sent, as plain text. */
    public List<String> messages() {
        synchronized (messages) {
            return List.copyOf(messages);
        }
    }

    // ---- permissions ----

    @Override public boolean isOp() { return op; }

    /** An explicit grant or denial; null goes back to the default. */
    public void setPermission(String permission, Boolean value) {
        if (value == null) {
            permissions.remove(permission.toLowerCase(Locale.ROOT));
        } else {
            permissions.put(permission.toLowerCase(Locale.ROOT), value);
        }
    }

    /** The explicit value if set; else the plugin.yml default (true, op, not op, false); else op only. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean explicit = permissions.get(permission.toLowerCase(Locale.ROOT));
        if (explicit != null) return explicit;
        Permission declared = server.getPluginManager().getPermission(permission);
        return (declared == null ? Permission.DEFAULT_PERMISSION : declared.getDefault()).getValue(op);
    }

    // ---- body ----

    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) { this.gameMode = Objects.requireNonNull(mode, "mode"); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    @Override public double getEyeHeight() { return sneaking ? SNEAKING_EYE_HEIGHT : EYE_HEIGHT; }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public BoundingBox boundingBox() {
        return null;
    }

    // ---- inventory ----

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : craftingView;
    }

    /** Opens a window on the inventory; a window already open is closed first. */
    @Override
    public InventoryView openInventory(Inventory top) {
        Objects.requireNonNull(top, "inventory");
        if (openView != null) closeInventory();
        StandInInventoryView view = new StandInInventoryView(this, top, inventory, titleOf(top));
        openView = view;
        server.print("[" + name + " opened] " + PlainTextComponentSerializer.plainText().serialize(view.title()));
        return view;
    }

    private static Component titleOf(Inventory top) {
        if (top instanceof StandInInventory inventory) return inventory.title();
        if (top instanceof DoubleChestInventory) return Component.text("Large Chest");
        return top.getType().defaultTitle();
    }

    /** Fires InventoryCloseEvent; what is on the cursor goes back into the inventory (or drops). */
    @Override
    public void closeInventory() {
        StandInInventoryView view = openView;
        if (view == null) return;
        server.callEvent(new InventoryCloseEvent(view));
        if (openView != view) return;
        openView = null;
        ItemStack cursor = view.getCursor();
        view.setCursor(null);
        giveOrDrop(cursor);
        server.print("[" + name + " closed] " + PlainTextComponentSerializer.plainText().serialize(view.title()));
    }

    /** Adds the stack to the inventory; what does not fit is dropped at the player's feet. */
    void giveOrDrop(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        inventory.addItem(stack).values().forEach(leftover -> getWorld().dropItem(getLocation(), leftover));
    }

    @Override public ItemStack getItemOnCursor() { return getOpenInventory().getCursor(); }
    @Override public void setItemOnCursor(ItemStack item) { getOpenInventory().setCursor(item); }

    @Override
    public String describe() {
        return super.describe() + " player=" + name + (op ? " op" : "") + " " + gameMode + (sneaking ? " sneaking" : "");
    }
}
