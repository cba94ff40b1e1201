/*
 * Whether a bus is off, or set to input or output.
 */
package tr.pelrodor.vanillaCables.domain;

public enum BusMode {
    DISABLED,
    INPUT,
    OUTPUT
}
