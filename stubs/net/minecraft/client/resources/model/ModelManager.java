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
import org.jetbrains.annotations.Nullable;

// Models are read from assets/<ns>/models/<path>.json (parents followed for textures and elements; element
// rotations are ignored). A model without elements is a full cube; a missing model is a cube with the missing texture.
public class ModelManager {
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("builtin/missing");

    private final Map<ResourceLocation, TextureAtlas> atlases = Map.of(
            TextureAtlas.LOCATION_BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS, ""),
            TextureAtlas.LOCATION_PARTICLES, new TextureAtlas(TextureAtlas.LOCATION_PARTICLES, "particle/"));
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    public TextureAtlas getAtlas(ResourceLocation location) {
        return this.atlases.get(location);
    }

    // Standalone models exist only when registered through ModelEvent.RegisterAdditional, as in the game.
    public BakedModel getModel(ModelResourceLocation location) {
        if (location.variant().equals(ModelResourceLocation.STANDALONE_VARIANT) && ModelEvent.RegisterAdditional.MODELS.contains(location)) {
            return this.load(location.id());
        }
        return this.getMissingModel();
    }

    public BakedModel getMissingModel() {
        return this.load(MISSING);
    }

    // Host-only: the model of a block state is the block's own model, block/<block name>.
    public BakedModel getBlockModel(BlockState state) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return this.load(ResourceLocation.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath()));
    }

    private BakedModel load(ResourceLocation id) {
        BakedModel model = this.models.get(id);
        if (model == null) {
            model = this.bake(id);
            this.models.put(id, model);
        }
        return model;
    }

    private BakedModel bake(ResourceLocation id) {
        Map<String, String> textures = new HashMap<>();
        JsonArray elements = null;
        for (ResourceLocation at = id; at != null; ) {
            JsonObject json = readModel(at);
            if (json == null) {
                break;
            }
            if (json.has("textures")) {
                json.getAsJsonObject("textures").entrySet().forEach(e -> textures.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            }
            if (elements == null && json.has("elements")) {
                elements = json.getAsJsonArray("elements");
            }
            at = json.has("parent") ? ResourceLocation.parse(json.get("parent").getAsString()) : null;
        }
        if (elements == null) {
            elements = fullCube(textures);
        }
        TextureAtlas atlas = this.getAtlas(TextureAtlas.LOCATION_BLOCKS);
        List<BakedQuad> quads = new ArrayList<>();
        for (JsonElement element : elements) {
            JsonObject box = element.getAsJsonObject();
            float[] from = floats(box.getAsJsonArray("from"));
            float[] to = floats(box.getAsJsonArray("to"));
            for (Map.Entry<String, JsonElement> entry : box.getAsJsonObject("faces").entrySet()) {
                Direction face = Direction.byName(entry.getKey());
                JsonObject faceJson = entry.getValue().getAsJsonObject();
                float[] uv = faceJson.has("uv") ? floats(faceJson.getAsJsonArray("uv")) : defaultUv(face, from, to);
                TextureAtlasSprite sprite = atlas.getSprite(resolve(textures, faceJson.get("texture").getAsString(), 0));
                quads.add(quad(face, from, to, uv, sprite));
            }
        }
        return (state, direction, random) -> direction == null ? quads : List.of();
    }

    @Nullable
    private static JsonObject readModel(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/models/" + id.getPath() + ".json";
        try (InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Bad model " + path, e);
        }
    }

    private static JsonArray fullCube(Map<String, String> textures) {
        JsonObject faces = new JsonObject();
        for (Direction face : Direction.values()) {
            JsonObject faceJson = new JsonObject();
            faceJson.addProperty("texture", "#" + (textures.containsKey(face.getName()) ? face.getName() : "all"));
            faces.add(face.getName(), faceJson);
        }
        JsonObject cube = new JsonObject();
        cube.add("from", JsonParser.parseString("[0, 0, 0]"));
        cube.add("to", JsonParser.parseString("[16, 16, 16]"));
        cube.add("faces", faces);
        JsonArray elements = new JsonArray();
        elements.add(cube);
        return elements;
    }

    private static ResourceLocation resolve(Map<String, String> textures, String reference, int depth) {
        if (!reference.startsWith("#")) {
            return ResourceLocation.parse(reference);
        }
        String target = textures.get(reference.substring(1));
        return target == null || depth > 16 ? MISSING : resolve(textures, target, depth + 1);
    }

    private static float[] floats(JsonArray array) {
        float[] values = new float[array.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.get(i).getAsFloat();
        }
        return values;
    }

    private static float[] defaultUv(Direction face, float[] from, float[] to) {
        return switch (face) {
            case DOWN -> new float[] {from[0], 16.0F - to[2], to[0], 16.0F - from[2]};
            case UP -> new float[] {from[0], from[2], to[0], to[2]};
            case NORTH -> new float[] {16.0F - to[0], 16.0F - to[1], 16.0F - from[0], 16.0F - from[1]};
            case SOUTH -> new float[] {from[0], 16.0F - to[1], to[0], 16.0F - from[1]};
            case WEST -> new float[] {from[2], 16.0F - to[1], to[2], 16.0F - from[1]};
            case EAST -> new float[] {16.0F - to[2], 16.0F - to[1], 16.0F - from[2], 16.0F - from[1]};
        };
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
