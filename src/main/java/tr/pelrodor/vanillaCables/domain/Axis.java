/*
 * The three axes, one of which each Direction moves along.
 */
package tr.pelrodor.vanillaCables.domain;

public enum Axis {
    X,
    Y,
    Z
}
