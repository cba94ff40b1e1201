package tr.pelrodor.vanillaCables.application.transport;

import java.util.Locale;
import java.util.Objects;

/** Platform-neutral container policy checks used before a transfer is planned. */
public final class ContainerRestrictions {
    private ContainerRestrictions() {
    }

    /** Shulker Boxes and their items must never be stored in another Shulker Box. */
    public static boolean accepts(ContainerKind kind, String material) {
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(material, "material");
        return kind != ContainerKind.SHULKER_BOX || !material.toLowerCase(Locale.ROOT).endsWith("shulker_box");
    }
}
