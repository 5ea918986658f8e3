// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    // Set by the mod; the stand-in draws no particles, so nothing reads the colour.
    protected float rCol;
    protected float gCol;
    protected float bCol;
    /**
     * alpha starts at 0 here, whereas Minecraft starts every colour channel and alpha at 1.
     */
    protected float alpha;
    protected final RandomSource random = RandomSource.create();

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = (int) (4.0F / (this.random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        this.yd -= 0.04D * this.gravity;
        this.move(this.xd, this.yd, this.zd);
        this.xd *= this.friction;
        this.yd *= this.friction;
        this.zd *= this.friction;
        if (this.onGround) {
            this.xd *= 0.7D;
            this.zd *= 0.7D;
        }
    }

    // Plain collision: a particle with physics stops on any axis that would move it into a non-air block.
    public void move(double dx, double dy, double dz) {
        double wantedX = dx;
        double wantedY = dy;
        double wantedZ = dz;
        if (this.hasPhysics) {
            // Minecraft instead collides the particle's bounding box with block collision shapes,
            // so a flower stops a particle here but not there.
            if (dy != 0.0D && this.blocked(this.x, this.y + dy, this.z)) {
                dy = 0.0D;
            }
            if (dx != 0.0D && this.blocked(this.x + dx, this.y + dy, this.z)) {
                dx = 0.0D;
            }
            if (dz != 0.0D && this.blocked(this.x + dx, this.y + dy, this.z + dz)) {
                dz = 0.0D;
            }
        }
        this.x += dx;
        this.y += dy;
        this.z += dz;
        this.onGround = wantedY != dy && wantedY < 0.0D;
        if (wantedX != dx) {
            this.xd = 0.0D;
        }
        if (wantedZ != dz) {
            this.zd = 0.0D;
        }
    }

    private boolean blocked(double px, double py, double pz) {
        return !this.level.getBlockState(BlockPos.containing(px, py, pz)).isAir();
    }

    public abstract ParticleRenderType getRenderType();

    public int getLifetime() {
        return this.lifetime;
    }

    // Host-only: where the particle is, so it can be read.
    public Vec3 getPos() {
        return new Vec3(this.x, this.y, this.z);
    }

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !this.removed;
    }
}
