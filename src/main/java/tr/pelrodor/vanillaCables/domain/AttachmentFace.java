/*
 * Names the six faces a bus can sit on, matched one-to-one with Direction. direction() and of()
 * are inverses, so of(face.direction()) returns face for each constant.
 */
package tr.pelrodor.vanillaCables.domain;

public enum AttachmentFace {
    NORTH, SOUTH, EAST, WEST, UP, DOWN;

    public Direction direction() {
        return switch (this) {
            case NORTH -> Direction.NORTH;
            case SOUTH -> Direction.SOUTH;
            case EAST -> Direction.EAST;
            case WEST -> Direction.WEST;
            case UP -> Direction.UP;
            case DOWN -> Direction.DOWN;
        };
    }

    /**
     * The exhaustive switch means a Direction constant added without a matching case stops this
     * from compiling.
     */
    public static AttachmentFace of(Direction direction) {
        return switch (direction) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }
}
