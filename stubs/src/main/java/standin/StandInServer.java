// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Keyed;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.EntitiesLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.RayTraceResult;

import standin.block.StandInBlockData;
import standin.block.StandInBlockState;
import standin.entity.StandInEntity;
import standin.inventory.Crafting;
import standin.inventory.StandInAnvilInventory;
import standin.inventory.StandInInventory;

/**
 * The stand-in server: loads one plug-in (from its jar, or from a class already on the class
 * path), keeps one world with the chunks -2..1 x -2..1 loaded, ticks only when asked, and offers
 * as plain methods the actions a person performs (join, click, place, break, craft, run
 * commands...). Everything it prints goes through one Output. The thread that starts and ticks it
 * is the main thread.
 */
public final class StandInServer implements Server {
    /** Where players join. */
    public static final double SPAWN_X = 0.5, SPAWN_Y = 64, SPAWN_Z = 0.5;
    private static final int START_CHUNK_MIN = -2, START_CHUNK_MAX = 1;

    /** A sound played in a world. */
    public record PlayedSound(Sound sound, Location location, float volume, float pitch) { }

    /** Particles spawned in a world. */
    public record SpawnedParticle(Particle particle, Location location, int count) { }

    private final Path folder;
    private final Output out;
    private final Logger logger;
    private final StandInScheduler scheduler;
    private final StandInPluginManager pluginManager;
    private final StandInWorld world;
    private final ConsoleSender console = new ConsoleSender(this);
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final List<SpawnedParticle> particles = new ArrayList<>();
    private volatile Thread mainThread;
    private JavaPlugin plugin;
    private URLClassLoader jarLoader;
    private ProtectionPlugin protection;
    private boolean running;

    private StandInServer(Path folder, Output out) {
        this.folder = Objects.requireNonNull(folder, "folder").toAbsolutePath();
        this.out = Objects.requireNonNull(out, "out");
        this.logger = out.logger("Server");
        this.scheduler = new StandInScheduler(logger);
        this.pluginManager = new StandInPluginManager(logger, this::cleanUpAfterDisable);
        this.world = new StandInWorld(this, "world");
        this.mainThread = Thread.currentThread();
    }

    // ---- start and stop ----

    /** Starts with the plug-in jar the build made, printing to standard output. */
    public static StandInServer start(Path serverFolder, Path pluginJar) {
        return start(serverFolder, pluginJar, Output.stdout());
    }

    public static StandInServer start(Path serverFolder, Path pluginJar, Output output) {
        StandInServer server = claim(serverFolder, output);
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {pluginJar.toUri().toURL()}, StandInServer.class.getClassLoader());
            server.jarLoader = loader;
            PluginDescriptionFile description = description(loader.findResource("plugin.yml"), pluginJar.toString());
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            server.boot(description, main, loader::findResource);
        } catch (IOException | ReflectiveOperationException | InvalidDescriptionException | RuntimeException failure) {
            server.abort();
            throw new IllegalStateException("Could not load plug-in " + pluginJar + ": " + failure, failure);
        }
        return server;
    }

    public static StandInServer start(Path serverFolder, Class<? extends JavaPlugin> mainClass, Output output) {
        StandInServer server = claim(serverFolder, output);
        try {
            ClassLoader loader = mainClass.getClassLoader();
            PluginDescriptionFile description = description(loader.getResource("plugin.yml"), mainClass.getName());
            if (!description.getMain().equals(mainClass.getName())) {
                server.logger.warning("plugin.yml names main class " + description.getMain() + ", starting " + mainClass.getName());
            }
            server.boot(description, mainClass, loader::getResource);
        } catch (IOException | ReflectiveOperationException | InvalidDescriptionException | RuntimeException failure) {
            server.abort();
            throw new IllegalStateException("Could not load plug-in " + mainClass.getName() + ": " + failure, failure);
        }
        return server;
    }

    /** A new server installed as Bukkit's; only one runs at a time. */
    private static StandInServer claim(Path serverFolder, Output output) {
        if (Bukkit.getServer() != null) {
            throw new IllegalStateException("A stand-in server is already running; stop it first");
        }
        StandInServer server = new StandInServer(serverFolder, output);
        Bukkit.setServer(server);
        return server;
    }

    private static PluginDescriptionFile description(URL url, String source) throws IOException, InvalidDescriptionException {
        if (url == null) throw new InvalidDescriptionException("No plugin.yml in " + source);
        try (InputStream stream = url.openStream()) {
            return new PluginDescriptionFile(stream);
        }
    }

    /**
     * As a server does: the world and its start chunks exist before the plug-in is enabled (no
     * events for them); once it is enabled, the start chunks' entities finish loading
     * (EntitiesLoadEvent).
     */
    private void boot(PluginDescriptionFile description, Class<? extends JavaPlugin> main, Function<String, URL> resources)
            throws ReflectiveOperationException {
        running = true;
        for (int x = START_CHUNK_MIN; x <= START_CHUNK_MAX; x++) {
            for (int z = START_CHUNK_MIN; z <= START_CHUNK_MAX; z++) world.loadChunkQuietly(x, z);
        }
        print("[server] world '" + world.getName() + "' ready, chunks " + START_CHUNK_MIN + ".." + START_CHUNK_MAX
                + " x " + START_CHUNK_MIN + ".." + START_CHUNK_MAX + " loaded");
        java.io.File dataFolder = folder.resolve("plugins").resolve(description.getName()).toFile();
        plugin = JavaPluginLoader.create(main, this, description, dataFolder, resources, out.logger(description.getName()));
        description.getCommands().forEach((name, settings) -> registerCommand(plugin, name, settings));
        pluginManager.addPlugin(plugin);
        plugin.onLoad();
        JavaPluginLoader.enable(plugin);
        for (org.bukkit.Chunk chunk : world.getLoadedChunks()) {
            callEvent(new EntitiesLoadEvent(chunk, Arrays.asList(chunk.getEntities())));
        }
        print("[server] " + description.getFullName() + (plugin.isEnabled() ? " enabled" : " failed to enable"));
    }

    private void registerCommand(Plugin owner, String name, Map<String, Object> settings) {
        PluginCommand command = new PluginCommand(name, owner);
        // Only usage, permission and aliases are read from plugin.yml here; description and
        // permission-message are ignored, though Bukkit's parser of plug-in commands sets them
        // too.
        if (settings.get("usage") != null) command.setUsage(String.valueOf(settings.get("usage")));
        if (settings.get("permission") != null) command.setPermission(String.valueOf(settings.get("permission")));
        List<String> aliases = new ArrayList<>();
        if (settings.get("aliases") instanceof List<?> list) list.forEach(alias -> aliases.add(String.valueOf(alias)));
        else if (settings.get("aliases") != null) aliases.add(String.valueOf(settings.get("aliases")));
        // The command is kept under its bare name and aliases only; Bukkit also registers it under
        // the plug-in's name as a prefix, as "plugin:command", which getPluginCommand here does
        // not find.
        commands.put(name.toLowerCase(Locale.ROOT), command);
        aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
    }

    private void cleanUpAfterDisable(Plugin disabled) {
        scheduler.cancelTasks(disabled);
        HandlerList.unregisterAll(disabled);
    }

    /** Disables the plug-in (its tasks cancelled, listeners removed), then stops; players are dropped without events. */
    public void stop() {
        if (!running) return;
        mainThread = Thread.currentThread();
        if (plugin != null) pluginManager.disablePlugin(plugin);
        scheduler.shutdown();
        players.clear();
        print("[server] stopped");
        abort();
    }

    private void abort() {
        running = false;
        HandlerList.unregisterAll();
        scheduler.shutdown();
        if (jarLoader != null) {
            try {
                jarLoader.close();
            } catch (IOException ignored) {
                // Nothing more to release.
            }
        }
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    public boolean isRunning() { return running; }

    /** Advances n ticks on the calling thread, which becomes the main thread. */
    public void tick(int n) {
        mainThread = Thread.currentThread();
        for (int i = 0; i < n; i++) scheduler.tick();
    }

    public long currentTick() { return scheduler.currentTick(); }

    // ---- output ----

    public void print(String line) { out.print(line); }
    public Path folder() { return folder; }
    public JavaPlugin plugin() { return plugin; }
    public StandInWorld world() { return world; }

    void recordSound(PlayedSound sound) {
        synchronized (sounds) {
            sounds.add(sound);
        }
        Location at = sound.location();
        print(String.format(Locale.ROOT, "[sound] %s at %.2f %.2f %.2f volume %.2f pitch %.2f", sound.sound().getKey(),
                at.getX(), at.getY(), at.getZ(), sound.volume(), sound.pitch()));
    }

    void recordParticle(SpawnedParticle particle) {
        synchronized (particles) {
            particles.add(particle);
        }
        Location at = particle.location();
        print(String.format(Locale.ROOT, "[particle] %d x %s at %.2f %.2f %.2f", particle.count(), particle.particle().getKey(),
                at.getX(), at.getY(), at.getZ()));
    }

    public List<PlayedSound> sounds() {
        synchronized (sounds) {
            return List.copyOf(sounds);
        }
    }

    public List<SpawnedParticle> particles() {
        synchronized (particles) {
            return List.copyOf(particles);
        }
    }

    public void callEvent(Event event) { pluginManager.callEvent(event); }

    // ---- players ----

    /** Joins a player at the spawn point. */
    public StandInPlayer join(String name, boolean op, GameMode mode) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException(name + " is already online");
        StandInPlayer player = new StandInPlayer(this, name, op, mode, new Location(world, SPAWN_X, SPAWN_Y, SPAWN_Z));
        players.put(name.toLowerCase(Locale.ROOT), player);
        world.addEntity(player);
        print("[server] " + name + " joined" + (op ? " (operator)" : "") + " in " + mode);
        return player;
    }

    /** Closes the player's view, fires PlayerQuitEvent and removes the player. */
    public void quit(StandInPlayer player) {
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player, Component.text(player.getName() + " left the game")));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        world.removeEntity(player);
        print("[server] " + player.getName() + " left");
    }

    /** The online player with this name; throws when there is none. */
    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }

    public Collection<StandInPlayer> players() { return List.copyOf(players.values()); }

    /** Grants (true), denies (false) or resets (null) a permission explicitly. */
    public void setPermission(StandInPlayer player, String permission, Boolean value) {
        player.setPermission(permission, value);
        print("[server] " + player.getName() + " " + permission + " = " + (value == null ? "default" : value)
                + " (now " + player.hasPermission(permission) + ")");
    }

    public void take(StandInPlayer player, String permission) { setPermission(player, permission, false); }

    /** Moves the player, keeping the look direction. */
    public void setLocation(StandInPlayer player, double x, double y, double z) {
        Location at = player.getLocation();
        player.teleport(new Location(world, x, y, z, at.getYaw(), at.getPitch()));
    }

    /** Yaw 0 looks south (+z), 90 west, 180 north, 270 east; pitch 90 looks down. */
    public void look(StandInPlayer player, float yaw, float pitch) {
        Location at = player.getLocation();
        at.setYaw(yaw);
        at.setPitch(pitch);
        player.teleport(at);
    }

    /** Adds the stack to the player's inventory; what does not fit is dropped. */
    public void give(StandInPlayer player, ItemStack stack) {
        player.giveOrDrop(stack);
        print("[server] gave " + player.getName() + " " + Describe.item(stack));
    }

    public void setHeldSlot(StandInPlayer player, int slot) {
        player.getInventory().setHeldItemSlot(slot);
    }

    /** Prints the player's non-empty slots (0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand) and cursor. */
    public List<String> printInventory(StandInPlayer player) {
        PlayerInventory inventory = player.getInventory();
        List<String> lines = new ArrayList<>();
        lines.add("[inventory of " + player.getName() + "] held slot " + inventory.getHeldItemSlot() + ", " + player.getGameMode());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack != null && !stack.isEmpty()) lines.add("  slot " + slot + ": " + Describe.item(stack));
        }
        lines.add("  cursor: " + Describe.item(player.getItemOnCursor()));
        lines.forEach(this::print);
        return lines;
    }

    // ---- blocks ----

    public Block setBlock(int x, int y, int z, Material material) {
        world.setBlockData(x, y, z, StandInBlockData.of(material));
        print("[server] set " + x + " " + y + " " + z + " to " + world.dataAt(x, y, z).getAsString());
        return world.getBlockAt(x, y, z);
    }

    /** Sets a chest half facing a direction; two opposite halves make a double chest. */
    public Block setChest(int x, int y, int z, Material material, BlockFace facing, Chest.Type type) {
        BlockData data = StandInBlockData.of(material);
        if (!(data instanceof Chest chest)) throw new IllegalArgumentException(material + " is not a chest");
        chest.setFacing(facing);
        chest.setType(type);
        world.setBlockData(x, y, z, chest);
        print("[server] set " + x + " " + y + " " + z + " to " + world.dataAt(x, y, z).getAsString());
        return world.getBlockAt(x, y, z);
    }

    /**
     * A player breaks a block (BlockBreakEvent). Unless cancelled it becomes air; in survival the
     * player gets the block's item and a container's contents drop.
     */
    public boolean breakBlock(StandInPlayer player, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        Material type = block.getType();
        if (type.isAir()) {
            print("[server] nothing to break at " + x + " " + y + " " + z);
            return false;
        }
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        callEvent(event);
        if (event.isCancelled()) {
            print("[server] breaking " + type.getKey() + " at " + x + " " + y + " " + z + " was cancelled");
            return false;
        }
        Container container = world.containerAt(x, y, z);
        List<ItemStack> contents = new ArrayList<>();
        if (container != null) {
            for (ItemStack stack : container.getSnapshotInventory().getContents()) {
                if (stack != null && !stack.isEmpty()) contents.add(stack.clone());
            }
        }
        world.setBlockData(x, y, z, StandInBlockData.of(Material.AIR));
        print("[server] " + player.getName() + " broke " + type.getKey() + " at " + x + " " + y + " " + z);
        if (player.getGameMode() != GameMode.CREATIVE && event.isDropItems()) {
            Location center = new Location(world, x + 0.5, y + 0.5, z + 0.5);
            contents.forEach(stack -> world.dropItemNaturally(center, stack));
            // A real server drops the block's loot as items in the world; here the player is
            // handed one item of the broken block's own material, whatever the tool or loot table
            // would give.
            if (type.isItem()) player.giveOrDrop(new ItemStack(type));
        }
        return true;
    }

    /** The inventory of the container at the position (the whole double chest for a half); throws when there is none. */
    public Inventory containerInventory(int x, int y, int z) {
        Container container = world.containerAt(x, y, z);
        if (container == null) throw new IllegalArgumentException("No container at " + x + " " + y + " " + z);
        return container.getInventory();
    }

    /** Adds the stacks to the container; returns what did not fit. */
    public Map<Integer, ItemStack> putItems(int x, int y, int z, ItemStack... stacks) {
        Map<Integer, ItemStack> leftovers = containerInventory(x, y, z).addItem(stacks);
        for (ItemStack stack : stacks) print("[server] put " + Describe.item(stack) + " into " + x + " " + y + " " + z);
        leftovers.values().forEach(stack -> print("[server] did not fit: " + Describe.item(stack)));
        return leftovers;
    }

    /** Prints the container's non-empty slots. */
    public List<String> printContainer(int x, int y, int z) {
        Inventory inventory = containerInventory(x, y, z);
        List<String> lines = new ArrayList<>();
        lines.add("[container " + x + " " + y + " " + z + "] " + world.dataAt(x, y, z).getAsString() + ", "
                + inventory.getType() + ", " + inventory.getSize() + " slots");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack != null && !stack.isEmpty()) lines.add("  slot " + slot + ": " + Describe.item(stack));
        }
        if (lines.size() == 1) lines.add("  (empty)");
        lines.forEach(this::print);
        return lines;
    }

    // ---- clicking blocks and entities ----

    /**
     * A right click on a block face with the main hand (PlayerInteractEvent). Unless the block use
     * is denied, a container opens when the player does not sneak (or holds nothing); otherwise,
     * unless the item use is denied, a held block item is placed against the face.
     */
    public PlayerInteractEvent rightClickBlock(StandInPlayer player, int x, int y, int z, BlockFace face, boolean sneaking) {
        player.setSneaking(sneaking);
        Block clicked = world.getBlockAt(x, y, z);
        ItemStack held = player.getInventory().getItemInMainHand();
        ItemStack item = held == null || held.isEmpty() ? null : held;
        print("[" + player.getName() + " right-click] " + x + " " + y + " " + z + " " + face + (sneaking ? " sneaking" : "")
                + " with " + Describe.item(item));
        // Only the main hand gets a PlayerInteractEvent here; a real server goes on to fire one
        // for the off hand when the main hand's click does nothing.
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, clicked, face, EquipmentSlot.HAND);
        callEvent(event);
        print("[" + player.getName() + " right-click] block use " + event.useInteractedBlock() + ", item use " + event.useItemInHand());
        if (event.useInteractedBlock() != Event.Result.DENY) {
            Container container = world.containerAt(x, y, z);
            if (container != null && (!sneaking || item == null)) {
                player.openInventory(container.getInventory());
                return event;
            }
        }
        if (event.useItemInHand() != Event.Result.DENY && item != null && item.getType().isBlock() && !item.getType().isAir()) {
            place(player, clicked, face, item);
        }
        return event;
    }

    /** A right click into the air with the main hand; as on a real server, the block use starts denied. */
    public PlayerInteractEvent rightClickAir(StandInPlayer player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        ItemStack item = held == null || held.isEmpty() ? null : held;
        print("[" + player.getName() + " right-click] air with " + Describe.item(item));
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, item, null, null, EquipmentSlot.HAND);
        callEvent(event);
        return event;
    }

    private void place(StandInPlayer player, Block against, BlockFace face, ItemStack item) {
        Block target = against.getRelative(face);
        if (!target.isEmpty() && !target.isLiquid()) {
            print("[server] cannot place at " + target.getX() + " " + target.getY() + " " + target.getZ() + ": occupied");
            return;
        }
        BlockState replaced = new StandInBlockState(world, target.getX(), target.getY(), target.getZ(),
                world.dataAt(target.getX(), target.getY(), target.getZ()));
        BlockData placed = StandInBlockData.of(item.getType());
        // Only a chest gets a facing here, and every other placed block keeps its default state; a
        // placed chest also never joins a neighbouring chest into a double chest, as the game does
        // when the two face the same way.
        if (placed instanceof Chest chest) chest.setFacing(horizontalFacing(player.getLocation().getYaw()).getOppositeFace());
        world.setBlockData(target.getX(), target.getY(), target.getZ(), placed);
        BlockPlaceEvent event = new BlockPlaceEvent(target, replaced, against, item, player, true, EquipmentSlot.HAND);
        callEvent(event);
        String where = target.getX() + " " + target.getY() + " " + target.getZ();
        if (event.isCancelled() || !event.canBuild()) {
            world.setBlockData(target.getX(), target.getY(), target.getZ(), replaced.getBlockData());
            print("[server] placing " + item.getType().getKey() + " at " + where + " was cancelled");
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) {
            ItemStack held = player.getInventory().getItemInMainHand();
            if (held.getAmount() <= 1) {
                player.getInventory().setItemInMainHand(null);
            } else {
                held.setAmount(held.getAmount() - 1);
                player.getInventory().setItemInMainHand(held);
            }
        }
        print("[server] placed " + placed.getAsString() + " at " + where);
    }

    /** The horizontal direction a yaw looks along. */
    public static BlockFace horizontalFacing(float yaw) {
        return switch (Math.floorMod(Math.round(yaw / 90f), 4)) {
            case 0 -> BlockFace.SOUTH;
            case 1 -> BlockFace.WEST;
            case 2 -> BlockFace.NORTH;
            default -> BlockFace.EAST;
        };
    }

    /** How far a player reaches entities: 3 blocks, 5 in creative. */
    public static double entityReach(Player player) {
        return player.getGameMode() == GameMode.CREATIVE ? 5.0 : 3.0;
    }

    /** Right-clicks the Interaction the player's eye ray hits first; false when none is in reach. */
    public boolean rightClickEntity(StandInPlayer player, boolean sneaking) {
        player.setSneaking(sneaking);
        Location eye = player.getEyeLocation();
        RayTraceResult hit = world.rayTraceEntities(eye, eye.getDirection(), entityReach(player), entity -> entity instanceof Interaction);
        if (hit == null) {
            print("[" + player.getName() + " right-click] no entity in reach");
            return false;
        }
        interactEntity(player, hit.getHitEntity());
        return true;
    }

    /** Right-clicks the Interaction whose box holds the point; false when there is none. */
    public boolean rightClickEntityAt(StandInPlayer player, double x, double y, double z, boolean sneaking) {
        player.setSneaking(sneaking);
        for (Entity entity : world.getEntities()) {
            BoundingBox box = entity instanceof StandInEntity standIn ? standIn.boundingBox() : null;
            if (entity instanceof Interaction && box != null && box.contains(x, y, z)) {
                interactEntity(player, entity);
                return true;
            }
        }
        print("[" + player.getName() + " right-click] no interaction at " + x + " " + y + " " + z);
        return false;
    }

    /** PlayerInteractEntityEvent for the main hand, then the off hand. */
    private void interactEntity(StandInPlayer player, Entity entity) {
        for (EquipmentSlot hand : List.of(EquipmentSlot.HAND, EquipmentSlot.OFF_HAND)) {
            print("[" + player.getName() + " right-click] " + entity.getType() + " at "
                    + String.format(Locale.ROOT, "%.2f %.2f %.2f", entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ())
                    + (player.isSneaking() ? " sneaking" : "") + " with " + hand);
            PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, entity, hand);
            callEvent(event);
            if (event.isCancelled()) print("[" + player.getName() + " right-click] " + hand + " cancelled");
        }
    }

    // ---- inventory windows ----

    /** Prints the open view: title, type, every non-empty raw slot and the cursor. */
    public List<String> printView(StandInPlayer player) {
        InventoryView view = player.getOpenInventory();
        int top = view.getTopInventory().getSize();
        List<String> lines = new ArrayList<>();
        lines.add("[view of " + player.getName() + "] \"" + PlainTextComponentSerializer.plainText().serialize(view.title())
                + "\" " + view.getType() + ", raw slots 0.." + (top - 1) + " top, " + top + ".." + (view.countSlots() - 1) + " player");
        for (int raw = 0; raw < view.countSlots(); raw++) {
            ItemStack stack = view.getItem(raw);
            if (stack == null || stack.isEmpty()) continue;
            String lore = "";
            if (stack.hasItemMeta() && stack.getItemMeta().lore() != null && !stack.getItemMeta().lore().isEmpty()) {
                lore = " lore: " + String.join(" | ", stack.getItemMeta().lore().stream()
                        .map(line -> PlainTextComponentSerializer.plainText().serialize(line)).toList());
            }
            lines.add("  raw " + raw + (raw < top ? "" : " (player slot " + view.convertSlot(raw) + ")") + ": " + Describe.item(stack) + lore);
        }
        lines.add("  cursor: " + Describe.item(view.getCursor()));
        lines.forEach(this::print);
        return lines;
    }

    /** Clicks a raw slot (InventoryClickEvent, then vanilla behaviour if not cancelled); null when cancelled. */
    public InventoryAction click(StandInPlayer player, int rawSlot, ClickType click) {
        return InventoryClicks.click(this, player, rawSlot, click, -1);
    }

    /** A number key (0-8) pressed over a raw slot. */
    public InventoryAction clickNumberKey(StandInPlayer player, int rawSlot, int hotbarButton) {
        return InventoryClicks.click(this, player, rawSlot, ClickType.NUMBER_KEY, hotbarButton);
    }

    /** Drags the cursor over raw slots (InventoryDragEvent); right spreads one item per slot. */
    public boolean drag(StandInPlayer player, boolean right, int... rawSlots) {
        return InventoryClicks.drag(this, player, right, rawSlots);
    }

    public void close(StandInPlayer player) {
        if (player.getOpenInventory().getType() == InventoryType.CRAFTING) {
            print("[" + player.getName() + "] has no window open");
        }
        player.closeInventory();
    }

    /**
     * Types text into an open anvil: sets the rename text and puts a copy of the first slot, renamed
     * to the text, into the result slot.
     */
    public boolean typeText(StandInPlayer player, String text) {
        InventoryView view = player.getOpenInventory();
        if (!(view.getTopInventory() instanceof StandInAnvilInventory anvil)) {
            print("[" + player.getName() + "] has no anvil open to type into");
            return false;
        }
        anvil.setRenameText(text);
        ItemStack first = anvil.getItem(0);
        ItemStack result = null;
        if (first != null && !first.isEmpty()) {
            result = first.clone();
            ItemMeta meta = result.getItemMeta();
            meta.displayName(text.isBlank() ? null : Component.text(text));
            result.setItemMeta(meta);
        }
        anvil.setItem(2, result);
        print("[" + player.getName() + " typed] \"" + text + "\" -> result " + Describe.item(anvil.getItem(2)));
        return true;
    }

    // ---- crafting ----

    /** Crafts a 3x3 grid (row by row, null or AIR for empty) against the registered recipes; the result goes to the player. */
    public Optional<ItemStack> craft(StandInPlayer player, Material[] grid) {
        Optional<ItemStack> result = Crafting.craft(List.copyOf(recipes.values()), grid);
        if (result.isPresent()) {
            player.giveOrDrop(result.get().clone());
            print("[" + player.getName() + " crafted] " + Describe.item(result.get()));
        } else {
            print("[" + player.getName() + " craft] no recipe matched");
        }
        return result;
    }

    // ---- commands ----

    /** Runs a command line as the sender (a leading slash is allowed). */
    public boolean runCommand(CommandSender sender, String line) {
        print("[" + sender.getName() + " ran] /" + stripSlash(line));
        return dispatchCommand(sender, stripSlash(line));
    }

    /** The suggestions for the last word of the line (a trailing space starts a new, empty word). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String text = line.stripLeading();
        text = text.startsWith("/") ? text.substring(1) : text;
        String[] parts = text.split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        List<String> suggestions = command == null ? List.of()
                : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[" + sender.getName() + " tab] /" + text + "| -> " + suggestions);
        return suggestions;
    }

    private static String stripSlash(String line) {
        String trimmed = line.strip();
        return trimmed.startsWith("/") ? trimmed.substring(1) : trimmed;
    }

    // ---- chunks and entities ----

    public void loadChunk(int x, int z) {
        boolean wasLoaded = world.isChunkLoaded(x, z);
        world.loadChunk(x, z);
        print("[server] chunk " + x + " " + z + (wasLoaded ? " was already loaded" : " loaded"));
    }

    public void unloadChunk(int x, int z) {
        boolean wasLoaded = world.isChunkLoaded(x, z);
        world.unloadChunk(x, z);
        print("[server] chunk " + x + " " + z + (wasLoaded ? " unloaded" : " was not loaded"));
    }

    /** The entities in loaded chunks within the radius of the point, nearest first. */
    public List<Entity> entitiesNear(double x, double y, double z, double radius) {
        Location center = new Location(world, x, y, z);
        List<Entity> found = new ArrayList<>(world.getNearbyEntities(center, radius, radius, radius));
        found.removeIf(entity -> entity.getLocation().distanceSquared(center) > radius * radius);
        found.sort(java.util.Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(center)));
        return found;
    }

    public List<String> printEntitiesNear(double x, double y, double z, double radius) {
        List<String> lines = new ArrayList<>();
        List<Entity> found = entitiesNear(x, y, z, radius);
        lines.add("[entities] " + found.size() + " within " + radius + " of " + x + " " + y + " " + z);
        found.forEach(entity -> lines.add("  " + ((StandInEntity) entity).describe()));
        lines.forEach(this::print);
        return lines;
    }

    // ---- protection ----

    /** Protects the box between the corners, the way a protection plug-in would, for non-operators. */
    public void protect(int x1, int y1, int z1, int x2, int y2, int z2) {
        if (protection == null) {
            protection = new ProtectionPlugin(this);
            pluginManager.addPlugin(protection);
            pluginManager.registerEvents(protection, protection);
        }
        protection.protect(world.getName(), x1, y1, z1, x2, y2, z2);
        print("[server] protected " + x1 + " " + y1 + " " + z1 + " .. " + x2 + " " + y2 + " " + z2);
    }

    // ---- Server ----

    @Override public Logger getLogger() { return logger; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }
    @Override public List<World> getWorlds() { return List.of(world); }
    @Override public World getWorld(UUID uid) { return world.getUID().equals(uid) ? world : null; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return players(); }

    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * The main thread here is whichever thread built the server or last called tick or stop,
     * unlike a real server, whose main thread stays the same.
     */
    @Override public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        // Only commands from plugin.yml are known here, so each of the server's own built-in
        // commands gets this unknown-command message.
        if (command == null) {
            sender.sendMessage("Unknown or incomplete command: " + parts[0]);
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable failure) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getName(), failure);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return StandInInventory.create(owner, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, Component title) {
        return StandInInventory.create(owner, type, title);
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        if (!(recipe instanceof Keyed keyed)) throw new IllegalArgumentException("The stand-in only keeps keyed recipes");
        if (recipes.containsKey(keyed.getKey())) return false;
        recipes.put(keyed.getKey(), recipe);
        return true;
    }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    @Override
    public Iterator<Recipe> recipeIterator() {
        // Only recipes added through addRecipe are listed, none of the game's own, and the
        // iterator runs over an unmodifiable copy, so its remove throws; Bukkit's recipe iterator
        // includes the game's recipes and can remove through remove.
        return List.copyOf(recipes.values()).iterator();
    }
}
