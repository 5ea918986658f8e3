// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// A loot table read from data/<namespace>/loot_table/<path>.json: pools of plain "minecraft:item" entries,
// with constant or uniform rolls and an optional constant "minecraft:set_count".
public class LootTable {
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    public static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : LootTable.class.getClassLoader()).getResourceAsStream(path)) {
            if (in == null) {
                return EMPTY;
            }
            return new LootTable(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read loot table " + path, e);
        }
    }

    public List<ItemStack> getRandomItems(LootParams.Builder params) {
        List<ItemStack> drops = new ArrayList<>();
        if (!json.has("pools")) {
            return drops;
        }
        RandomSource random = params.getLevel().random;
        for (JsonElement poolElement : json.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            int rolls = number(pool.get("rolls"), random);
            for (int roll = 0; roll < rolls; roll++) {
                if (!pool.has("entries")) {
                    continue;
                }
                for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                    JsonObject entry = entryElement.getAsJsonObject();
                    if (!"minecraft:item".equals(entry.get("type").getAsString())) {
                        continue;
                    }
                    ResourceLocation itemId = ResourceLocation.tryParse(entry.get("name").getAsString());
                    Item item = itemId == null ? null : BuiltInRegistries.ITEM.get(itemId);
                    if (item != null) {
                        ItemStack stack = new ItemStack(item, count(entry, random));
                        if (!stack.isEmpty()) {
                            drops.add(stack);
                        }
                    }
                }
            }
        }
        return drops;
    }

    private static int count(JsonObject entry, RandomSource random) {
        int count = 1;
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject object = function.getAsJsonObject();
                if ("minecraft:set_count".equals(object.get("function").getAsString())) {
                    count = number(object.get("count"), random);
                }
            }
        }
        return count;
    }

    private static int number(JsonElement element, RandomSource random) {
        if (element == null) {
            return 1;
        }
        if (element.isJsonPrimitive()) {
            return (int) element.getAsFloat();
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("min") && object.has("max")) {
            int min = (int) object.get("min").getAsFloat();
            int max = (int) object.get("max").getAsFloat();
            return min + random.nextInt(max - min + 1);
        }
        return object.has("value") ? (int) object.get("value").getAsFloat() : 1;
    }
}
