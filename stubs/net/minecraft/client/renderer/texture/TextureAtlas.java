// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

// Sprites are read from the mod's PNG textures on first use and placed side by side in a fixed-size atlas.
public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int SIZE = 4096;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private int nextX;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return this.sprites.computeIfAbsent(name, this::load);
    }

    // A sprite name points under textures/: block/x -> textures/block/x.png.
    private TextureAtlasSprite load(ResourceLocation name) {
        String path = "assets/" + name.getNamespace() + "/textures/" + name.getPath() + ".png";
        BufferedImage image;
        try {
            image = ImageIO.read(TextureAtlas.class.getClassLoader().getResource(path));
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(this.location, new SpriteContents(name, image.getWidth(), image.getHeight()), SIZE, this.nextX);
        this.nextX += image.getWidth();
        return sprite;
    }
}
