// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * The console of the stand-in server: each line of standard input is one action (see `help`);
 * `stop` or the end of input stops the server. Lines starting with # are comments.
 */
public final class Console {
    private static final List<String> HELP = List.of(
            "join <name> [op] [creative]        quit <name>        perm <name> <permission> true|false|default",
            "give <name> <material> [amount]    hold <name> <slot 0-8>        inv <name>",
            "block <x> <y> <z> <material>       chest <x> <y> <z> single|left|right <facing>",
            "break <name> <x> <y> <z>           put <x> <y> <z> <material> [amount]        show <x> <y> <z>",
            "craft <name> <m1> ... <m9>   (row by row, - or air for empty)",
            "click <name> <x> <y> <z> <face> [sneak]    click <name> air    at <name> <x> <y> <z> [yaw pitch]",
            "use <name> [sneak]   (the aimed entity)        use <name> <x> <y> <z> [sneak]",
            "cmd <name|console> <command line>  tab <name|console> <line>",
            "view <name>    slot <name> <raw> [left|right|shift|shiftright|double|offhand|key<0-8>]",
            "drag <name> left|right <raw...>    close <name>    type <name> <text...>",
            "tick [n]    chunk load|unload <x> <z>    entities <x> <y> <z> [radius]",
            "protect <x1> <y1> <z1> <x2> <y2> <z2>    help    stop");

    private Console() { }

    /** Arguments: the plug-in jar, then the server folder (default "server"). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("Usage: java -cp <stand-in classpath> standin.Console <plugin jar> [server folder]");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(Path.of(args.length > 1 ? args[1] : "server"), Path.of(args[0]));
        run(server, new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Runs the lines against the server until `stop` or the end of input, then stops it. */
    public static void run(StandInServer server, Reader input) throws IOException {
        server.print("[server] type help for the console's words, stop to end");
        BufferedReader lines = new BufferedReader(input);
        String line;
        while ((line = lines.readLine()) != null) {
            if (line.isBlank() || line.strip().startsWith("#")) continue;
            server.print("> " + line.strip());
            if (line.strip().equals("stop")) break;
            try {
                execute(server, line.stripLeading());
            } catch (ArrayIndexOutOfBoundsException missing) {
                server.print("[console] error: too few words (type help)");
            } catch (RuntimeException failure) {
                server.print("[console] error: " + failure.getMessage() + " (type help)");
            }
        }
        server.stop();
    }

    private static void execute(StandInServer s, String line) {
        String[] w = line.strip().split("\\s+");
        StandInWorld world = s.world();
        // Unlike the Paper console, which runs each line as a server command, a line here must
        // start with one of these words; server commands go through cmd.
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "help" -> HELP.forEach(s::print);
            case "join" -> {
                List<String> flags = Arrays.asList(w).subList(Math.min(2, w.length), w.length);
                if (!List.of("op", "creative").containsAll(flags)) throw new IllegalArgumentException("join <name> [op] [creative]");
                s.join(w[1], flags.contains("op"), flags.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL);
            }
            case "quit" -> s.quit(s.player(w[1]));
            case "perm" -> s.setPermission(s.player(w[1]), w[2], w[3].equals("default") ? null : bool(w[3]));
            case "give" -> s.give(s.player(w[1]), new ItemStack(material(w[2]), w.length > 3 ? num(w[3]) : 1));
            case "hold" -> {
                StandInPlayer player = s.player(w[1]);
                s.setHeldSlot(player, num(w[2]));
                s.print("[server] " + player.getName() + " holds slot " + w[2] + ": "
                        + Describe.item(player.getInventory().getItemInMainHand()));
            }
            case "inv" -> s.printInventory(s.player(w[1]));
            case "block" -> s.setBlock(num(w[1]), num(w[2]), num(w[3]), material(w[4]));
            case "chest" -> s.setChest(num(w[1]), num(w[2]), num(w[3]), Material.CHEST, face(w[5]),
                    Chest.Type.valueOf(w[4].toUpperCase(Locale.ROOT)));
            case "break" -> s.breakBlock(s.player(w[1]), num(w[2]), num(w[3]), num(w[4]));
            case "put" -> s.putItems(num(w[1]), num(w[2]), num(w[3]), new ItemStack(material(w[4]), w.length > 5 ? num(w[5]) : 1));
            case "show" -> s.printContainer(num(w[1]), num(w[2]), num(w[3]));
            case "craft" -> {
                if (w.length != 11) throw new IllegalArgumentException("craft needs a name and 9 materials");
                Material[] grid = new Material[9];
                for (int i = 0; i < 9; i++) grid[i] = w[i + 2].equals("-") ? Material.AIR : material(w[i + 2]);
                s.craft(s.player(w[1]), grid);
            }
            case "click" -> {
                if (w[2].equals("air")) s.rightClickAir(s.player(w[1]));
                else s.rightClickBlock(s.player(w[1]), num(w[2]), num(w[3]), num(w[4]), face(w[5]), sneak(w, 6));
            }
            case "at" -> {
                StandInPlayer player = s.player(w[1]);
                s.setLocation(player, dec(w[2]), dec(w[3]), dec(w[4]));
                if (w.length > 6) s.look(player, (float) dec(w[5]), (float) dec(w[6]));
                s.print("[server] " + player.getName() + " at " + player.getLocation().getX() + " " + player.getLocation().getY()
                        + " " + player.getLocation().getZ() + " yaw " + player.getLocation().getYaw() + " pitch " + player.getLocation().getPitch());
            }
            case "use" -> {
                if (w.length >= 5) s.rightClickEntityAt(s.player(w[1]), dec(w[2]), dec(w[3]), dec(w[4]), sneak(w, 5));
                else s.rightClickEntity(s.player(w[1]), sneak(w, 2));
            }
            case "cmd" -> s.runCommand(sender(s, w[1]), rest(line, 2));
            case "tab" -> s.tabComplete(sender(s, w[1]), rest(line, 2));
            case "view" -> s.printView(s.player(w[1]));
            case "slot" -> {
                String how = w.length > 3 ? w[3].toLowerCase(Locale.ROOT) : "left";
                if (how.startsWith("key")) s.clickNumberKey(s.player(w[1]), num(w[2]), num(how.substring(3)));
                else s.click(s.player(w[1]), num(w[2]), clickType(how));
            }
            case "drag" -> {
                int[] raws = Arrays.stream(w, 3, w.length).mapToInt(Console::num).toArray();
                if (raws.length == 0) throw new IllegalArgumentException("drag needs raw slots");
                s.print("[server] drag " + (s.drag(s.player(w[1]), side(w[2]), raws) ? "done" : "cancelled"));
            }
            case "close" -> s.close(s.player(w[1]));
            case "type" -> s.typeText(s.player(w[1]), rest(line, 2));
            case "tick" -> {
                s.tick(w.length > 1 ? num(w[1]) : 1);
                s.print("[server] now at tick " + s.currentTick());
            }
            case "chunk" -> {
                if (w[1].equals("load")) s.loadChunk(num(w[2]), num(w[3]));
                else if (w[1].equals("unload")) s.unloadChunk(num(w[2]), num(w[3]));
                else throw new IllegalArgumentException("chunk load|unload <x> <z>");
            }
            case "entities" -> s.printEntitiesNear(dec(w[1]), dec(w[2]), dec(w[3]), w.length > 4 ? dec(w[4]) : 2);
            case "protect" -> s.protect(num(w[1]), num(w[2]), num(w[3]), num(w[4]), num(w[5]), num(w[6]));
            default -> throw new IllegalArgumentException("unknown word " + w[0]);
        }
    }

    /** The text after the first n words, trailing spaces kept (they matter to tab completion). */
    private static String rest(String line, int n) {
        String text = line;
        for (int i = 0; i < n; i++) {
            text = text.stripLeading();
            int space = text.indexOf(' ');
            if (space < 0) throw new IllegalArgumentException("missing text after " + line.strip());
            text = text.substring(space + 1);
        }
        return text;
    }

    private static CommandSender sender(StandInServer s, String name) {
        return name.equalsIgnoreCase("console") ? s.getConsoleSender() : s.player(name);
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    private static BlockFace face(String name) { return BlockFace.valueOf(name.toUpperCase(Locale.ROOT)); }

    private static ClickType clickType(String name) {
        return switch (name) {
            case "left" -> ClickType.LEFT;
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            case "shiftright" -> ClickType.SHIFT_RIGHT;
            case "double" -> ClickType.DOUBLE_CLICK;
            case "offhand" -> ClickType.SWAP_OFFHAND;
            default -> throw new IllegalArgumentException("unknown click " + name);
        };
    }

    private static boolean side(String name) {
        if (!name.equals("left") && !name.equals("right")) throw new IllegalArgumentException("left or right, not " + name);
        return name.equals("right");
    }

    private static boolean sneak(String[] w, int index) {
        if (w.length <= index) return false;
        if (!w[index].equals("sneak")) throw new IllegalArgumentException("expected sneak, not " + w[index]);
        return true;
    }

    private static boolean bool(String text) {
        if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("true or false, not " + text);
        return Boolean.parseBoolean(text);
    }

    private static int num(String text) { return Integer.parseInt(text); }

    private static double dec(String text) { return Double.parseDouble(text); }
}
