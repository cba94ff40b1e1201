// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.util;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

/** Where a ray hit, and the entity or block it hit. */
public final class RayTraceResult {
    private final Vector hitPosition;
    private final Block hitBlock;
    private final BlockFace hitBlockFace;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition) { this(hitPosition, null, null, null); }

    public RayTraceResult(Vector hitPosition, BlockFace hitBlockFace) { this(hitPosition, null, hitBlockFace, null); }

    public RayTraceResult(Vector hitPosition, Entity hitEntity, BlockFace hitBlockFace) {
        this(hitPosition, null, hitBlockFace, hitEntity);
    }

    public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace) {
        this(hitPosition, hitBlock, hitBlockFace, null);
    }

    private RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace, Entity hitEntity) {
        this.hitPosition = Objects.requireNonNull(hitPosition, "hitPosition").clone();
        this.hitBlock = hitBlock;
        this.hitBlockFace = hitBlockFace;
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() { return hitPosition.clone(); }
    public Block getHitBlock() { return hitBlock; }
    public BlockFace getHitBlockFace() { return hitBlockFace; }
    public Entity getHitEntity() { return hitEntity; }

    @Override
    public String toString() {
        return "RayTraceResult[hitPosition=" + hitPosition + ", hitEntity=" + hitEntity + ", hitBlockFace=" + hitBlockFace + "]";
    }
}
