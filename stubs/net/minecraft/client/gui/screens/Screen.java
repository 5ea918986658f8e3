// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

// Keys and characters reach a focused field through the mod's own screens; here only Escape closes.
public abstract class Screen {
    private static final int KEY_ESCAPE = 256;

    protected final Component title;
    @Nullable
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<EditBox> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.renderables.clear();
        this.init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        for (EditBox widget : this.renderables) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    // In a level the screen dims the world behind it.
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xC0101010);
    }

    protected <T extends EditBox> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        return widget;
    }

    // A clicked widget takes the focus.
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (EditBox widget : this.renderables) {
            // Only the clicked box gains focus, and any box focused earlier keeps its focus. In
            // the game, focusing a new child unfocuses the old one.
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                widget.setFocused(true);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes the screen here, without the game's shouldCloseOnEsc check or Tab
        // focus moves.
        if (keyCode == KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    public void removed() {
    }

    public static boolean hasShiftDown() {
        return Minecraft.getInstance().keyboardHandler.shiftDown;
    }
}
