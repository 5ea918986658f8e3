// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class ContainerOpenersCounter {
    private static final int CHECK_TICK_DELAY = 5;
    private static final double SEARCH_RANGE = 4.5D + 4.0D;
    private int openCount;

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int oldCount, int newCount);

    protected abstract boolean isOwnContainer(Player player);

    public void incrementOpeners(Player player, Level level, BlockPos pos, BlockState state) {
        int oldCount = openCount++;
        if (oldCount == 0) {
            // Minecraft also raises a container-open game event at this point, while this stub
            // only calls onOpen and schedules the recheck.
            onOpen(level, pos, state);
            scheduleRecheck(level, pos, state);
        }
        openerCountChanged(level, pos, state, oldCount, openCount);
    }

    public void decrementOpeners(Player player, Level level, BlockPos pos, BlockState state) {
        int oldCount = openCount--;
        if (openCount == 0) {
            // Minecraft also raises a container-close game event here, which this stub leaves out.
            onClose(level, pos, state);
        }
        openerCountChanged(level, pos, state, oldCount, openCount);
    }

    // Counts the players near the container whose open menu is this container's.
    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        AABB area = new AABB(pos.getX() - SEARCH_RANGE, pos.getY() - SEARCH_RANGE, pos.getZ() - SEARCH_RANGE,
                pos.getX() + 1 + SEARCH_RANGE, pos.getY() + 1 + SEARCH_RANGE, pos.getZ() + 1 + SEARCH_RANGE);
        int newCount = 0;
        for (Entity entity : level.getEntities((Entity) null, area)) {
            if (entity instanceof Player player && isOwnContainer(player)) {
                newCount++;
            }
        }
        int oldCount = openCount;
        if (oldCount != newCount) {
            if (newCount != 0 && oldCount == 0) {
                onOpen(level, pos, state);
            } else if (newCount == 0) {
                onClose(level, pos, state);
            }
            openCount = newCount;
        }
        openerCountChanged(level, pos, state, oldCount, newCount);
        if (newCount > 0) {
            scheduleRecheck(level, pos, state);
        }
    }

    public int getOpenerCount() {
        return openCount;
    }

    private static void scheduleRecheck(Level level, BlockPos pos, BlockState state) {
        level.scheduleTick(pos, state.getBlock(), CHECK_TICK_DELAY);
    }
}
