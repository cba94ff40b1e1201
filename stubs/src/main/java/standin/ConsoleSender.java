// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.ConsoleCommandSender;

/** The console: holds every permission; what it is told is printed. */
final class ConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;

    ConsoleSender(StandInServer server) {
        this.server = Objects.requireNonNull(server, "server");
    }

    @Override public void sendMessage(Component message) { sendMessage(PlainTextComponentSerializer.plainText().serialize(message)); }
    @Override public void sendMessage(String message) { server.print("[to console] " + message); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    @Override public boolean hasPermission(String name) { return true; }
}
