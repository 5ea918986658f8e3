// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level.storage.loot.parameters;

// A loot parameter key, told apart by identity.
public class LootContextParam<T> {
}
