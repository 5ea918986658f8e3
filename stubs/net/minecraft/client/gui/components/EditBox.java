// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

// A one-line text field: typed characters, backspace/delete, arrows, home/end; a selection runs from the
// cursor to the highlight position and typing replaces it.
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.setCursorPosition(this.value.length());
        this.setHighlightPos(this.cursorPos);
    }

    public String getValue() {
        return this.value;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            this.setCursorPosition(Math.min(this.cursorPos, maxLength));
            this.setHighlightPos(Math.min(this.highlightPos, maxLength));
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setCursorPosition(int pos) {
        this.cursorPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    public void setHighlightPos(int pos) {
        this.highlightPos = Math.max(0, Math.min(this.value.length(), pos));
    }

    public void insertText(String text) {
        int start = Math.min(this.cursorPos, this.highlightPos);
        int end = Math.max(this.cursorPos, this.highlightPos);
        int room = this.maxLength - this.value.length() + (end - start);
        String inserted = text.length() > room ? text.substring(0, Math.max(0, room)) : text;
        this.value = this.value.substring(0, start) + inserted + this.value.substring(end);
        this.setCursorPosition(start + inserted.length());
        this.setHighlightPos(this.cursorPos);
    }

    private void deleteChars(int count) {
        if (this.cursorPos != this.highlightPos) {
            this.insertText("");
            return;
        }
        int from = Math.max(0, Math.min(this.cursorPos, this.cursorPos + count));
        int to = Math.min(this.value.length(), Math.max(this.cursorPos, this.cursorPos + count));
        this.value = this.value.substring(0, from) + this.value.substring(to);
        this.setCursorPosition(from);
        this.setHighlightPos(from);
    }

    private boolean canConsumeInput() {
        return this.visible && this.isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case KEY_BACKSPACE -> this.deleteChars(-1);
            case KEY_DELETE -> this.deleteChars(1);
            case KEY_RIGHT -> this.moveCursorTo(this.cursorPos + 1);
            case KEY_LEFT -> this.moveCursorTo(this.cursorPos - 1);
            case KEY_HOME -> this.moveCursorTo(0);
            case KEY_END -> this.moveCursorTo(this.value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    private void moveCursorTo(int pos) {
        this.setCursorPosition(pos);
        this.setHighlightPos(this.cursorPos);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // Chat-allowed characters only: no section sign, no control characters, no DEL.
        if (codePoint != '\u00a7' && codePoint >= ' ' && codePoint != 127) {
            this.insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        this.moveCursorTo(((int) mouseX - this.getX() - 4) / Font.GLYPH_WIDTH);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        graphics.fill(x, y, x + this.width, y + this.height, this.isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + this.width - 1, y + this.height - 1, 0xFF000000);
        int textX = x + 4;
        int textY = y + (this.height - 8) / 2;
        if (this.value.isEmpty() && !this.isFocused() && this.hint != null) {
            graphics.drawString(this.font, this.hint, textX, textY, 0xFF808080, true);
            return;
        }
        int color = this.active ? 0xFFE0E0E0 : 0xFF707070;
        graphics.drawString(this.font, this.value, textX, textY, color, true);
        if (this.isFocused()) {
            int cursorX = textX + this.font.width(this.value.substring(0, this.cursorPos));
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
        }
    }
}
