// Stand-in for the Paper server: not the real thing; only what VanillaCables needs.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;

/** Registers listeners by reflection and calls them by priority. */
public final class StandInPluginManager implements PluginManager {
    private final Logger logger;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Consumer<Plugin> afterDisable;

    /** afterDisable is the server's clean-up (tasks, listeners) once a plug-in is disabled. */
    public StandInPluginManager(Logger logger, Consumer<Plugin> afterDisable) {
        this.logger = Objects.requireNonNull(logger, "logger");
        this.afterDisable = Objects.requireNonNull(afterDisable, "afterDisable");
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(Objects.requireNonNull(plugin, "plugin"));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Objects.requireNonNull(listener, "listener");
        Objects.requireNonNull(plugin, "plugin");
        // Bukkit throws IllegalPluginAccessException here, but this stub throws
        // IllegalStateException, so code that catches the Bukkit type will not catch it.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        // Like Bukkit: the public methods (inherited too) plus every method the class declares.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic() || Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                logger.severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            HandlerList.register(new RegisteredListener(listener, plugin, handler.priority(), handler.ignoreCancelled(),
                    parameters[0].asSubclass(Event.class), method));
        }
    }

    @Override
    public void callEvent(Event event) {
        // Bukkit first checks that the event's asynchronous flag matches the calling thread and
        // throws IllegalStateException when it does not; this stub calls the handlers without that
        // check.
        for (RegisteredListener registration : HandlerList.handlersFor(event)) {
            if (!registration.getPlugin().isEnabled()) continue;
            try {
                registration.callEvent(event);
            } catch (Throwable failure) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + registration.getPlugin().getName(), failure);
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin javaPlugin) {
            org.bukkit.plugin.java.JavaPluginLoader.disable(javaPlugin);
        }
        afterDisable.accept(plugin);
    }

    /** The permission some loaded plug-in declared under this name, or null. */
    @Override
    public Permission getPermission(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getDescription() == null) continue;
            for (Permission permission : plugin.getDescription().getPermissions()) {
                if (permission.getName().equalsIgnoreCase(name)) return permission;
            }
        }
        return null;
    }
}
