// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class Explosion {
    private final List<BlockPos> toBlow;

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float radius, List<BlockPos> positions) {
        this.toBlow = new ArrayList<>(positions);
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
