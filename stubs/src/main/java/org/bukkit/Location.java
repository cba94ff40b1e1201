// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import java.util.Objects;

import org.bukkit.util.Vector;

/** A mutable position in a world, with a look direction (yaw, pitch in degrees). */
public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public void setWorld(World world) { this.world = world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    /** False without a world; otherwise whether the chunk holding this position is loaded. */
    public boolean isChunkLoaded() {
        // Without a world this gives false, while Bukkit's Location dereferences the null world
        // and throws.
        return world != null && world.isChunkLoaded(getBlockX() >> 4, getBlockZ() >> 4);
    }

    /** The unit vector the yaw and pitch look along. */
    public Vector getDirection() {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        double horizontal = Math.cos(pitchRadians);
        return new Vector(-horizontal * Math.sin(yawRadians), -Math.sin(pitchRadians), horizontal * Math.cos(yawRadians));
    }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vector toVector() { return new Vector(x, y, z); }

    public double distance(Location other) { return Math.sqrt(distanceSquared(other)); }

    public double distanceSquared(Location other) {
        // A null other throws NullPointerException here, and two locations without a world are
        // measured; Bukkit throws IllegalArgumentException in both cases.
        Objects.requireNonNull(other, "other");
        if (other.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between different worlds");
        }
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException impossible) {
            throw new AssertionError(impossible);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Coordinates and angles compare with ==, so 0.0 equals -0.0 and NaN never matches; Bukkit
        // compares their bit patterns instead.
        return other instanceof Location that && Objects.equals(world, that.world)
                && x == that.x && y == that.y && z == that.z && yaw == that.yaw && pitch == that.pitch;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
