// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile username) {
        return new FakePlayer(level, username);
    }
}
