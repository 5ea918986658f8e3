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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// A loot table read from data/<namespace>/loot_table/<path>.json: pools of constant rolls of plain "minecraft:item" entries.
public class LootTable {
    private final JsonObject json;

    private LootTable(JsonObject json) {
        this.json = json;
    }

    // A missing file is a table without pools.
    public static LootTable load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            return new LootTable(in == null ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read loot table " + path, e);
        }
    }

    public List<ItemStack> getRandomItems() {
        List<ItemStack> drops = new ArrayList<>();
        if (!json.has("pools")) {
            return drops;
        }
        for (JsonElement poolElement : json.getAsJsonArray("pools")) {
            JsonObject pool = poolElement.getAsJsonObject();
            for (int roll = 0; roll < pool.get("rolls").getAsInt(); roll++) {
                // Each item entry gives one stack on every roll, with weights, conditions and
                // functions ignored, where the game draws a single weighted entry per roll.
                for (JsonElement entryElement : pool.getAsJsonArray("entries")) {
                    JsonObject entry = entryElement.getAsJsonObject();
                    if ("minecraft:item".equals(entry.get("type").getAsString())) {
                        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(entry.get("name").getAsString()));
                        if (item != null) {
                            drops.add(new ItemStack(item));
                        }
                    }
                }
            }
        }
        return drops;
    }
}
