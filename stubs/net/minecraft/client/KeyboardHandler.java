// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client;

public class KeyboardHandler {
    // Host-only: whether a shift key is held (Screen.hasShiftDown reads it).
    public boolean shiftDown;
    private String clipboard = "";

    public void setClipboard(String text) {
        this.clipboard = text;
    }

    public String getClipboard() {
        return this.clipboard;
    }
}
