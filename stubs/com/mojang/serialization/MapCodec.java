// Stand-in for Minecraft 1.21.1 (com.mojang DataFixerUpper): plain replacement so the mod runs without the game.
package com.mojang.serialization;

import java.util.function.Supplier;

/** Blocks hand out their codec through codec(); nothing serializes blocks with it, so it is only a typed token. */
public class MapCodec<A> {
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>();
    }
}
