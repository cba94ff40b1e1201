/*
 * Builds the item family registry from families.yaml in the plugin data folder, copying the
 * bundled default there first if the file is absent. load handles file access and hands the parsed
 * YAML to parse, together with the server's usable material keys and a warning sink that writes to
 * the plugin logger. parse checks the schema version, then validates each family entry and expands
 * its include and exclude selectors through resolve, which turns each selector into an anchored
 * regex with glob and matches it against the material set. Bad entries are skipped with a warning;
 * only a wrong version or a missing families section fails the whole parse.
 */
package tr.pelrodor.vanillaCables.adapter.paper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import tr.pelrodor.vanillaCables.application.bus.ItemFamilyRegistry;

public final class ItemFamilyFile {
	/**
	 * The version the file must declare; a missing version reads as -1 and is rejected.
	 */
	static final int SCHEMA_VERSION = 1;
	/**
	 * Family identifiers are lowercase namespace:path with no wildcards, while selectors also
	 * allow * and ? in the path.
	 */
	private static final Pattern FAMILY_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
	private static final Pattern SELECTOR = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_.*?/-]+");

	private ItemFamilyFile() {
	}

	public static ItemFamilyRegistry load(JavaPlugin plugin) {
		Objects.requireNonNull(plugin, "plugin");
		File file = new File(plugin.getDataFolder(), "families.yaml");
		if (!file.exists()) {
			// Passing false leaves an existing file untouched, so only a missing file is replaced
			// by the bundled default.
			plugin.saveResource("families.yaml", false);
		}
		YamlConfiguration yaml = new YamlConfiguration();
		// Read or syntax failures become an IllegalStateException carrying the absolute path, so a
		// broken file stops the load instead of yielding an empty registry.
		try {
			yaml.load(file);
		} catch (IOException | InvalidConfigurationException failure) {
			throw new IllegalStateException(
				"Could not load " + file.getAbsolutePath(),
				failure
			);
		}
		return parse(
			yaml,
			BukkitFilterItems.usableMaterialKeys(),
			warning -> plugin.getLogger().warning("families.yaml: " + warning)
		);
	}

	/**
	 * Package-visible so it can be driven with an in-memory YAML, any material set and any warning
	 * sink. The material set is copied once, and that copy rejects null elements. Accepted
	 * families are kept in insertion order, each mapped to an immutable member set and to its
	 * title key.
	 */
	static ItemFamilyRegistry parse(
		YamlConfiguration yaml,
		Set<String> availableMaterials,
		Consumer<String> warningSink
	) {
		Objects.requireNonNull(yaml, "yaml");
		Set<String> materials = Set.copyOf(
			Objects.requireNonNull(availableMaterials, "availableMaterials")
		);
		Consumer<String> warnings = Objects.requireNonNull(warningSink, "warningSink");
		int version = yaml.getInt("version", -1);
		if (version != SCHEMA_VERSION) {
			throw new IllegalArgumentException(
				"Unsupported families.yaml version " + version + "; expected " + SCHEMA_VERSION
			);
		}
		ConfigurationSection section = yaml.getConfigurationSection("families");
		if (section == null) {
			throw new IllegalArgumentException("families.yaml must contain a families section");
		}
		Map<String, Set<String>> families = new LinkedHashMap<>();
		Map<String, String> titleKeys = new LinkedHashMap<>();
		// Each check below warns and skips only the current family, so one bad entry never
		// discards the others.
		for (String family : section.getKeys(false)) {
			if (!FAMILY_ID.matcher(family).matches()) {
				warnings.accept("Ignoring invalid family identifier '" + family + "'");
				continue;
			}
			ConfigurationSection definition = section.getConfigurationSection(family);
			if (definition == null) {
				warnings.accept("Ignoring family '" + family + "' because it is not a section");
				continue;
			}
			String titleKey = definition.getString("title");
			if (titleKey == null || titleKey.isBlank()) {
				warnings.accept("Ignoring family '" + family + "' because title is empty");
				continue;
			}
			List<String> include = definition.getStringList("include");
			if (include.isEmpty()) {
				warnings.accept("Ignoring family '" + family + "' because include is empty");
				continue;
			}
			Set<String> members = resolve(family, "include", include, materials, warnings);
			// Exclusions follow the same selector rules and are subtracted after inclusion:
			// include minecraft:*_log with exclude minecraft:stripped_* keeps minecraft:oak_log
			// but drops minecraft:stripped_oak_log, when both are in the material set.
			members.removeAll(resolve(family, "exclude", definition.getStringList("exclude"), materials, warnings));
			// An exclude list that removes every included item also ends up here.
			if (members.isEmpty()) {
				warnings.accept("Ignoring family '" + family + "' because it has no item members");
				continue;
			}
			families.put(family, Set.copyOf(members));
			titleKeys.put(family, titleKey);
		}
		return new ItemFamilyRegistry(families, titleKeys);
	}

	/**
	 * Expands selectors into a de-duplicated set of material keys. A selector that matches nothing
	 * only warns, because the item may not exist in the running Minecraft version.
	 */
	private static Set<String> resolve(
		String family,
		String field,
		List<String> selectors,
		Set<String> materials,
		Consumer<String> warnings
	) {
		Set<String> result = new LinkedHashSet<>();
		for (String raw : selectors) {
			if (raw == null || raw.isBlank()) {
				warnings.accept("Ignoring a blank " + field + " selector in '" + family + "'");
				continue;
			}
			// Normalising before validation turns ' Oak_*' into minecraft:oak_*: the input is
			// trimmed, lowercased with the root locale so the server locale cannot change the case
			// mapping, and given the minecraft namespace when it has no colon.
			String selector = raw.trim().toLowerCase(Locale.ROOT);
			if (!selector.contains(":")) {
				selector = "minecraft:" + selector;
			}
			if (!SELECTOR.matcher(selector).matches()) {
				warnings.accept("Ignoring invalid " + field + " selector '" + raw
					+ "' in '" + family + "'");
				continue;
			}
			Pattern pattern = glob(selector);
			Set<String> matches = new LinkedHashSet<>();
			// Matches for one selector are added in sorted order, so the result order depends only
			// on the selector order and the material names.
			materials.stream()
				.filter(material -> pattern.matcher(material).matches())
				.sorted()
				.forEach(matches::add);
			if (matches.isEmpty()) {
				warnings.accept("Selector '" + raw + "' in '" + family
					+ "' matches no item material in this Minecraft version");
			}
			result.addAll(matches);
		}
		return result;
	}

	/**
	 * Translates a validated selector into a whole-string regex: * becomes .*, ? becomes a single
	 * ., and metacharacters such as the dot are escaped. So minecraft:oak_* yields
	 * ^minecraft:oak_.*$, and a.b matches only a literal a.b.
	 */
	private static Pattern glob(String selector) {
		StringBuilder regex = new StringBuilder("^");
		for (int index = 0; index < selector.length(); index++) {
			char character = selector.charAt(index);
			if (character == '*') {
				regex.append(".*");
			} else if (character == '?') {
				regex.append('.');
			} else {
				if ("\\.^$|()[]{}+".indexOf(character) >= 0) {
					regex.append('\\');
				}
				regex.append(character);
			}
		}
		return Pattern.compile(regex.append('$').toString());
	}
}
