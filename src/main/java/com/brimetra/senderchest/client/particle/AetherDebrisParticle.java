/*
 * Client-side debris particle: a half-size, green-tinted chip from a sprite set. It flies off with
 * the spawn velocity, falls, and collides with blocks until its short lifetime ends. Provider
 * keeps the sprite set and builds one particle per spawn call, passing position and velocity
 * through unchanged.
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
 * Glowing aether chip knocked off a Sender Chest when it is hit or broken:
 * thrown outward, it falls under gravity and settles on the ground.
 */
public class AetherDebrisParticle extends TextureSheetParticle {
	protected AetherDebrisParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz,
			SpriteSet sprites) {
		super(level, x, y, z);
		this.xd = dx;
		this.yd = dy;
		this.zd = dz;
		// nextInt(20) yields 0 to 19, so a chip lives 20 to 39 ticks.
		this.lifetime = 20 + this.random.nextInt(20);
		this.gravity = 1.0F;
		// Each tick the base particle pulls the chip down by gravity and then multiplies its
		// velocity by friction, so it keeps 98 percent of its speed per tick. With hasPhysics set,
		// it stops against blocks instead of passing through them.
		this.friction = 0.98F;
		this.hasPhysics = true;
		this.quadSize *= 0.5F;
		this.rCol = 0.35F;
		this.gCol = 0.95F + this.random.nextFloat() * 0.05F;
		this.bCol = 0.55F;
		this.pickSprite(sprites);
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}

	public static class Provider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet sprites;

		public Provider(SpriteSet sprites) {
			this.sprites = sprites;
		}

		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
				double dx, double dy, double dz) {
			return new AetherDebrisParticle(level, x, y, z, dx, dy, dz, this.sprites);
		}
	}
}
