/*
 * Client-side particle for a slow, faintly green-tinted mote. The constructor sets a random
 * lifetime of 50 to 89 ticks, no gravity, light friction and no collision, and starts the mote
 * fully transparent. Each tick adds a small horizontal jitter and recomputes alpha from the
 * particle's age. The nested provider builds one mote per spawn request from the sprite set it was
 * given.
 */
package com.brimetra.senderchest.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Faint aether mote that drifts slowly around an idle Sender Chest, fading in
 * and out over its life.
 */
public class AetherMoteParticle extends TextureSheetParticle {
	private final float peakAlpha;

	protected AetherMoteParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
			SpriteSet sprites) {
		super(level, x, y, z);
		this.xd = dx;
		this.yd = dy;
		this.zd = dz;
		this.lifetime = 50 + this.random.nextInt(40);
		this.gravity = 0.0F;
		this.friction = 0.99F;
		this.hasPhysics = false;
		this.quadSize *= 0.45F;
		this.rCol = 0.55F;
		this.gCol = 1.0F;
		this.bCol = 0.80F;
		// Each mote gets its own peak opacity, somewhere between 0.30 and just under 0.55.
		this.peakAlpha = 0.30F + this.random.nextFloat() * 0.25F;
		this.alpha = 0.0F;
		this.pickSprite(sprites);
	}

	@Override
	public void tick() {
		super.tick();
		// super.tick ages the particle and removes it once its lifetime is reached, so a removed
		// mote gets no further drift or alpha update.
		if (this.removed) {
			return;
		}
		// Small random nudges keep the drift lazy and uneven.
		this.xd += (this.random.nextDouble() - 0.5D) * 0.0008D;
		this.zd += (this.random.nextDouble() - 0.5D) * 0.0008D;
		float life = (float) this.age / this.lifetime;
		// With life = age / lifetime, the first term rises over the first quarter of life and the
		// second falls over the last third. At life 0.1 alpha is 0.4 of the peak, at 0.5 it is the
		// full peak, and at 0.9 it is 0.3 of the peak.
		this.alpha = this.peakAlpha * Math.min(1.0F, Math.min(life * 4.0F, (1.0F - life) * 3.0F));
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
				double dx, double dy, double dz) {
			return new AetherMoteParticle(level, x, y, z, dx, dy, dz, this.sprites);
		}
	}
}
