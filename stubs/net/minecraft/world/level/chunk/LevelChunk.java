// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level.chunk;

// Every chunk of a stand-in level is always loaded, so a chunk holds nothing of its own.
public class LevelChunk {
}
