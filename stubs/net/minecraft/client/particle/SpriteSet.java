// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

// The sprites a particle definition names, in order.
public record SpriteSet(List<TextureAtlasSprite> sprites) {
    public TextureAtlasSprite get(int age, int lifetime) {
        return this.sprites.get(age * (this.sprites.size() - 1) / Math.max(1, lifetime));
    }

    public TextureAtlasSprite get(RandomSource random) {
        return this.sprites.get(random.nextInt(this.sprites.size()));
    }
}
