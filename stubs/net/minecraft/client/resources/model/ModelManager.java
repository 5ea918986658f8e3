// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.resources.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;

// Models are read from assets/<ns>/models/<path>.json: their elements (face uv given, rotations ignored) with
// textures named in the model itself. A standalone model that was not registered has no quads.
public class ModelManager {
    /**
     * This missing model has no quads, unlike Minecraft's, which is a cube with the missing
     * texture.
     */
    private static final BakedModel MISSING = List::of;

    private final Map<ResourceLocation, TextureAtlas> atlases = Map.of(TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    public TextureAtlas getAtlas(ResourceLocation location) {
        return this.atlases.get(location);
    }

    // Standalone models exist only when registered through ModelEvent.RegisterAdditional, as in the game.
    public BakedModel getModel(ModelResourceLocation location) {
        return ModelEvent.RegisterAdditional.MODELS.contains(location) ? this.load(location.id()) : MISSING;
    }

    // Host-only: the model of a block state is the block's own model, block/<block name>.
    public BakedModel getBlockModel(BlockState state) {
        // The blockstates file is never read, so every state of a block gets one model; Minecraft
        // picks the model from the state's variant.
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return this.load(ResourceLocation.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath()));
    }

    private BakedModel load(ResourceLocation id) {
        return this.models.computeIfAbsent(id, this::bake);
    }

    private BakedModel bake(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json";
        JsonObject json;
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Bad model " + path, e);
        }
        JsonObject textures = json.getAsJsonObject("textures");
        TextureAtlas atlas = this.getAtlas(TextureAtlas.LOCATION_BLOCKS);
        List<BakedQuad> quads = new ArrayList<>();
        // Elements and each face's uv must be in the model itself; Minecraft takes elements from a
        // parent model and derives a missing uv from the element's bounds.
        for (JsonElement element : json.getAsJsonArray("elements")) {
            JsonObject box = element.getAsJsonObject();
            float[] from = floats(box.getAsJsonArray("from"));
            float[] to = floats(box.getAsJsonArray("to"));
            for (Map.Entry<String, JsonElement> entry : box.getAsJsonObject("faces").entrySet()) {
                JsonObject face = entry.getValue().getAsJsonObject();
                String texture = face.get("texture").getAsString();
                // One level of # reference is resolved here, whereas Minecraft follows chains such
                // as #side to #all.
                if (texture.startsWith("#")) {
                    texture = textures.get(texture.substring(1)).getAsString();
                }
                TextureAtlasSprite sprite = atlas.getSprite(ResourceLocation.parse(texture));
                quads.add(quad(Direction.byName(entry.getKey()), from, to, floats(face.getAsJsonArray("uv")), sprite));
            }
        }
        return () -> quads;
    }

    private static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsFloat();
        }
        return values;
    }

    // Corners in the game's order (viewed from outside), with uv corners (u0,v0), (u0,v1), (u1,v1), (u1,v0).
    private static BakedQuad quad(Direction face, float[] from, float[] to, float[] uv, TextureAtlasSprite sprite) {
        float x0 = from[0] / 16.0F, y0 = from[1] / 16.0F, z0 = from[2] / 16.0F;
        float x1 = to[0] / 16.0F, y1 = to[1] / 16.0F, z1 = to[2] / 16.0F;
        float[][] corners = switch (face) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        float[][] uvs = {{uv[0], uv[1]}, {uv[0], uv[3]}, {uv[2], uv[3]}, {uv[2], uv[1]}};
        float[] vertices = new float[20];
        for (int i = 0; i < 4; i++) {
            vertices[i * 5] = corners[i][0];
            vertices[i * 5 + 1] = corners[i][1];
            vertices[i * 5 + 2] = corners[i][2];
            vertices[i * 5 + 3] = sprite.getU0() + (sprite.getU1() - sprite.getU0()) * uvs[i][0] / 16.0F;
            vertices[i * 5 + 4] = sprite.getV0() + (sprite.getV1() - sprite.getV0()) * uvs[i][1] / 16.0F;
        }
        return new BakedQuad(vertices, face);
    }
}
