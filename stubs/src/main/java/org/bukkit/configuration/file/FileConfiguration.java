// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

/** A configuration that is read from text. */
public abstract class FileConfiguration extends MemoryConfiguration {
    /** Replaces the contents with the parsed text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        for (int read; (read = reader.read(buffer)) >= 0; ) text.append(buffer, 0, read);
        loadFromString(text.toString());
    }
}
