/*
 * Checks how NetworkIndex groups cables into networks and how CableRenderPlanner and
 * CableRevealPolicy draw them. A network's id is the position of its smallest cable, so merges and
 * splits re-label cables. Every real change bumps revision by one, and lastUpdateTouched reports
 * how many cables the last update handled. Buses join the network of the cable their face points
 * at. The planner cuts straight runs into pieces of at most three and draws corners, bus joints
 * and lone cables as nodes with arms.
 */
package tr.pelrodor.vanillaCables.application.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import tr.pelrodor.vanillaCables.application.cable.CableRenderPlanner;
import tr.pelrodor.vanillaCables.application.cable.CableRevealPolicy;
import tr.pelrodor.vanillaCables.application.cable.RenderPart.NodePart;
import tr.pelrodor.vanillaCables.application.cable.RenderPart.StraightSegment;
import tr.pelrodor.vanillaCables.domain.AttachmentFace;
import tr.pelrodor.vanillaCables.domain.Axis;
import tr.pelrodor.vanillaCables.domain.BlockPosition;
import tr.pelrodor.vanillaCables.domain.ComponentId;
import tr.pelrodor.vanillaCables.domain.Direction;
import tr.pelrodor.vanillaCables.domain.NetworkId;

class NetworkRulesTest {
    /**
     * One random world shared by every position, so all cables can connect and ids compare only by
     * x and z.
     */
    private static final UUID WORLD = UUID.randomUUID();

    private static BlockPosition at(int x, int z) {
        // Every position sits at y 64, so neighbours differ only in x or z.
        return new BlockPosition(WORLD, x, 64, z);
    }

    private static NetworkId id(int x) {
        // A network id wraps a block position; here it is the cable at (x, 0).
        return new NetworkId(at(x, 0));
    }

    @Test
    void mergingKeepsTheSmallestCableAsIdWhateverTheOrder() {
        NetworkIndex index = new NetworkIndex();
        // The first three form the run 3..5 and the last two the run 0..1, with a gap at 2.
        for (int x : new int[]{5, 4, 3, 0, 1}) {
            index.addCable(at(x, 0));
        }
        // The id is id(3), the run's smallest cable, even though 5 was added first.
        assertEquals(Optional.of(id(3)), index.networkOf(at(5, 0)));
        assertEquals(Optional.of(id(0)), index.networkOf(at(1, 0)));
        long revision = index.revision();
        index.addCable(at(2, 0));
        // 4 fits the added cable plus the three cables that move from id(3) to id(0).
        assertEquals(4, index.lastUpdateTouched());
        assertEquals(revision + 1, index.revision());
        assertEquals(Set.of(at(0, 0), at(1, 0), at(2, 0), at(3, 0), at(4, 0), at(5, 0)), index.cablesInNetwork(id(0)));
        // The merged-away id names no network any more and yields an empty set rather than
        // failing.
        assertEquals(Set.of(), index.cablesInNetwork(id(3)));
        // Adding a cable that already exists is a no-op: nothing is touched and the revision
        // stays.
        index.addCable(at(2, 0));
        assertEquals(0, index.lastUpdateTouched());
        assertEquals(revision + 1, index.revision());
    }

    @Test
    void splittingGivesEachPartItsSmallestCableAsId() {
        NetworkIndex index = new NetworkIndex();
        IntStream.rangeClosed(0, 5).forEach(x -> index.addCable(at(x, 0)));
        index.removeCable(at(2, 0));
        // Written as 1 + 2 + 3: the removed cable plus both remaining parts, of 2 and 3 cables.
        assertEquals(1 + 2 + 3, index.lastUpdateTouched());
        assertEquals(Optional.of(id(0)), index.networkOf(at(1, 0)));
        assertEquals(Optional.of(id(3)), index.networkOf(at(5, 0)));
        assertEquals(Set.of(at(3, 0), at(4, 0), at(5, 0)), index.cablesInNetwork(id(3)));
        index.removeCable(at(0, 0));
        // Removing the id cable hands the id to the next smallest cable, (1, 0).
        assertEquals(Optional.of(id(1)), index.networkOf(at(1, 0)));
        index.removeCable(at(1, 0));
        assertEquals(Optional.empty(), index.networkOf(at(1, 0)));
        assertEquals(Set.of(), index.cablesInNetwork(id(1)));
        long revision = index.revision();
        // Removing a cable that is already gone touches nothing and leaves the revision unchanged.
        index.removeCable(at(1, 0));
        assertEquals(0, index.lastUpdateTouched());
        assertEquals(revision, index.revision());
    }

    @Test
    void busNetworksFollowTheirOutwardCable() {
        NetworkIndex index = new NetworkIndex();
        index.addCable(at(0, 0));
        // A bus at (0, 1) facing NORTH and one at (1, 0) facing WEST both point at the cable (0,
        // 0), while the loose bus points at empty space.
        BusEndpoint second = new BusEndpoint(new ComponentId(new UUID(0, 2)), at(0, 1), AttachmentFace.NORTH);
        BusEndpoint first = new BusEndpoint(new ComponentId(new UUID(0, 1)), at(1, 0), AttachmentFace.WEST);
        BusEndpoint loose = new BusEndpoint(ComponentId.random(), at(9, 9), AttachmentFace.UP);
        index.addBus(second);
        index.addBus(first);
        index.addBus(loose);
        long revision = index.revision();
        // Re-adding an identical bus does not bump the revision.
        index.addBus(first);
        assertEquals(revision, index.revision());
        // Buses are listed by component id, so first (UUID 0,1) comes before second even though
        // second was added first.
        assertEquals(List.of(first, second), index.busesInNetwork(id(0)));
        assertEquals(Optional.empty(), index.networkOfBus(loose.id()));
        index.addCable(at(-1, 0));
        // The new cable (-1, 0) joins the network and becomes its smallest cable, and the bus
        // follows the new id.
        assertEquals(Optional.of(id(-1)), index.networkOfBus(first.id()));
        index.removeCable(at(0, 0));
        assertEquals(Optional.empty(), index.networkOfBus(second.id()));
        index.removeBus(first.id());
        // Three real changes since the snapshot: addCable, removeCable and removeBus.
        assertEquals(revision + 3, index.revision());
    }

    @Test
    void straightRunsSplitIntoGroupsOfThreeFromTheLowestCable() {
        Set<BlockPosition> cables = new HashSet<>();
        IntStream.range(0, 7).forEach(x -> cables.add(at(x, 0)));
        // Seven cables in a row give pieces of 3, 3 and 1 counted from x 0, and asking for one
        // changed cable returns every piece of its run.
        assertEquals(List.of(new StraightSegment(at(0, 0), Axis.X, 3), new StraightSegment(at(3, 0), Axis.X, 3),
                new StraightSegment(at(6, 0), Axis.X, 1)), CableRenderPlanner.plan(cables::contains, Set.of(at(4, 0))));
        cables.remove(at(3, 0));
        // Removing (3, 0) affects the whole former run 0..6, including the removed position
        // itself.
        assertEquals(Set.of(at(0, 0), at(1, 0), at(2, 0), at(3, 0), at(4, 0), at(5, 0), at(6, 0)),
                CableRenderPlanner.affected(cables::contains, at(3, 0)));
        // The gone cable (3, 0) yields nothing, and only the piece 0..2 holding (1, 0) is planned.
        assertEquals(List.of(new StraightSegment(at(0, 0), Axis.X, 3)),
                CableRenderPlanner.plan(cables::contains, Set.of(at(1, 0), at(3, 0))));
    }

    @Test
    void cornersLoneCablesAndBusesRenderAsNodesWithArms() {
        Set<BlockPosition> cables = Set.of(at(0, 0), at(1, 0), at(2, 0), at(0, 1), at(5, 5));
        // The only bus joint is on cable (1, 0), pointing UP.
        CableRenderPlanner.BusAttachments bus = (cable, toward) -> cable.equals(at(1, 0)) && toward == Direction.UP;
        // Parts come sorted by x then z. (0, 0) is a corner with EAST and SOUTH arms, (1, 0)
        // becomes a node because of its bus arm, and the lone (5, 5) is a node without arms.
        assertEquals(List.of(new NodePart(at(0, 0), Set.of(Direction.EAST, Direction.SOUTH)),
                        new StraightSegment(at(0, 1), Axis.Z, 1),
                        new NodePart(at(1, 0), Set.of(Direction.EAST, Direction.WEST, Direction.UP)),
                        new StraightSegment(at(2, 0), Axis.X, 1),
                        new NodePart(at(5, 5), Set.of())),
                CableRenderPlanner.plan(cables::contains, bus, cables));
        // Without buses, (1, 0) and (2, 0) form a straight run of 2, and the corner (0, 0) is not
        // part of it.
        assertEquals(List.of(new StraightSegment(at(1, 0), Axis.X, 2)),
                CableRenderPlanner.plan(cables::contains, Set.of(at(2, 0))));
    }

    @Test
    void aNetworkIsRevealedOnlyWhenOneCableSharesABlock() {
        // An empty network is never revealed; the second case shares no block, and the third
        // reveals because exactly one cable, (1, 0), shares one.
        assertFalse(CableRevealPolicy.shouldReveal(Set.of(), position -> true));
        assertFalse(CableRevealPolicy.shouldReveal(Set.of(at(0, 0), at(1, 0)), position -> false));
        assertTrue(CableRevealPolicy.shouldReveal(Set.of(at(0, 0), at(1, 0)), at(1, 0)::equals));
    }
}
