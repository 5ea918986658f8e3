// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

// Four corners, each x, y, z (block units) then u, v (atlas units).
public record BakedQuad(float[] vertices, Direction direction) {
}
