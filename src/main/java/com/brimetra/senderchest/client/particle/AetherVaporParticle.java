/*
 * Client-side vapor puff that rises and swells as it fades. Negative gravity pushes it upward
 * while a friction of 0.90 bleeds off speed each tick. Each tick grows its size from the saved
 * start size, fades it linearly and picks the sprite frame for its age. The provider hands each
 * puff the shared sprite set, which the puff keeps so the frame can change every tick.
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
 * Vapor puffing up from the lid corners while a Sender Chest charges: it rises
 * fast, slows, swells and fades, stepping through its sprites by age.
 */
public class AetherVaporParticle extends TextureSheetParticle {
	private final SpriteSet sprites;
	private final float startSize;

	protected AetherVaporParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
			SpriteSet sprites) {
		super(level, x, y, z);
		this.sprites = sprites;
		this.xd = dx;
		this.yd = dy;
		this.zd = dz;
		this.lifetime = 14 + this.random.nextInt(8);
		// A negative gravity value makes the particle accelerate upward rather than fall.
		this.gravity = -0.02F;
		this.friction = 0.90F;
		this.hasPhysics = false;
		// The base size is kept so that the growth in tick scales from a fixed value instead of
		// compounding on the previous tick's size.
		this.startSize = this.quadSize * 0.6F;
		this.quadSize = this.startSize;
		this.rCol = 0.45F + this.random.nextFloat() * 0.15F;
		this.gCol = 1.0F;
		this.bCol = 0.75F + this.random.nextFloat() * 0.2F;
		this.alpha = 0.75F;
		this.setSpriteFromAge(sprites);
	}

	@Override
	public void tick() {
		super.tick();
		if (this.removed) {
			return;
		}
		float life = (float) this.age / this.lifetime;
		// Size grows linearly to 2.5 times the start size at the end of life. Halfway through it
		// is 1.75 times the start size, while alpha at that point is 0.375.
		this.quadSize = this.startSize * (1.0F + life * 1.5F);
		this.alpha = 0.75F * (1.0F - life);
		this.setSpriteFromAge(this.sprites);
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
			return new AetherVaporParticle(level, x, y, z, dx, dy, dz, this.sprites);
		}
	}
}
