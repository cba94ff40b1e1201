/*
 * Works out, from a live cable-occupancy predicate and a bus-attachment callback, which cable
 * positions must be redrawn after a change and which parts to draw. A cable with no bus whose
 * neighbours lie on one axis belongs to a straight run. Each run is cut into segments of up to
 * three blocks, and every other cable becomes a node with arms toward its neighbours and buses.
 * The affected methods rebuild the occupancy before the change and join the runs found before and
 * after it. The plan method turns the dirty positions into an ordered list of parts without
 * duplicates.
 */
package tr.pelrodor.vanillaCables.application.cable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import tr.pelrodor.vanillaCables.domain.Axis;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.Direction;

/** Pure connectivity and part planner for cable body rendering. */
public final class CableRenderPlanner {

    /** External bus attachment state used by cable management. */
    @FunctionalInterface
    public interface BusAttachments {
        /**
         * Never reports a bus, so the overloads that take no bus argument let every collinear
         * cable join a run.
         */
        BusAttachments NONE = (cable, toward) -> false;

        boolean attaches(BlockPosition cable, Direction toward);
    }

    /**
     * Maximum number of blocks in one straight segment; StraightSegment rejects any length outside
     * one to this value.
     */
    public static final int MAX_STRAIGHT_GROUP = 3;
    /**
     * Orders positions by world, then x, then y, then z, so that sorted targets and runs produce
     * the same segment starts every time.
     */
    private static final Comparator<BlockPosition> POSITION_ORDER =
        Comparator.comparing(BlockPosition::worldId)
            .thenComparingInt(BlockPosition::x)
            .thenComparingInt(BlockPosition::y)
            .thenComparingInt(BlockPosition::z);

    private CableRenderPlanner() {
    }

    /** Immediate cable neighbors. */
    public static Set<Direction> connections(
        final Predicate<BlockPosition> isCable,
        final BlockPosition position
    ) {
        final Set<Direction> result = EnumSet.noneOf(Direction.class);
        for (final var direction : Direction.values()) {
            // A direction whose offset is absent, or whose neighbour is not a cable, adds no
            // connection.
            if (direction.offset(position).filter(isCable).isPresent()) {
                result.add(direction);
            }
        }
        return result;
    }

    /** Immediate attached-bus faces of one cable. */
    public static Set<Direction> busFaces(
        final BusAttachments buses,
        final BlockPosition position
    ) {
        final Set<Direction> result = EnumSet.noneOf(Direction.class);
        for (final var direction : Direction.values()) {
            if (buses.attaches(position, direction)) {
                result.add(direction);
            }
        }
        return result;
    }

    /**
     * Returns the run axis when connections are non-empty and collinear.
     */
    public static Optional<Axis> straightAxis(final Set<Direction> connections) {
        if (connections.isEmpty()) {
            return Optional.empty();
        }
        // The first element's axis is compared with all the others. A single connection counts as
        // straight, so the end of a line is still a run member, while connections on two axes give
        // empty.
        final var first = connections.iterator().next().axis();
        return connections.stream().allMatch(direction -> direction.axis() == first)
            ? Optional.of(first)
            : Optional.empty();
    }

    /** A cable with an attached bus never participates in an unbroken part run. */
    public static Optional<Axis> runAxis(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final BlockPosition position
    ) {
        // A cable with any attached bus gives empty even when its connections are collinear, so it
        // is drawn as a node.
        return busFaces(buses, position).isEmpty()
            ? straightAxis(connections(isCable, position))
            : Optional.empty();
    }

    /** Dirty border for an added, removed or changed cable position. */
    public static Set<BlockPosition> affected(
        final Predicate<BlockPosition> isCable,
        final BlockPosition changed
    ) {
        return affected(isCable, BusAttachments.NONE, changed);
    }

    /** Dirty border for an added, removed or changed cable or attached bus. */
    public static Set<BlockPosition> affected(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final BlockPosition changed
    ) {
        // The predicate flips only the changed position, which recreates the occupancy before the
        // change whether a cable was added or removed. Joining the runs found under both
        // occupancies covers runs that split apart or merge.
        final Predicate<BlockPosition> before =
            position -> isCable.test(position) ^ position.equals(changed);
        final Set<BlockPosition> result = new HashSet<>(expand(isCable, buses, seeds(changed)));
        result.addAll(expand(before, buses, seeds(changed)));
        // Added explicitly because expand skips seeds that are not cables now, such as a cable
        // that was just removed.
        result.add(changed);
        return result;
    }

    /** Border for a bus attached to or detached from one cable face. */
    public static Set<BlockPosition> affectedByBus(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final BlockPosition cable,
        final Direction toward
    ) {
        // Flips only the one cable face, which recreates the attachments before the bus was added
        // or removed.
        final BusAttachments before =
            (position, direction) -> buses.attaches(position, direction)
                ^ (position.equals(cable) && direction == toward);
        final Set<BlockPosition> result = new HashSet<>(expand(isCable, buses, seeds(cable)));
        result.addAll(expand(isCable, before, seeds(cable)));
        result.add(cable);
        return result;
    }

    /** Expands every seed to the complete unbroken straight component it touches. */
    public static Set<BlockPosition> expand(
        final Predicate<BlockPosition> isCable,
        final Collection<BlockPosition> seeds
    ) {
        return expand(isCable, BusAttachments.NONE, seeds);
    }

    /** Bus-aware straight-run expansion. */
    public static Set<BlockPosition> expand(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final Collection<BlockPosition> seeds
    ) {
        final Set<BlockPosition> result = new HashSet<>();
        for (final BlockPosition seed : seeds) {
            // A seed already reached by walk lies in a run that has been expanded already, so it
            // is skipped like a non-cable seed.
            if (!isCable.test(seed) || !result.add(seed)) {
                continue;
            }
            // A node has no run axis and so contributes only itself.
            runAxis(isCable, buses, seed).ifPresent(axis -> {
                for (final var direction : Direction.values()) {
                    if (direction.axis() == axis) {
                        walk(isCable, buses, seed, direction, axis, result);
                    }
                }
            });
        }
        return result;
    }

    /**
     * Builds the minimal ordered part set for every target position.
     */
    public static List<RenderPart> plan(
        final Predicate<BlockPosition> isCable,
        final Set<BlockPosition> targets
    ) {
        return plan(isCable, BusAttachments.NONE, targets);
    }

    /** Bus-aware part planner. */
    public static List<RenderPart> plan(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final Set<BlockPosition> targets
    ) {
        final Set<RenderPart> result = new LinkedHashSet<>();
        // Every member of a run produces the same segments, so the LinkedHashSet removes the
        // repeats while keeping the sorted insertion order.
        for (final BlockPosition target : targets.stream().sorted(POSITION_ORDER).toList()) {
            if (!isCable.test(target)) {
                continue;
            }
            final var axis = runAxis(isCable, buses, target);
            if (axis.isEmpty()) {
                // A node's arms are both its neighbouring cables and its attached bus faces.
                final Set<Direction> arms = EnumSet.noneOf(Direction.class);
                arms.addAll(connections(isCable, target));
                arms.addAll(busFaces(buses, target));
                result.add(new RenderPart.NodePart(target, arms));
                continue;
            }
            // The whole run is rebuilt from whichever member is the target, and the groups start
            // at the lowest sorted position, so the segments are the same for every member. For
            // example, a run of 7 gives lengths 3, 3 and 1, starting at indices 0, 3 and 6.
            final var run = fullRun(isCable, buses, target, axis.get());
            for (int index = 0; index < run.size(); index += MAX_STRAIGHT_GROUP) {
                result.add(new RenderPart.StraightSegment(
                    run.get(index),
                    axis.get(),
                    Math.min(MAX_STRAIGHT_GROUP, run.size() - index)
                ));
            }
        }
        return List.copyOf(result);
    }

    /**
     * Returns only still-present positions an interaction may touch.
     */
    public static Set<BlockPosition> interactionPositions(
        final Predicate<BlockPosition> isCable,
        final Collection<BlockPosition> candidates
    ) {
        // Keeps only the candidates that are cables now, in an unmodifiable set.
        return candidates.stream().filter(isCable).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Returns the changed position followed by each neighbour that has an offset.
     */
    private static List<BlockPosition> seeds(final BlockPosition changed) {
        final List<BlockPosition> result = new ArrayList<>();
        result.add(changed);
        for (final var direction : Direction.values()) {
            direction.offset(changed).ifPresent(result::add);
        }
        return result;
    }

    private static void walk(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final BlockPosition from,
        final Direction direction,
        final Axis axis,
        final Set<BlockPosition> visited
    ) {
        var current = from;
        while (true) {
            final var next = direction.offset(current).filter(isCable);
            // The walk stops at the first neighbour that is not a cable or whose own run axis
            // differs, such as a bend, a branch or a bus-attached cable, so that neighbour is left
            // out of the run.
            if (next.isEmpty() || !runAxis(isCable, buses, next.get()).equals(Optional.of(axis))) {
                return;
            }
            current = next.get();
            visited.add(current);
        }
    }

    private static List<BlockPosition> fullRun(
        final Predicate<BlockPosition> isCable,
        final BusAttachments buses,
        final BlockPosition member,
        final Axis axis
    ) {
        // Collects the run the same way expand does from a single seed, but returns it as a list
        // sorted by POSITION_ORDER so group boundaries stay fixed.
        final Set<BlockPosition> run = new HashSet<>();
        run.add(member);
        for (final var direction : Direction.values()) {
            if (direction.axis() == axis) {
                walk(isCable, buses, member, direction, axis, run);
            }
        }
        return run.stream().sorted(POSITION_ORDER).toList();
    }
}
