package tr.pelrodor.vanillaCables.persistence;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.domain.BusFilter;
import tr.pelrodor.vanillaCables.domain.BusMode;
import tr.pelrodor.vanillaCables.domain.BusPriority;
import tr.pelrodor.vanillaCables.domain.CableComponent;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.FilterEntry;
import tr.pelrodor.vanillaCables.domain.FilterListMode;
import tr.pelrodor.vanillaCables.domain.FilterMatchMode;
import tr.pelrodor.vanillaCables.domain.LogicalItemId;
import tr.pelrodor.vanillaCables.domain.SerializedItem;

/**
 * Text file of components: a header naming the schema version, then one component a line.
 * <pre>
 * vanillacables-components 1
 * cable &lt;id&gt; &lt;world&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt;
 * bus &lt;id&gt; &lt;world&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt; &lt;face&gt; &lt;mode&gt; &lt;priority&gt; &lt;list mode&gt; &lt;entries&gt; &lt;upgrades&gt; &lt;quarantined&gt;
 * </pre>
 * The last three bus fields are lists joined by ';', or '-' when empty. A filter entry is
 * {@code match mode,family,enchantments,durability,minimum percent,template}; an upgrade is
 * {@code type,amount,item}, with the family or item left empty when absent. Base64 and the
 * URL-encoded family never contain a space, ',' or ';', so no other escaping is needed.
 */
public final class FileComponentStore {
    static final String HEADER = "vanillacables-components";
    static final int SCHEMA_VERSION = 1;
    private static final String FIELD = " ";
    private static final String LIST = ";";
    private static final String PART = ",";
    private static final String EMPTY_LIST = "-";
    private static final int BUS_FIELDS = 13;

    private final Path file;

    public FileComponentStore(Path file) {
        this.file = Objects.requireNonNull(file, "file");
    }

    /**
     * The record lines after the header, still undecoded, so a bad line can fail alone in
     * {@link #decode}. A missing file reads as empty.
     *
     * @throws UnsupportedSchemaVersionException when the header names another version
     * @throws StorageFormatException when the header is missing or unreadable
     */
    public List<String> read() throws IOException {
        if (!Files.exists(file)) {
            return List.of();
        }
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        if (lines.isEmpty()) {
            return List.of();
        }
        String[] header = lines.getFirst().strip().split(FIELD, -1);
        if (header.length != 2 || !header[0].equals(HEADER)) {
            throw new StorageFormatException("Missing component file header in " + file);
        }
        int version;
        try {
            version = Integer.parseInt(header[1]);
        } catch (NumberFormatException exception) {
            throw new StorageFormatException("Unreadable schema version '" + header[1] + "' in " + file);
        }
        if (version != SCHEMA_VERSION) {
            throw new UnsupportedSchemaVersionException(version);
        }
        return List.copyOf(lines.subList(1, lines.size()));
    }

    /**
     * Decodes one record line and hands the component to the matching consumer.
     *
     * @throws StorageFormatException when the line does not parse or breaks a domain rule
     */
    public void decode(String line, Consumer<CableComponent> cables, Consumer<BusComponent> buses) {
        Objects.requireNonNull(line, "line");
        String[] fields = line.split(FIELD, -1);
        CableComponent cable;
        BusComponent bus;
        try {
            switch (fields[0]) {
                case "cable" -> {
                    expectFields(fields, 6);
                    cable = new CableComponent(ComponentId.parse(fields[1]), decodePosition(fields, 2));
                    bus = null;
                }
                case "bus" -> {
                    expectFields(fields, BUS_FIELDS);
                    cable = null;
                    bus = decodeBus(fields);
                }
                default -> throw new StorageFormatException("Unknown record kind '" + fields[0] + "'");
            }
        } catch (IllegalArgumentException exception) {
            // Covers bad numbers, UUIDs, enum names, Base64 and every domain constructor check.
            throw new StorageFormatException(String.valueOf(exception.getMessage()));
        }
        // Handed over outside the try, so a consumer's own failure is not reported as bad data.
        if (cable != null) {
            cables.accept(cable);
        } else {
            buses.accept(bus);
        }
    }

    /**
     * Replaces the file with the given components. The text goes to a sibling file first and is
     * then moved over the old one, so a failed write leaves the previous state readable.
     */
    public void write(Collection<CableComponent> cables, Collection<BusComponent> buses) throws IOException {
        StringBuilder text = new StringBuilder(HEADER).append(FIELD).append(SCHEMA_VERSION).append('\n');
        for (CableComponent cable : cables) {
            text.append("cable").append(FIELD).append(cable.id().value()).append(FIELD)
                    .append(encodePosition(cable.position())).append('\n');
        }
        for (BusComponent bus : buses) {
            text.append(encodeBus(bus)).append('\n');
        }
        Path parent = file.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        Path temporary = parent.resolve(file.getFileName() + ".tmp");
        Files.writeString(temporary, text, StandardCharsets.UTF_8);
        Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String encodePosition(BlockPosition position) {
        return position.worldId() + FIELD + position.x() + FIELD + position.y() + FIELD + position.z();
    }

    private static String encodeBus(BusComponent bus) {
        List<String> entries = new ArrayList<>();
        for (FilterEntry entry : bus.filter().entries()) {
            entries.add(String.join(PART,
                    entry.matchMode().name(),
                    entry.family().map(family -> URLEncoder.encode(family, StandardCharsets.UTF_8)).orElse(""),
                    Boolean.toString(entry.matchEnchantments()),
                    Boolean.toString(entry.matchDurability()),
                    Integer.toString(entry.minimumDurabilityPercent()),
                    entry.template().base64()));
        }
        List<String> upgrades = new ArrayList<>();
        // An amount may have no stored item; the item part is then left empty.
        bus.installedUpgrades().forEach((type, amount) -> upgrades.add(String.join(PART,
                type.serializedName(),
                Integer.toString(amount),
                Optional.ofNullable(bus.installedUpgradeItems().get(type)).map(SerializedItem::base64).orElse(""))));
        List<String> quarantined = bus.quarantinedUpgrades().stream().map(SerializedItem::base64).toList();
        return String.join(FIELD,
                "bus",
                bus.id().value().toString(),
                encodePosition(bus.inventoryPosition()),
                bus.face().name(),
                bus.mode().name(),
                Integer.toString(bus.priority().value()),
                bus.filter().listMode().name(),
                joinList(entries),
                joinList(upgrades),
                joinList(quarantined));
    }

    private static String joinList(List<String> values) {
        return values.isEmpty() ? EMPTY_LIST : String.join(LIST, values);
    }

    private static BusComponent decodeBus(String[] fields) {
        List<FilterEntry> entries = new ArrayList<>();
        for (String entry : splitList(fields[10])) {
            String[] parts = parts(entry, 6);
            Optional<String> family = parts[1].isEmpty()
                    ? Optional.empty()
                    : Optional.of(URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            entries.add(new FilterEntry(new SerializedItem(parts[5]), FilterMatchMode.valueOf(parts[0]), family,
                    bool(parts[2]), bool(parts[3]), Integer.parseInt(parts[4])));
        }
        Map<LogicalItemId, Integer> amounts = new EnumMap<>(LogicalItemId.class);
        Map<LogicalItemId, SerializedItem> items = new EnumMap<>(LogicalItemId.class);
        List<SerializedItem> quarantined = new ArrayList<>();
        for (String item : splitList(fields[12])) {
            quarantined.add(new SerializedItem(item));
        }
        for (String upgrade : splitList(fields[11])) {
            String[] parts = parts(upgrade, 3);
            int amount = Integer.parseInt(parts[1]);
            Optional<SerializedItem> item = parts[2].isEmpty() ? Optional.empty() : Optional.of(new SerializedItem(parts[2]));
            Optional<LogicalItemId> type = LogicalItemId.fromSerializedName(parts[0]).filter(BusComponent::isUpgradeType);
            if (type.isEmpty()) {
                // A type this build does not know keeps its item among the quarantined upgrades, so
                // the bus menu can hand it back. Without a stored item there is nothing to return.
                item.ifPresent(quarantined::add);
                continue;
            }
            if (amounts.putIfAbsent(type.get(), amount) != null) {
                throw new StorageFormatException("Upgrade " + parts[0] + " is stored twice");
            }
            item.ifPresent(stored -> items.put(type.get(), stored));
        }
        return new BusComponent(
                ComponentId.parse(fields[1]),
                decodePosition(fields, 2),
                AttachmentFace.valueOf(fields[6]),
                BusMode.valueOf(fields[7]),
                new BusPriority(Integer.parseInt(fields[8])),
                new BusFilter(FilterListMode.valueOf(fields[9]), entries),
                amounts,
                items,
                quarantined);
    }

    private static BlockPosition decodePosition(String[] fields, int start) {
        return new BlockPosition(UUID.fromString(fields[start]), Integer.parseInt(fields[start + 1]),
                Integer.parseInt(fields[start + 2]), Integer.parseInt(fields[start + 3]));
    }

    private static List<String> splitList(String field) {
        if (field.equals(EMPTY_LIST)) {
            return List.of();
        }
        return List.of(field.split(LIST, -1));
    }

    private static String[] parts(String value, int count) {
        String[] parts = value.split(PART, -1);
        if (parts.length != count) {
            throw new StorageFormatException("Expected " + count + " parts in '" + value + "'");
        }
        return parts;
    }

    private static boolean bool(String value) {
        return switch (value) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new StorageFormatException("Expected true or false, found '" + value + "'");
        };
    }

    private static void expectFields(String[] fields, int count) {
        if (fields.length != count) {
            throw new StorageFormatException("Expected " + count + " fields, found " + fields.length);
        }
    }
}
