/*
 * Decides whether a bus can run and, if it cannot, which single reason to report.
 */
package tr.pelrodor.vanillaCables.application.network;

import java.util.Optional;

import tr.pelrodor.vanillaCables.domain.BusInactiveReason;

public final class BusActivation {
    private BusActivation() {
    }

    public static Optional<BusInactiveReason> inactiveReason(boolean attachmentLoaded, boolean inventoryAvailable, boolean cableConnected) {
        // Checks run in a fixed priority, so only the first failure is reported: an unloaded
        // attachment with no cable yields ATTACHMENT_UNLOADED.
        if (!attachmentLoaded) {
            return Optional.of(BusInactiveReason.ATTACHMENT_UNLOADED);
        }
        if (!inventoryAvailable) {
            return Optional.of(BusInactiveReason.INVENTORY_UNAVAILABLE);
        }
        if (!cableConnected) {
            return Optional.of(BusInactiveReason.CABLE_UNAVAILABLE);
        }
        return Optional.empty();
    }
}
