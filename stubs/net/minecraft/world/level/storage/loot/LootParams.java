// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private LootParams() {
    }

    public static class Builder {
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        /**
         * The level is discarded, unlike the game's builder, which keeps it.
         */
        public Builder(ServerLevel level) {
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> parameter, @Nullable T value) {
            if (value != null) {
                params.put(parameter, value);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public <T> T getOptionalParameter(LootContextParam<T> parameter) {
            return (T) params.get(parameter);
        }
    }
}
