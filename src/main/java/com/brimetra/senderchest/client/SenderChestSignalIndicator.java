/*
 * Draws a five-bar signal icon whose lit count and colour show the state: three amber bars when
 * busy, five green when remote swaps are allowed, and two red otherwise.
 */
package com.brimetra.senderchest.client;

import net.minecraft.client.gui.GuiGraphics;

final class SenderChestSignalIndicator {
    private static final int BAR_COUNT = 5;
    private static final int BAR_WIDTH = 2;
    private static final int BAR_STEP = 3;
    private static final int BASELINE = 10;

    private static final int DIM = 0xFF28383D;
    private static final int AVAILABLE = 0xFF72E38A;
    private static final int BUSY = 0xFFFFC44D;
    private static final int OFF = 0xFFFF6A6A;

    private SenderChestSignalIndicator() {
    }

    static void draw(GuiGraphics graphics, int x, int y, boolean busy, boolean allowsRemoteSwaps) {
        int litBars = busy ? 3 : (allowsRemoteSwaps ? 5 : 2);
        int litColor = busy ? BUSY : (allowsRemoteSwaps ? AVAILABLE : OFF);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bars grow 2 px each, from 2 to 10 tall, all bottom-aligned at y + BASELINE and 3 px
            // apart.
            int height = 2 + i * 2;
            int left = x + i * BAR_STEP;
            int top = y + BASELINE - height;
            graphics.fill(left, top, left + BAR_WIDTH, y + BASELINE, i < litBars ? litColor : DIM);
        }
    }
}
