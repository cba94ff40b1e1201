// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.util;

/** A mutable 3D vector. */
public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public double lengthSquared() { return x * x + y * y + z * z; }
    public double length() { return Math.sqrt(lengthSquared()); }

    public double distanceSquared(Vector other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vector normalize() {
        double length = length();
        // A zero vector stays zero here; Bukkit divides regardless, giving NaN.
        if (length > 0) {
            x /= length;
            y /= length;
            z /= length;
        }
        return this;
    }

    @Override
    public Vector clone() {
        try {
            return (Vector) super.clone();
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Exact comparison, whereas Bukkit's equals allows a 1e-6 difference per axis.
        return other instanceof Vector vector && vector.x == x && vector.y == y && vector.z == z;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(x, y, z); }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
