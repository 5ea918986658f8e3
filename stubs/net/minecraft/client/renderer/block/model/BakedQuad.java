// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

// Four corners, each x, y, z (block units) then u, v (atlas units).
public class BakedQuad {
    private final float[] vertices;
    private final Direction direction;

    public BakedQuad(float[] vertices, Direction direction) {
        this.vertices = vertices;
        this.direction = direction;
    }

    public float[] getVertices() {
        return this.vertices;
    }

    public Direction getDirection() {
        return this.direction;
    }
}
