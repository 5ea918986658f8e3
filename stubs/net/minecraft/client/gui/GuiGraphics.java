// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

// Draws into a java.awt image: fills are plain rects, items are rects in a colour taken from the item id,
// text is java.awt text on the Font's fixed pitch. The pose's x/y transform applies to everything.
public class GuiGraphics {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();

    // Host-only: a GuiGraphics over the given image.
    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public PoseStack pose() {
        return this.pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        Graphics2D g = this.graphics();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(minX, maxX), Math.min(minY, maxY), Math.abs(maxX - minX), Math.abs(maxY - minY));
        g.dispose();
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (dropShadow) {
            int opaque = opaque(color);
            this.text(text, x + 1, y + 1, (opaque & 0xFCFCFC) >> 2 | opaque & 0xFF000000);
        }
        this.text(text, x, y, opaque(color));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return this.drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return this.drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        this.drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        this.drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        this.drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            int color = BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode() & 0xFFFFFF;
            this.fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | color);
        }
    }

    /**
     * Only the count is drawn. The game also draws the durability bar and the cooldown overlay
     * here.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            this.drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    /**
     * The tooltip is one flat dark box, without the game's coloured border.
     */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        this.fill(x - 3, y - 3, x + font.width(text) + 3, y + font.lineHeight + 2, 0xF0100010);
        this.drawString(font, text, x, y, 0xFFFFFFFF, true);
    }

    private void text(String text, int x, int y, int color) {
        Graphics2D g = this.graphics();
        g.setFont(AWT_FONT);
        g.setColor(new Color(color, true));
        int column = 0;
        // Each code point is drawn on its own at the fixed GLYPH_WIDTH step, with the baseline 7
        // px below y. The drawn width therefore matches Font.width rather than the AWT font's own
        // advances.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            g.drawString(new String(Character.toChars(text.codePointAt(i))), x + column * Font.GLYPH_WIDTH, y + 7);
            column++;
        }
        g.dispose();
    }

    private Graphics2D graphics() {
        Graphics2D g = this.image.createGraphics();
        Matrix4f m = this.pose.last().pose();
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        g.setComposite(AlphaComposite.SrcOver);
        return g;
    }

    private static int opaque(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }
}
