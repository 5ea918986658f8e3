// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.server;

import java.util.Objects;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

// Registers the vanilla blocks and items (their classes register them when they load) before a world is read.
public class Bootstrap {
    private static volatile boolean isBootstrapped;

    public static void bootStrap() {
        if (!isBootstrapped) {
            isBootstrapped = true;
            Objects.requireNonNull(Blocks.AIR);
            Objects.requireNonNull(Items.AIR);
        }
    }
}
