// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

/** An opaque RGB colour. The stand-in makes none: no item carries custom model data. */
public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public int asRGB() { return rgb; }
}
