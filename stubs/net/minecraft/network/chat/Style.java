// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.network.chat;

/** Text style; the mod only ever uses the default one. */
public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
