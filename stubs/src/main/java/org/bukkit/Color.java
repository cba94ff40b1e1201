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

    public static Color fromRGB(int red, int green, int blue) {
        return fromRGB((red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }

    public int asRGB() { return rgb; }
    public int getRed() { return rgb >> 16 & 0xFF; }
    public int getGreen() { return rgb >> 8 & 0xFF; }
    public int getBlue() { return rgb & 0xFF; }

    @Override public boolean equals(Object other) { return other instanceof Color color && color.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("Color:[rgb0x%06X]", rgb); }
}
