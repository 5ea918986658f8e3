// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.item;

// Only a key type here: tab contents are collected by NeoForge's BuildCreativeModeTabContentsEvent.
public class CreativeModeTab {
}
