// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

// A capability is only a key: providers are found by this instance.
public final class BlockCapability<T, C> {
    private BlockCapability() {
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return new BlockCapability<>();
    }
}
