// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.flag;

// Feature flags are not modelled: menu types only take the set.
public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
