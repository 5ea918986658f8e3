// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.world.level.block.state.BlockState;

// A chip of a block (ParticleTypes.BLOCK): falls under gravity.
public class TerrainParticle extends TextureSheetParticle {
    private final BlockState blockState;

    public TerrainParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, BlockState state) {
        super(level, x, y, z);
        this.blockState = state;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = 1.0F;
    }

    // Host-only: the block the chip came from, so it can be read.
    public BlockState getBlockState() {
        return this.blockState;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.TERRAIN_SHEET;
    }

    public static class Provider implements ParticleProvider<BlockParticleOption> {
        @Override
        public Particle createParticle(BlockParticleOption type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new TerrainParticle(level, x, y, z, xd, yd, zd, type.getState());
        }
    }
}
