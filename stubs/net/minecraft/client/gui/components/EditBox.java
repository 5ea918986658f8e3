// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

// A one-line text field: typed characters go in at the cursor; backspace, end and a click move or delete.
// The mod passes keys and characters only while the field is focused, and never makes a selection.
public class EditBox {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_END = 269;

    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    public boolean active = true;
    private boolean focused;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    @Nullable
    private Component hint;

    /**
     * The message argument is ignored, whereas the game keeps it as the widget's message.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursorPos = this.value.length();
    }

    public String getValue() {
        return this.value;
    }

    public void setMaxLength(int maxLength) {
        // Lowering the limit leaves a longer current value untouched, whereas the game cuts the
        // value down to the new length.
        this.maxLength = maxLength;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    // The highlight always sits at the cursor: nothing here makes a selection.
    public void setHighlightPos(int pos) {
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return this.focused;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_BACKSPACE && this.cursorPos > 0) {
            this.value = this.value.substring(0, this.cursorPos - 1) + this.value.substring(this.cursorPos);
            this.cursorPos--;
        } else if (keyCode == KEY_END) {
            this.cursorPos = this.value.length();
        }
        return keyCode == KEY_BACKSPACE || keyCode == KEY_END;
    }

    public boolean charTyped(char codePoint, int modifiers) {
        // Any char is inserted, control characters included, and true is returned even when the
        // box is full or unfocused. The game filters out disallowed characters and returns false
        // when the field cannot take input.
        if (this.value.length() < this.maxLength) {
            this.value = this.value.substring(0, this.cursorPos) + codePoint + this.value.substring(this.cursorPos);
            this.cursorPos++;
        }
        return true;
    }

    // A left click inside the field puts the cursor under the mouse.
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!this.active || button != 0 || mouseX < this.x || mouseY < this.y || mouseX >= this.x + this.width || mouseY >= this.y + this.height) {
            return false;
        }
        this.setCursorPosition(((int) mouseX - this.x - 4) / Font.GLYPH_WIDTH);
        return true;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, this.focused ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(this.x + 1, this.y + 1, this.x + this.width - 1, this.y + this.height - 1, 0xFF000000);
        int textX = this.x + 4;
        int textY = this.y + (this.height - 8) / 2;
        if (this.value.isEmpty() && !this.focused && this.hint != null) {
            graphics.drawString(this.font, this.hint, textX, textY, 0xFF808080, true);
            return;
        }
        graphics.drawString(this.font, this.value, textX, textY, this.active ? 0xFFE0E0E0 : 0xFF707070, true);
        if (this.focused) {
            int cursorX = textX + this.font.width(this.value.substring(0, this.cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
        }
    }
}
