// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A shape kept as the union of its boxes (block-local coordinates, 0..1 for a full block). */
public final class VoxelShape {
    private static final double EPSILON = 1.0E-7D;
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        // Unlike the game, which builds a fresh mutable list on each call, this list is
        // unmodifiable, so adding to it throws.
        return boxes;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(box -> box.move(dx, dy, dz)).toList());
    }

    /** Ray test in world coordinates against this shape placed at pos. */
    @Nullable
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < EPSILON) {
            return null;
        }
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            // The game tests and reports a point a thousandth of the ray past from, not from
            // itself.
            if (box.contains(from)) {
                return new BlockHitResult(from, facing(delta).getOpposite(), pos, true);
            }
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < bestDistance) {
                bestDistance = hit.get().distanceToSqr(from);
                best = new BlockHitResult(hit.get(), face(box, hit.get(), delta), pos, false);
            }
        }
        return best;
    }

    private static Direction face(AABB box, Vec3 point, Vec3 delta) {
        if (delta.x > 0 && Math.abs(point.x - box.minX) < EPSILON) return Direction.WEST;
        if (delta.x < 0 && Math.abs(point.x - box.maxX) < EPSILON) return Direction.EAST;
        if (delta.y > 0 && Math.abs(point.y - box.minY) < EPSILON) return Direction.DOWN;
        if (delta.y < 0 && Math.abs(point.y - box.maxY) < EPSILON) return Direction.UP;
        if (delta.z > 0 && Math.abs(point.z - box.minZ) < EPSILON) return Direction.NORTH;
        if (delta.z < 0 && Math.abs(point.z - box.maxZ) < EPSILON) return Direction.SOUTH;
        return facing(delta).getOpposite();
    }

    private static Direction facing(Vec3 delta) {
        double ax = Math.abs(delta.x), ay = Math.abs(delta.y), az = Math.abs(delta.z);
        if (ax >= ay && ax >= az) return delta.x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return delta.y > 0 ? Direction.UP : Direction.DOWN;
        return delta.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
