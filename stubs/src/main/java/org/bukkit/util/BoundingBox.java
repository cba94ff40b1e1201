// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.util;

/** An axis-aligned box, used for the stand-in's entity ray tests. */
public final class BoundingBox {
    private final double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
    }

    /**
     * Points on the max faces count as inside here, whereas Bukkit's contains excludes them (x <
     * maxX and so on).
     */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    /** The first point where the ray enters the box within maxDistance (the start if inside), or null. */
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        Vector dir = direction.clone().normalize();
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = {dir.getX(), dir.getY(), dir.getZ()};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        // With enter starting at 0, a start inside the box hits at the start with a null face;
        // Bukkit's rayTrace then reports the exit point and its face.
        double enter = 0;
        double exit = maxDistance;
        int enterAxis = -1;
        boolean enterPositive = false;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(step[axis]) < 1e-12) {
                if (origin[axis] < min[axis] || origin[axis] > max[axis]) return null;
                continue;
            }
            double near = (min[axis] - origin[axis]) / step[axis];
            double far = (max[axis] - origin[axis]) / step[axis];
            boolean nearIsMin = true;
            if (near > far) {
                double swap = near; near = far; far = swap;
                nearIsMin = false;
            }
            if (near > enter) {
                enter = near;
                enterAxis = axis;
                enterPositive = !nearIsMin;
            }
            exit = Math.min(exit, far);
            if (enter > exit) return null;
        }
        Vector hit = new Vector(origin[0] + step[0] * enter, origin[1] + step[1] * enter, origin[2] + step[2] * enter);
        org.bukkit.block.BlockFace face = switch (enterAxis) {
            case 0 -> enterPositive ? org.bukkit.block.BlockFace.EAST : org.bukkit.block.BlockFace.WEST;
            case 1 -> enterPositive ? org.bukkit.block.BlockFace.UP : org.bukkit.block.BlockFace.DOWN;
            case 2 -> enterPositive ? org.bukkit.block.BlockFace.SOUTH : org.bukkit.block.BlockFace.NORTH;
            default -> null;
        };
        return new RayTraceResult(hit, face);
    }

    @Override
    public String toString() {
        return "BoundingBox[" + minX + "," + minY + "," + minZ + " .. " + maxX + "," + maxY + "," + maxZ + "]";
    }
}
