// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

/** An opaque RGB colour. */
public final class Color {
    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }

    public int asRGB() { return rgb; }

    @Override public boolean equals(Object other) { return other instanceof Color color && color.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("Color:[rgb0x%06X]", rgb); }
}
