// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;

// Host-only shape: the stand-in's models have no culled faces and no state or random variants.
public interface BakedModel {
    List<BakedQuad> getQuads();
}
