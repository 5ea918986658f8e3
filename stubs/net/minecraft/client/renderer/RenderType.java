// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

// A render type is its name and texture; one instance per pair so buffers group by it.
public class RenderType {
    private static final Map<String, RenderType> TYPES = new HashMap<>();
    private static final RenderType SOLID = of("solid", TextureAtlas.LOCATION_BLOCKS);

    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "[" + texture + "]", key -> new RenderType(name, texture));
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return of(translucent ? "beacon_beam_translucent" : "beacon_beam", texture);
    }

    @Override
    public String toString() {
        return this.name + "[" + this.texture + "]";
    }
}
