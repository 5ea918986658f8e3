// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

// Sprites are read from the mod's PNG textures on first use and shelf-packed into a fixed-size atlas.
public class TextureAtlas {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");
    private static final int SIZE = 4096;

    private final ResourceLocation location;
    private final String directory;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    @Nullable
    private TextureAtlasSprite missing;
    private int nextX;
    private int nextY;
    private int rowHeight;

    // directory: where sprite names point under textures/ ("" for blocks: block/x -> textures/block/x.png, "particle/" for particles).
    public TextureAtlas(ResourceLocation location, String directory) {
        this.location = location;
        this.directory = directory;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        TextureAtlasSprite sprite = this.sprites.get(name);
        if (sprite == null) {
            SpriteContents contents = this.load(name);
            if (contents != null) {
                sprite = this.place(contents);
            } else {
                if (this.missing == null) {
                    this.missing = this.place(new SpriteContents(MISSING, 16, 16));
                }
                sprite = this.missing;
            }
            this.sprites.put(name, sprite);
        }
        return sprite;
    }

    @Nullable
    private SpriteContents load(ResourceLocation name) {
        String path = "assets/" + name.getNamespace() + "/textures/" + this.directory + name.getPath() + ".png";
        try (InputStream in = TextureAtlas.class.getClassLoader().getResourceAsStream(path)) {
            BufferedImage image = in == null ? null : ImageIO.read(in);
            if (image != null) {
                return new SpriteContents(name, image.getWidth(), image.getHeight());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable texture " + path, e);
        }
        return null;
    }

    private TextureAtlasSprite place(SpriteContents contents) {
        if (this.nextX + contents.width() > SIZE) {
            this.nextX = 0;
            this.nextY += this.rowHeight;
            this.rowHeight = 0;
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(this.location, contents, SIZE, SIZE, this.nextX, this.nextY);
        this.nextX += contents.width();
        this.rowHeight = Math.max(this.rowHeight, contents.height());
        return sprite;
    }
}
