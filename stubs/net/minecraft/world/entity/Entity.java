// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

// Entities here have no EntityType: each subclass passes its box size and eye height.
public abstract class Entity {
    private static final double COLLISION_EPSILON = 1.0E-7;

    private Level level;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float xRot;
    private float yRot;
    public int tickCount;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    protected Entity(Level level, float width, float height, float eyeHeight) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public Level level() {
        return this.level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void tick() {
        this.tickCount++;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public AABB getBoundingBox() {
        double half = this.width / 2.0D;
        return new AABB(this.x - half, this.y, this.z - half, this.x + half, this.y + this.height, this.z + half);
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public PushReaction getPistonPushReaction() {
        return PushReaction.NORMAL;
    }

    // NeoForge: data kept with the entity that mods may use freely.
    public CompoundTag getPersistentData() {
        return this.persistentData;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    /**
     * Only a flag is set and the level is not told, unlike the game, which takes the entity out of
     * its level.
     */
    public void discard() {
        this.removed = true;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Direction getDirection() {
        return switch ((int) Math.floor(this.yRot / 90.0D + 0.5D) & 3) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public Vec3 getEyePosition() {
        return new Vec3(this.x, this.y + this.eyeHeight, this.z);
    }

    /**
     * partialTicks is ignored and the current rotation is used, while the game interpolates
     * between the previous and current rotation.
     */
    public Vec3 getViewVector(float partialTicks) {
        double pitch = Math.toRadians(this.xRot);
        double yaw = Math.toRadians(-this.yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    // Moves by delta, stopped by the level's block collision shapes (Y first, then X, then Z).
    public void move(MoverType type, Vec3 delta) {
        // MoverType is ignored and there is no step-up, and no onGround or collision flags are
        // set, unlike the game, which climbs steps and updates those flags.
        AABB box = this.getBoundingBox();
        AABB swept = new AABB(
                Math.min(box.minX, box.minX + delta.x), Math.min(box.minY, box.minY + delta.y), Math.min(box.minZ, box.minZ + delta.z),
                Math.max(box.maxX, box.maxX + delta.x), Math.max(box.maxY, box.maxY + delta.y), Math.max(box.maxZ, box.maxZ + delta.z));
        List<AABB> obstacles = new ArrayList<>();
        for (VoxelShape shape : this.level.getBlockCollisions(this, swept)) {
            obstacles.addAll(shape.toAabbs());
        }
        double dy = collide(1, box, obstacles, delta.y);
        box = offset(box, 0.0D, dy, 0.0D);
        double dx = collide(0, box, obstacles, delta.x);
        box = offset(box, dx, 0.0D, 0.0D);
        double dz = collide(2, box, obstacles, delta.z);
        this.setPos(this.x + dx, this.y + dy, this.z + dz);
    }

    private static double collide(int axis, AABB box, List<AABB> obstacles, double distance) {
        for (AABB other : obstacles) {
            if (Math.abs(distance) < COLLISION_EPSILON) {
                return 0.0D;
            }
            if (!overlaps(axis == 0 ? 1 : 0, box, other) || !overlaps(axis == 2 ? 1 : 2, box, other)) {
                continue;
            }
            double boxMin = min(axis, box);
            double boxMax = max(axis, box);
            if (distance > 0.0D && boxMax <= min(axis, other) + COLLISION_EPSILON) {
                distance = Math.min(distance, min(axis, other) - boxMax);
            } else if (distance < 0.0D && boxMin >= max(axis, other) - COLLISION_EPSILON) {
                distance = Math.max(distance, max(axis, other) - boxMin);
            }
        }
        return distance;
    }

    private static boolean overlaps(int axis, AABB a, AABB b) {
        return max(axis, a) - COLLISION_EPSILON > min(axis, b) && min(axis, a) + COLLISION_EPSILON < max(axis, b);
    }

    private static double min(int axis, AABB box) {
        return axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
    }

    private static double max(int axis, AABB box) {
        return axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
    }

    private static AABB offset(AABB box, double dx, double dy, double dz) {
        return new AABB(box.minX + dx, box.minY + dy, box.minZ + dz, box.maxX + dx, box.maxY + dy, box.maxZ + dz);
    }

    // Ray-casts from the eyes along the look direction to the first block outline (fluids are not modelled).
    public HitResult pick(double hitDistance, float partialTicks, boolean hitFluids) {
        Vec3 from = this.getEyePosition();
        Vec3 view = this.getViewVector(partialTicks);
        Vec3 to = new Vec3(from.x + view.x * hitDistance, from.y + view.y * hitDistance, from.z + view.z * hitDistance);
        double[] start = {from.x, from.y, from.z};
        double[] dir = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = dir[axis] > 0 ? 1 : dir[axis] < 0 ? -1 : 0;
            double next = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            tDelta[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : 1.0D / Math.abs(dir[axis]);
            tMax[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : next * tDelta[axis];
        }
        while (true) {
            BlockHitResult hit = this.clipBlock(new BlockPos(cell[0], cell[1], cell[2]), from, to);
            if (hit != null) {
                return hit;
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            if (tMax[axis] > 1.0D) {
                break;
            }
            cell[axis] += step[axis];
            tMax[axis] += tDelta[axis];
        }
        return BlockHitResult.miss(to, nearest(view), new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    @Nullable
    private BlockHitResult clipBlock(BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = this.level.getBlockState(pos);
        return state.isAir() ? null : state.getShape(this.level, pos).clip(from, to, pos);
    }

    private static Direction nearest(Vec3 view) {
        double ax = Math.abs(view.x);
        double ay = Math.abs(view.y);
        double az = Math.abs(view.z);
        if (ax >= ay && ax >= az) {
            return view.x > 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return view.y > 0 ? Direction.UP : Direction.DOWN;
        }
        return view.z > 0 ? Direction.SOUTH : Direction.NORTH;
    }
}
