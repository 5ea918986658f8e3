// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.core.component;

/** Key of one item data component; ItemStack keeps the values. */
public final class DataComponentType<T> {
}
