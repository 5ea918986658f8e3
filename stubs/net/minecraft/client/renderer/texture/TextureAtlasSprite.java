// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;
    private final int atlasSize;
    private final int x;

    // Placed at (x, 0) of a square atlas.
    TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasSize, int x) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        this.atlasSize = atlasSize;
        this.x = x;
    }

    public ResourceLocation atlasLocation() {
        return this.atlasLocation;
    }

    public SpriteContents contents() {
        return this.contents;
    }

    public float getU0() {
        return (float) this.x / this.atlasSize;
    }

    public float getU1() {
        return (float) (this.x + this.contents.width()) / this.atlasSize;
    }

    /**
     * Always 0 here, as sprites sit only in the top row; the game's can lie in any row.
     */
    public float getV0() {
        return 0.0F;
    }

    public float getV1() {
        return (float) this.contents.height() / this.atlasSize;
    }
}
