// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

// How a particle sheet is drawn; the stand-in draws no particles, so a sheet is only a name in the code.
public final class ParticleRenderType {
    public static final ParticleRenderType TERRAIN_SHEET = new ParticleRenderType();
    public static final ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType();
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType();

    private ParticleRenderType() {
    }
}
