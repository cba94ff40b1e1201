/*
 * Checks every given bus against each type returned by UpgradeRegistry.types(). It collects a
 * readable message whenever an installed amount exceeds the cap that UpgradeEffects computes under
 * the candidate configuration. An empty result means the candidate caps fit all given buses.
 */
package tr.pelrodor.vanillaCables.application.bus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import tr.pelrodor.vanillaCables.domain.BusComponent;
import tr.pelrodor.vanillaCables.persistence.PluginConfiguration;

/** Reports buses whose installed upgrades exceed the caps of a candidate configuration. */
public final class UpgradeConfigurationValidator {

    private UpgradeConfigurationValidator() {
    }

    public static List<String> diagnostics(Collection<BusComponent> buses, PluginConfiguration candidate) {
        Objects.requireNonNull(buses, "buses");
        Objects.requireNonNull(candidate, "candidate");
        List<String> diagnostics = new ArrayList<>();
        for (BusComponent bus : buses) {
            for (UpgradeType type : UpgradeRegistry.types()) {
                int installed = bus.installedAmount(type.itemId());
                int cap = UpgradeEffects.installationCap(bus, type.itemId(), candidate);
                // An amount equal to the cap is allowed: 3 installed against a cap of 2 yields a
                // message, but 2 against a cap of 2 does not.
                if (installed > cap) {
                    diagnostics.add("Bus " + bus.id().value() + " has " + installed + " "
                            + type.itemId().serializedName() + " items but the candidate cap is "
                            + cap + "; retrieve upgrades before reducing this cap");
                }
            }
        }
        return List.copyOf(diagnostics);
    }
}
