// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    public void pickSprite(SpriteSet sprites) {
        this.sprite = sprites.get(this.random);
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        this.sprite = sprites.get(this.age, this.lifetime);
    }

    // Host-only: the sprite picked, so it can be read.
    public TextureAtlasSprite getSprite() {
        return this.sprite;
    }
}
