// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.util;

import java.util.Objects;

import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

/** Where a ray hit, and the entity or block it hit. */
public final class RayTraceResult {
    private final Vector hitPosition;
    private final BlockFace hitBlockFace;
    private final Entity hitEntity;

    public RayTraceResult(Vector hitPosition, BlockFace hitBlockFace) { this(hitPosition, hitBlockFace, null); }

    public RayTraceResult(Vector hitPosition, Entity hitEntity, BlockFace hitBlockFace) {
        this(hitPosition, hitBlockFace, hitEntity);
    }

    private RayTraceResult(Vector hitPosition, BlockFace hitBlockFace, Entity hitEntity) {
        this.hitPosition = Objects.requireNonNull(hitPosition, "hitPosition").clone();
        this.hitBlockFace = hitBlockFace;
        this.hitEntity = hitEntity;
    }

    public Vector getHitPosition() { return hitPosition.clone(); }
    public BlockFace getHitBlockFace() { return hitBlockFace; }
    public Entity getHitEntity() { return hitEntity; }

    @Override
    public String toString() {
        return "RayTraceResult[hitPosition=" + hitPosition + ", hitEntity=" + hitEntity + ", hitBlockFace=" + hitBlockFace + "]";
    }
}
