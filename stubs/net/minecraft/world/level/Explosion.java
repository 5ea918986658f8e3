// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;

// Host-only constructor: the blocks ServerLevel.explode found in reach.
public class Explosion {
    private final List<BlockPos> toBlow;

    public Explosion(List<BlockPos> toBlow) {
        this.toBlow = toBlow;
    }

    public List<BlockPos> getToBlow() {
        return toBlow;
    }
}
