/*
 * The conditions under which a bus is recorded as not working.
 */
package tr.pelrodor.vanillaCables.domain;

public enum BusInactiveReason {
    ATTACHMENT_UNLOADED,
    INVENTORY_UNAVAILABLE,
    CABLE_UNAVAILABLE
}
