/*
 * Draws a container screen for the menu entirely with flat fills and no texture: a 3-by-9 slot
 * grid, a pearl slot, the player inventory and hotbar, and three clickable regions for
 * connections, access and send. Clicks inside those regions become inventory button ids sent
 * through the game mode to the server-side menu, and they are consumed rather than passed to
 * normal slot handling. Each frame reads the busy, upgrading and count values from the menu. Two
 * tick counters are kept on the screen: one throttles repeated send clicks, the other keeps a
 * status toast visible after the menu's status serial changes.
 */
package com.brimetra.senderchest.client;

import com.brimetra.senderchest.menu.SenderChestMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SenderChestScreen extends AbstractContainerScreen<SenderChestMenu> {
    /**
     * Hit rectangles are in panel-local pixels relative to leftPos/topPos, and both renderBg
     * (drawing) and mouseClicked (hit testing) use them, so moving a button only needs these
     * values changed.
     */
    private static final int CONNECTIONS_X = 174;
    private static final int CONNECTIONS_Y = 18;
    private static final int CONNECTIONS_W = 70;
    private static final int CONNECTIONS_H = 20;

    private static final int ACCESS_X = 174;
    private static final int ACCESS_Y = 43;
    private static final int ACCESS_W = 70;
    private static final int ACCESS_H = 20;

    private static final int SEND_X = 197;
    private static final int SEND_Y = 69;
    private static final int SEND_W = 24;
    private static final int SEND_H = 24;

    /**
     * Client ticks run at 20 per second, so a toast stays up for about 6 seconds.
     */
    private static final int STATUS_TICKS = 120;

    /**
     * About 2 seconds, counted down in containerTick and armed only when a send click is actually
     * forwarded.
     */
    private static final int SEND_CLICK_COOLDOWN_TICKS = 40;

    /**
     * Starts at 0 and containerTick ignores a serial of 0, so a menu still reporting 0 never shows
     * a toast.
     */
    private int lastStatusSerial = 0;
    private int statusTicksRemaining = 0;
    private int sendClickCooldownTicks = 0;

    public SenderChestScreen(SenderChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The wider panel fits the side column at x 174 to 244; the label at y 120 sits just above
        // the player grid, which starts at y 131.
        imageWidth = 250;
        imageHeight = 214;
        inventoryLabelY = 120;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;

        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF241A2E);
        graphics.fill(x + 4, y + 4, x + imageWidth - 4, y + imageHeight - 4, 0xFF3B2A49);

        boolean upgrading = menu.isUpgrading();
        // The indicator sits 18 px in from the right edge; while upgrading, both flags are forced
        // false, so it shows the off state.
        SenderChestSignalIndicator.draw(graphics, x + imageWidth - 18, y + 8,
                menu.isSourceBusy() && !upgrading, menu.allowsRemoteSwaps() && !upgrading);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, x + 7 + col * 18, y + 17 + row * 18);
            }
        }

        graphics.fill(x + 7, y + 88, x + 169, y + 90, 0xFF8D69A8);

        drawSlot(graphics, x + 7, y + 95);
        int pearlCount = menu.getPearlCount();
        // The pearl icon is only decoration, drawn when the count is positive; it is not a real
        // slot item, and the number appears in renderLabels.
        if (pearlCount > 0) {
            graphics.renderItem(new ItemStack(Items.ENDER_PEARL), x + 8, y + 96);
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, x + 7 + col * 18, y + 131 + row * 18);
            }
        }

        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, x + 7 + col * 18, y + 189);
        }

        graphics.fill(x + CONNECTIONS_X, y + CONNECTIONS_Y,
                x + CONNECTIONS_X + CONNECTIONS_W, y + CONNECTIONS_Y + CONNECTIONS_H, 0xFF76618A);
        graphics.fill(x + CONNECTIONS_X + 1, y + CONNECTIONS_Y + 1,
                x + CONNECTIONS_X + CONNECTIONS_W - 1, y + CONNECTIONS_Y + CONNECTIONS_H - 1, 0xFF30243B);
        graphics.drawCenteredString(font, Component.translatable("gui.senderchest.tab_connections"),
                x + CONNECTIONS_X + CONNECTIONS_W / 2, y + CONNECTIONS_Y + 6, 0xFFF2E9F7);

        graphics.fill(x + ACCESS_X, y + ACCESS_Y,
                x + ACCESS_X + ACCESS_W, y + ACCESS_Y + ACCESS_H, 0xFF76618A);
        graphics.fill(x + ACCESS_X + 1, y + ACCESS_Y + 1,
                x + ACCESS_X + ACCESS_W - 1, y + ACCESS_Y + ACCESS_H - 1, 0xFF30243B);
        graphics.drawCenteredString(font, Component.translatable("gui.senderchest.access_button"),
                x + ACCESS_X + ACCESS_W / 2, y + ACCESS_Y + 6, 0xFFF2E9F7);

        boolean sourceBusy = menu.isSourceBusy();
        boolean destinationBusy = menu.isSelectedDestinationBusy();
        // This mirrors the condition mouseClicked checks before sending, so a grey button matches
        // clicks that will be swallowed without a send.
        boolean sendReady = sendClickCooldownTicks <= 0 && !sourceBusy && !destinationBusy && !upgrading;
        int sendBorder = sendReady ? 0xFF7E8F7C : 0xFF666666;
        int sendFill = sendReady ? 0xFF2F7D3A : 0xFF3F3F3F;
        int sendText = sendReady ? 0xFFE8FFE9 : 0xFFAAAAAA;
        graphics.fill(x + SEND_X, y + SEND_Y, x + SEND_X + SEND_W, y + SEND_Y + SEND_H, sendBorder);
        graphics.fill(x + SEND_X + 2, y + SEND_Y + 2,
                x + SEND_X + SEND_W - 2, y + SEND_Y + SEND_H - 2, sendFill);
        graphics.drawCenteredString(font, "\u2713", x + SEND_X + SEND_W / 2, y + SEND_Y + 8, sendText);

        // Precedence is busy, then available, then off; upgrading cancels both busy and available,
        // so an upgrading chest always reads off.
        Component sourceState = Component.translatable(sourceBusy && !upgrading ? "gui.senderchest.connection_status.busy"
                : menu.allowsRemoteSwaps() && !upgrading ? "gui.senderchest.connection_status.available"
                : "gui.senderchest.connection_status.off_short");
        int sourceStateColor = sourceBusy && !upgrading ? 0xFFFFB45E
                : menu.allowsRemoteSwaps() && !upgrading ? 0xFF9FE5A4 : 0xFFFF7A7A;
        graphics.drawCenteredString(font, sourceState, x + 209, y + 99, sourceStateColor);

        // The destination warning appears only when the source is not busy, so it never stacks
        // under a source busy state.
        if (!sourceBusy && destinationBusy) {
            graphics.drawCenteredString(font, Component.translatable("gui.senderchest.busy_destination"),
                    x + 209, y + 109, 0xFFFFB45E);
        }

        Component connectionLabel = Component.translatable("gui.senderchest.connections_short");
        String connectionText = menu.getConnectionCount() + "/" + menu.getConnectionCapacity();
        int connectionX = x + 181;
        // CONNECTIONS_ACCENT is a static constant declared lower in the class. The count, such as
        // "2/4", starts 3 px after the measured label width.
        graphics.drawString(font, connectionLabel, connectionX, y + 119, CONNECTIONS_ACCENT, false);
        graphics.drawString(font, connectionText,
                connectionX + font.width(connectionLabel) + 3, y + 119, CONNECTIONS_ACCENT, false);
    }

    /**
     * An 18x18 slot drawn as three nested fills: a dark outer border, a lighter 1 px bevel and a
     * dark 14x14 interior.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF160F1C);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF5A4669);
        graphics.fill(x + 2, y + 2, x + 16, y + 16, 0xFF2E2437);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0xF2E9F7, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xD8CDDF, false);
        graphics.drawString(font, Component.translatable("gui.senderchest.pearls"), 8, 76, 0xD8CDDF, false);
        // The capacity shown is the literal 160, passed as the second argument to the translation.
        graphics.drawString(font, Component.translatable("gui.senderchest.pearl_capacity",
                menu.getPearlCount(), 160), 32, 100, 0xD8CDDF, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Without a game mode, no button click can be sent, so the default handling takes the
        // click.
        if (minecraft == null || minecraft.gameMode == null) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Converting to panel-local coordinates lets the tests below reuse the same constants as
        // renderBg.
        double localX = mouseX - leftPos;
        double localY = mouseY - topPos;
        // Pearl slot: shift-click with empty cursor, right click or left click map to separate menu buttons
        if ((button == 0 || button == 1) && localX >= 7.0D && localX < 25.0D
                && localY >= 95.0D && localY < 113.0D) {
            // Shift with an empty cursor wins over the mouse button. For example, a
            // shift-right-click with nothing carried sends SHIFT, and a right-click while holding
            // an item sends RIGHT.
            int id = Screen.hasShiftDown() && menu.getCarried().isEmpty() ? SenderChestMenu.BUTTON_RESERVOIR_SHIFT
                    : button == 1 ? SenderChestMenu.BUTTON_RESERVOIR_RIGHT : SenderChestMenu.BUTTON_RESERVOIR_LEFT;
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
            return true;
        }
        if (button == 0 && localX >= CONNECTIONS_X && localX < CONNECTIONS_X + CONNECTIONS_W
                && localY >= CONNECTIONS_Y && localY < CONNECTIONS_Y + CONNECTIONS_H) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, SenderChestMenu.BUTTON_CONNECTIONS);
            return true;
        }
        if (button == 0 && localX >= ACCESS_X && localX < ACCESS_X + ACCESS_W
                && localY >= ACCESS_Y && localY < ACCESS_Y + ACCESS_H) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, SenderChestMenu.BUTTON_ACCESS);
            return true;
        }
        if (button == 0 && localX >= SEND_X && localX < SEND_X + SEND_W
                && localY >= SEND_Y && localY < SEND_Y + SEND_H) {
            // Clicks during the cooldown, or while anything is busy or upgrading, still return
            // true, so they are consumed instead of reaching super. The cooldown is armed before
            // the packet is sent.
            if (sendClickCooldownTicks <= 0 && !menu.isSourceBusy()
                    && !menu.isSelectedDestinationBusy() && !menu.isUpgrading()) {
                sendClickCooldownTicks = SEND_CLICK_COOLDOWN_TICKS;
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, SenderChestMenu.BUTTON_SEND);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (sendClickCooldownTicks > 0) {
            sendClickCooldownTicks--;
        }
        int serial = menu.getUiStatusSerial();
        // A new nonzero serial restarts the full timer even while a toast is showing; because of
        // the else branch, the restart tick does not also count down.
        if (serial != 0 && serial != lastStatusSerial) {
            lastStatusSerial = serial;
            statusTicksRemaining = STATUS_TICKS;
        } else if (statusTicksRemaining > 0) {
            statusTicksRemaining--;
        }
    }

    private static final int CONNECTIONS_ACCENT = 0xFF59D8E8;

    private void renderStatusToast(GuiGraphics graphics) {
        // The box width is capped at min(310, width - 36), with text wrapped 16 px narrower for
        // padding. For a 300-wide screen, that is a 264 cap with wrapping at 248. At most 3 lines
        // are shown, the box is at least 120 wide, and its height is 10 + 9 per line (2 lines
        // gives 28). It is placed 5 px above the panel but never above y 6.
        if (statusTicksRemaining <= 0 || menu.getUiStatusMessage() == null) return;
        int maxTextWidth = Math.min(310, this.width - 36);
        List<FormattedCharSequence> lines = font.split(menu.getUiStatusMessage(), maxTextWidth - 16);
        int shownLines = Math.min(3, lines.size());
        int textWidth = 0;
        for (int i = 0; i < shownLines; i++) textWidth = Math.max(textWidth, font.width(lines.get(i)));
        int boxWidth = Math.max(120, textWidth + 16);
        int boxHeight = 10 + shownLines * 9;
        int boxX = (this.width - boxWidth) / 2;
        int boxY = Math.max(6, topPos - boxHeight - 5);
        graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xE821172A);
        graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + boxHeight - 1, 0xE8493654);
        for (int i = 0; i < shownLines; i++) {
            graphics.drawString(font, lines.get(i), boxX + 8, boxY + 5 + i * 9, 0xFFF6EDF8, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The toast is drawn after the panel so it overlays it, and the tooltip comes last so it
        // covers the toast.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderStatusToast(graphics);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
