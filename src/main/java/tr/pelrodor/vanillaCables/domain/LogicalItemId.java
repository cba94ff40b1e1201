/*
 * The custom items the plugin knows. Each has a lowercase name for storage, so
 * TRANSPORT_QUANTITY_UPGRADE is stored as "transport_quantity_upgrade".
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

public enum LogicalItemId {
    CABLE,
    CABLE_BUS,
    TRANSPORT_QUANTITY_UPGRADE,
    FILTER_CAPACITY_UPGRADE,
    UPGRADE_CAPACITY_UPGRADE,
    FORMAT_CHEST_UPGRADE;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * The match is exact and case-sensitive: "cable" finds CABLE, while "CABLE" and null give
     * empty.
     */
    public static Optional<LogicalItemId> fromSerializedName(String value) {
        return Arrays.stream(values()).filter(id -> id.serializedName().equals(value)).findFirst();
    }
}
