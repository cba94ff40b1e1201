// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.bukkit.plugin.Plugin;

/** A "namespace:key" identifier. */
public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";

    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Null arguments throw NullPointerException here and length is unchecked; Bukkit throws
        // IllegalArgumentException and also rejects a full key of 256 characters or more.
        Objects.requireNonNull(namespace, "namespace");
        Objects.requireNonNull(key, "key");
        if (!VALID_NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (!VALID_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    /** The namespace is the plugin's name in lower case. */
    public NamespacedKey(Plugin plugin, String key) {
        this(Objects.requireNonNull(plugin, "plugin").getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /**
     * "ns:key" gives that key; "key" and ":key" give minecraft:key. Anything malformed gives null.
     */
    public static NamespacedKey fromString(String string) {
        Objects.requireNonNull(string, "string");
        // Empty input gives null here; Bukkit throws IllegalArgumentException for empty or null
        // input.
        if (string.isEmpty()) {
            return null;
        }
        String[] parts = string.split(":", 3);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 ? parts[0] : "";
        String key = parts.length == 2 ? parts[1] : parts[0];
        if (namespace.isEmpty()) {
            namespace = MINECRAFT;
        }
        if (!VALID_NAMESPACE.matcher(namespace).matches() || !VALID_KEY.matcher(key).matches()) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
