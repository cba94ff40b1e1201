/*
 * The six unit steps between neighbouring blocks. Each constant moves by exactly one block along
 * its axis. Callers use offset to reach an adjacent position, and opposite to see the same link
 * from the neighbour's side.
 */
package tr.pelrodor.vanillaCables.domain;

import java.util.Optional;

public enum Direction {
    EAST(Axis.X, 1, 0, 0),
    WEST(Axis.X, -1, 0, 0),
    UP(Axis.Y, 0, 1, 0),
    DOWN(Axis.Y, 0, -1, 0),
    SOUTH(Axis.Z, 0, 0, 1),
    NORTH(Axis.Z, 0, 0, -1);

    private final Axis axis;
    private final int dx;
    private final int dy;
    private final int dz;

    Direction(Axis axis, int dx, int dy, int dz) {
        this.axis = axis;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public Axis axis() {
        return axis;
    }

    /**
     * Only one delta is ever nonzero, so a positive sum picks out EAST, UP and SOUTH.
     */
    public boolean positive() {
        return dx + dy + dz > 0;
    }

    public Direction opposite() {
        return switch (this) {
            case EAST -> WEST;
            case WEST -> EAST;
            case UP -> DOWN;
            case DOWN -> UP;
            case SOUTH -> NORTH;
            case NORTH -> SOUTH;
        };
    }

    /**
     * Bounds are checked before the position is built, so stepping past the edge gives empty
     * rather than a BlockPosition exception. For example, UP from y 2047 gives 2048, which is
     * above MAX_Y. The int addition can't overflow because coordinates stay within ±30,000,000.
     */
    public Optional<BlockPosition> offset(BlockPosition position) {
        int x = position.x() + dx;
        int y = position.y() + dy;
        int z = position.z() + dz;
        if (x < -BlockPosition.HORIZONTAL_LIMIT || x >= BlockPosition.HORIZONTAL_LIMIT
                || z < -BlockPosition.HORIZONTAL_LIMIT || z >= BlockPosition.HORIZONTAL_LIMIT
                || y < BlockPosition.MIN_Y || y > BlockPosition.MAX_Y) {
            return Optional.empty();
        }
        return Optional.of(new BlockPosition(position.worldId(), x, y, z));
    }
}
