// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
