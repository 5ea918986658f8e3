/*
 * A client screen for managing a sender chest's access list. It draws a seven-row player list,
 * read from the menu's first seven slots, along with filter and refresh tabs, an add field with
 * add and remove buttons, and two navigation tabs. All of these are painted by hand in renderBg
 * and hit-tested in mouseClicked using the same layout constants. Adding or removing a player is a
 * two-step action: pendingAction, pendingRow and pendingName hold it until the player confirms or
 * cancels, and meanwhile all other clicks, keys, typing and scrolling are swallowed. Server
 * actions go out as inventory button clicks, except a typed name, which goes as an
 * AddAccessPlayerPayload. Server status messages are picked up every frame by comparing the menu's
 * status serial.
 */
package com.brimetra.senderchest.client;

import com.brimetra.senderchest.menu.SenderChestAccessMenu;
import com.brimetra.senderchest.network.AddAccessPlayerPayload;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SenderChestAccessScreen extends AbstractContainerScreen<SenderChestAccessMenu> {
    /**
     * Layout constants are offsets from leftPos/topPos and are shared by the drawing and click
     * code. The row list spans x 18..276 and y 50..176 (7 rows of 18 px).
     */
    private static final int ROWS = 7;
    private static final int ROW_X = 18;
    private static final int ROW_Y = 50;
    private static final int ROW_WIDTH = 258;
    private static final int ROW_HEIGHT = 18;

    private static final int FILTER_Y = 28;
    private static final int FILTER_H = 16;
    private static final int FILTER_ALL_X = 18;
    private static final int FILTER_ALL_W = 44;
    private static final int FILTER_WHITE_X = 66;
    private static final int FILTER_WHITE_W = 90;
    private static final int FILTER_OTHER_X = 160;
    private static final int FILTER_OTHER_W = 58;
    private static final int REFRESH_X = 222;
    private static final int REFRESH_W = 66;
    /**
     * Refresh cooldown is kept only on the client. A click during it is consumed but sends
     * nothing.
     */
    private static final long REFRESH_COOLDOWN_MS = 2000L;

    private static final int ADD_X = 18;
    private static final int ADD_Y = 252;
    private static final int ADD_FIELD_W = 212;
    private static final int ADD_H = 18;
    private static final int ADD_BUTTON_X = 236;
    private static final int REMOVE_BUTTON_X = 264;
    private static final int ACTION_BUTTON_W = 20;

    private static final int BACK_X = 70;
    private static final int BACK_Y = 282;
    private static final int BACK_W = 74;
    private static final int BACK_H = 14;
    private static final int CONNECTIONS_X = 150;
    private static final int CONNECTIONS_W = 92;

    private static final int CONFIRM_X = 74;
    private static final int CANCEL_X = 174;
    private static final int CONFIRM_Y = 160;
    private static final int CONFIRM_W = 64;
    private static final int CONFIRM_H = 16;

    /**
     * Which confirmation dialog is open, if any. NONE means the screen is interactive.
     */
    private enum PendingAction {
        NONE,
        ADD_MANUAL,
        ADD_ROW,
        REMOVE_ROW
    }

    /**
     * Filter highlighted on the client. The server is told separately through the button id sent
     * with each choice.
     */
    private enum LocalFilter {
        ALL,
        WHITELISTED,
        OTHERS
    }

    private EditBox addPlayerBox;
    /**
     * Index into the seven visible rows, not into the full list, with -1 meaning no selection. It
     * is reset whenever scrolling, filtering, refresh or a confirm can change what the rows show.
     */
    private int selectedRow = -1;
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Row captured when a row-based dialog opens. It stays -1 for a typed-name add.
     */
    private int pendingRow = -1;
    /**
     * Name captured when the dialog opens. It is used for the dialog text and the self-removal
     * check.
     */
    private String pendingName = "";
    private LocalFilter selectedFilter = LocalFilter.ALL;
    private Component statusMessage;
    private long statusUntilMs;
    /**
     * Starts at -1 so the first render reads the menu's status code, unless the menu's serial is
     * itself -1.
     */
    private int lastStatusSerial = -1;
    /**
     * Clock time from Util.getMillis before which refresh clicks are ignored.
     */
    private long localRefreshCooldownUntilMs;

    public SenderChestAccessScreen(SenderChestAccessMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Panel size of 310 by 304 px, which all the layout constants fit inside.
        this.imageWidth = 310;
        this.imageHeight = 304;
        this.titleLabelX = ROW_X;
        this.titleLabelY = 10;
    }

    @Override
    protected void init() {
        super.init();
        this.addPlayerBox = new EditBox(
                this.font,
                this.leftPos + ADD_X,
                this.topPos + ADD_Y,
                ADD_FIELD_W,
                ADD_H,
                Component.translatable("gui.senderchest.add_player")
        );
        // Caps typed input at 16 characters.
        this.addPlayerBox.setMaxLength(16);
        this.addPlayerBox.setHint(Component.translatable("gui.senderchest.username_hint"));
        this.addRenderableWidget(this.addPlayerBox);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Dark outer frame, then an inner panel inset by 4 px on every side.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF20172A);
        graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFF392747);
        // Both indicator flags are forced off while the menu reports an upgrade in progress.
        SenderChestSignalIndicator.draw(
                graphics,
                x + this.imageWidth - 18,
                y + 8,
                this.menu.isSourceBusy() && !this.menu.isUpgrading(),
                this.menu.allowsRemoteSwaps() && !this.menu.isUpgrading()
        );

        drawFilterButton(graphics, x, y, FILTER_ALL_X, FILTER_ALL_W, Component.translatable("gui.senderchest.filter_all"), selectedFilter == LocalFilter.ALL);
        drawFilterButton(graphics, x, y, FILTER_WHITE_X, FILTER_WHITE_W, Component.translatable("gui.senderchest.filter_whitelisted"), selectedFilter == LocalFilter.WHITELISTED);
        drawFilterButton(graphics, x, y, FILTER_OTHER_X, FILTER_OTHER_W, Component.translatable("gui.senderchest.filter_others"), selectedFilter == LocalFilter.OTHERS);
        // The cooldown state is recomputed from the clock each frame, so the button brightens
        // again once the 2000 ms have passed.
        drawRefreshButton(graphics, x + REFRESH_X, y + FILTER_Y, REFRESH_W, FILTER_H, Util.getMillis() < localRefreshCooldownUntilMs);

        for (int row = 0; row < ROWS; row++) {
            int rx = x + ROW_X;
            int ry = y + ROW_Y + row * ROW_HEIGHT;
            // Row n shows the item in menu slot n. Lime dye marks an allowed player, yellow dye a
            // pending one, and any other item an ordinary entry.
            ItemStack marker = this.menu.getSlot(row).getItem();
            boolean trusted = marker.is(Items.LIME_DYE);
            boolean pending = marker.is(Items.YELLOW_DYE);
            // The selection is highlighted only while its row still holds a marker. If the row
            // empties, selectedRow keeps its value but nothing is drawn as selected.
            boolean selected = row == selectedRow && !marker.isEmpty();
            // Border priority is selected, then lime, then yellow, then default. For example, a
            // selected lime row gets a cyan border but keeps its green fill.
            int border = selected ? 0xFF4BE7F2 : trusted ? 0xFF4FAE55 : pending ? 0xFFD4B64F : 0xFF766B7D;
            int fill = trusted ? 0xFF25472A : pending ? 0xFF4B4020 : 0xFF302A35;
            // Boxes are 16 px tall inside 18 px rows, leaving a 2 px gap between rows.
            graphics.fill(rx, ry, rx + ROW_WIDTH, ry + ROW_HEIGHT - 2, border);
            graphics.fill(rx + 1, ry + 1, rx + ROW_WIDTH - 1, ry + ROW_HEIGHT - 3, fill);

            if (!marker.isEmpty()) {
                String mark = trusted ? "✓" : pending ? "?" : "–";
                int markColor = trusted ? 0xFFBDF4C0 : pending ? 0xFFFFE78A : 0xFFC8BECF;
                graphics.drawString(this.font, mark, rx + 6, ry + 5, markColor, false);
                graphics.drawString(this.font, marker.getHoverName(), rx + 24, ry + 5, 0xFFF2E9F7, false);
            }
        }

        // The arrows are only glyphs. Their click areas in mouseClicked are wider, covering x
        // 280..309.
        graphics.drawString(this.font, "▲", x + 288, y + ROW_Y + 4, 0xFFE0D5E7, false);
        graphics.drawString(this.font, "▼", x + 288, y + 160, 0xFFE0D5E7, false);

        // Only the status panel's box is drawn here. Its text is drawn in renderLabels.
        if (isStatusVisible()) {
            graphics.fill(x + 18, y + 216, x + 288, y + 246, 0xFF241C2B);
            graphics.fill(x + 19, y + 217, x + 287, y + 245, 0xFF513A57);
        }

        graphics.fill(x + ADD_BUTTON_X, y + ADD_Y, x + ADD_BUTTON_X + ACTION_BUTTON_W, y + ADD_Y + ADD_H, 0xFF49C66B);
        graphics.fill(x + ADD_BUTTON_X + 1, y + ADD_Y + 1, x + ADD_BUTTON_X + ACTION_BUTTON_W - 1, y + ADD_Y + ADD_H - 1, 0xFF1D5D31);
        graphics.drawCenteredString(this.font, "+", x + ADD_BUTTON_X + ACTION_BUTTON_W / 2, y + ADD_Y + 5, 0xFFFFFFFF);

        graphics.fill(x + REMOVE_BUTTON_X, y + ADD_Y, x + REMOVE_BUTTON_X + ACTION_BUTTON_W, y + ADD_Y + ADD_H, 0xFFD95656);
        graphics.fill(x + REMOVE_BUTTON_X + 1, y + ADD_Y + 1, x + REMOVE_BUTTON_X + ACTION_BUTTON_W - 1, y + ADD_Y + ADD_H - 1, 0xFF6A2323);
        graphics.drawCenteredString(this.font, "X", x + REMOVE_BUTTON_X + ACTION_BUTTON_W / 2, y + ADD_Y + 5, 0xFFFFFFFF);

        graphics.fill(x + BACK_X, y + BACK_Y, x + BACK_X + BACK_W, y + BACK_Y + BACK_H, 0xFF655074);
        graphics.fill(x + BACK_X + 1, y + BACK_Y + 1, x + BACK_X + BACK_W - 1, y + BACK_Y + BACK_H - 1, 0xFF34283E);
        graphics.drawCenteredString(
                this.font,
                Component.translatable("gui.senderchest.tab_cargo"),
                x + BACK_X + BACK_W / 2,
                y + BACK_Y + 3,
                0xFFF2E9F7
        );

        graphics.fill(x + CONNECTIONS_X, y + BACK_Y, x + CONNECTIONS_X + CONNECTIONS_W, y + BACK_Y + BACK_H, 0xFF655074);
        graphics.fill(x + CONNECTIONS_X + 1, y + BACK_Y + 1, x + CONNECTIONS_X + CONNECTIONS_W - 1, y + BACK_Y + BACK_H - 1, 0xFF34283E);
        graphics.drawCenteredString(
                this.font,
                Component.translatable("gui.senderchest.tab_connections"),
                x + CONNECTIONS_X + CONNECTIONS_W / 2,
                y + BACK_Y + 3,
                0xFFF2E9F7
        );

        // The dialog is drawn last in renderBg so that it covers the rows, tabs and buttons
        // beneath it.
        if (this.pendingAction != PendingAction.NONE) {
            renderConfirmation(graphics, x, y);
        }
    }

    private void drawRefreshButton(GuiGraphics graphics, int x, int y, int width, int height, boolean coolingDown) {
        int border = coolingDown ? 0xFF4E6553 : 0xFF6FA77A;
        int fill = coolingDown ? 0xFF263329 : 0xFF294E31;
        int text = coolingDown ? 0xFF829286 : 0xFFE8FFE9;
        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.refresh"), x + width / 2, y + 4, text);
    }

    private void drawFilterButton(GuiGraphics graphics, int x, int y, int localX, int width, Component text, boolean selected) {
        int border = selected ? 0xFFB487D0 : 0xFF655074;
        int fill = selected ? 0xFF503061 : 0xFF34283E;
        graphics.fill(x + localX, y + FILTER_Y, x + localX + width, y + FILTER_Y + FILTER_H, border);
        graphics.fill(x + localX + 1, y + FILTER_Y + 1, x + localX + width - 1, y + FILTER_Y + FILTER_H - 1, fill);
        graphics.drawCenteredString(this.font, text, x + localX + width / 2, y + FILTER_Y + 4, 0xFFF2E9F7);
    }

    private void renderConfirmation(GuiGraphics graphics, int x, int y) {
        // Dialog panel spans x 14..296 and y 68..190. Its frame colour is slightly translucent
        // (alpha F0).
        graphics.fill(x + 14, y + 68, x + 296, y + 190, 0xF019121F);
        graphics.fill(x + 16, y + 70, x + 294, y + 188, 0xFF46344F);
        // The self-removal wording applies only to a remove whose name matches the local player.
        boolean removingSelf = this.pendingAction == PendingAction.REMOVE_ROW && isPendingSelf();
        Component title = removingSelf
                ? Component.translatable("gui.senderchest.confirm_self_remove_title")
                : Component.translatable("gui.senderchest.confirm_access_title");
        graphics.drawCenteredString(this.font, title, x + this.imageWidth / 2, y + 78, 0xFFFFFFFF);
        Component body;
        int bodyColor;
        if (removingSelf) {
            body = Component.translatable("gui.senderchest.confirm_self_remove_body");
            bodyColor = 0xFFFFD6D6;
        } else if (this.pendingAction == PendingAction.REMOVE_ROW) {
            body = Component.translatable("gui.senderchest.confirm_remove", this.pendingName);
            bodyColor = 0xFFFFD6D6;
        } else {
            body = Component.translatable("gui.senderchest.confirm_add", this.pendingName);
            bodyColor = 0xFFD9FFE1;
        }
        // Body text is wrapped to 254 px starting 28 px in, which centres it within the dialog's
        // 278 px interior.
        drawWrappedCentered(graphics, body, x + 28, y + 96, 254, bodyColor);

        graphics.fill(x + CONFIRM_X, y + CONFIRM_Y, x + CONFIRM_X + CONFIRM_W, y + CONFIRM_Y + CONFIRM_H, 0xFF4FAE55);
        graphics.fill(x + CONFIRM_X + 1, y + CONFIRM_Y + 1, x + CONFIRM_X + CONFIRM_W - 1, y + CONFIRM_Y + CONFIRM_H - 1, 0xFF25472A);
        graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.confirm"), x + CONFIRM_X + CONFIRM_W / 2, y + CONFIRM_Y + 4, 0xFFFFFFFF);
        graphics.fill(x + CANCEL_X, y + CONFIRM_Y, x + CANCEL_X + CONFIRM_W, y + CONFIRM_Y + CONFIRM_H, 0xFF766B7D);
        graphics.fill(x + CANCEL_X + 1, y + CONFIRM_Y + 1, x + CANCEL_X + CONFIRM_W - 1, y + CONFIRM_Y + CONFIRM_H - 1, 0xFF302A35);
        graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.cancel"), x + CANCEL_X + CONFIRM_W / 2, y + CONFIRM_Y + 4, 0xFFFFFFFF);
    }

    /**
     * Splits text into lines no wider than width and centres each line inside [x, x + width].
     */
    private void drawWrappedCentered(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        int lineY = y;
        for (FormattedCharSequence line : this.font.split(text, width)) {
            // Centring uses integer halving. For example, a 100 px line in a 254 px box starts
            // (254 - 100) / 2 = 77 px past x.
            int lineX = x + (width - this.font.width(line)) / 2;
            graphics.drawString(this.font, line, lineX, lineY, color, false);
            // Lines are spaced two pixels further apart than the font's line height.
            lineY += this.font.lineHeight + 2;
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel origin, since container screens call
        // renderLabels already translated by leftPos/topPos. The title comes from a translation
        // key, not the title passed to the constructor.
        graphics.drawString(this.font, Component.translatable("gui.senderchest.access_title"), this.titleLabelX, this.titleLabelY, 0xFFF2E9F7, false);
        graphics.drawString(this.font, Component.translatable("gui.senderchest.access_legend"), ROW_X, 193, 0xFFCFC2D6, false);
        graphics.drawString(this.font, Component.translatable("gui.senderchest.access_hint"), ROW_X, 204, 0xFFCFC2D6, false);

        // The null check and the time check both matter: the message can be cleared, or it can
        // simply outlive its deadline.
        if (isStatusVisible() && this.statusMessage != null) {
            // 22,221 with a 262 px width sits inside the status box drawn at 18..288 by 216..246.
            drawWrappedCentered(graphics, this.statusMessage, 22, 221, 262, 0xFFFFE3A6);
        }
    }

    /**
     * A non-blank typed name takes priority over the selected row. A name that is blank after
     * trimming falls through to the row path.
     */
    private void beginAddConfirmation() {
        if (this.addPlayerBox != null) {
            String typedName = this.addPlayerBox.getValue().trim();
            if (!typedName.isEmpty()) {
                this.pendingAction = PendingAction.ADD_MANUAL;
                this.pendingRow = -1;
                this.pendingName = typedName;
                // Focus is dropped so that later keystrokes do not reach the edit box once the
                // dialog closes.
                this.addPlayerBox.setFocused(false);
                return;
            }
        }

        ItemStack selected = getSelectedMarker();
        // Nothing selected and nothing typed leaves the screen unchanged.
        if (selected.isEmpty()) {
            return;
        }
        // Lime or yellow markers are already on the list. A local status is shown instead of a
        // dialog, and nothing is sent.
        if (selected.is(Items.LIME_DYE) || selected.is(Items.YELLOW_DYE)) {
            showStatus(Component.translatable("message.senderchest.player_already_allowed_ui"));
            return;
        }
        this.pendingAction = PendingAction.ADD_ROW;
        this.pendingRow = selectedRow;
        this.pendingName = selected.getHoverName().getString();
    }

    /**
     * Opens the remove dialog only for a lime or yellow marker. Any other selection is silently
     * ignored.
     */
    private void beginRemoveConfirmation() {
        ItemStack selected = getSelectedMarker();
        if (selected.isEmpty() || (!selected.is(Items.LIME_DYE) && !selected.is(Items.YELLOW_DYE))) {
            return;
        }
        this.pendingAction = PendingAction.REMOVE_ROW;
        this.pendingRow = selectedRow;
        this.pendingName = selected.getHoverName().getString();
        if (this.addPlayerBox != null) {
            this.addPlayerBox.setFocused(false);
        }
    }

    private ItemStack getSelectedMarker() {
        // Also covers the -1 "no selection" value.
        if (selectedRow < 0 || selectedRow >= ROWS) {
            return ItemStack.EMPTY;
        }
        return this.menu.getSlot(selectedRow).getItem();
    }

    private boolean isPendingSelf() {
        // Returns false when there is no client or player, so the dialog falls back to the
        // ordinary removal text.
        return this.minecraft != null
                && this.minecraft.player != null
                && this.minecraft.player.getGameProfile().getName().equalsIgnoreCase(this.pendingName);
    }

    private void confirmPendingAction() {
        // Without a game mode no click can be sent, so the dialog is dropped rather than left
        // open.
        if (this.minecraft == null || this.minecraft.gameMode == null) {
            clearPendingAction();
            return;
        }

        // Row actions are sent as menu button ids: 300 + row adds, 400 + row removes.
        if (this.pendingAction == PendingAction.ADD_MANUAL) {
            // The typed name travels in its own payload, tagged with this menu's container id. The
            // edit box is cleared only on this path.
            PacketDistributor.sendToServer(new AddAccessPlayerPayload(this.menu.containerId, this.pendingName));
            if (this.addPlayerBox != null) {
                this.addPlayerBox.setValue("");
            }
        } else if (this.pendingAction == PendingAction.ADD_ROW && this.pendingRow >= 0) {
            // The pendingRow >= 0 guard means a row action with no captured row sends nothing but
            // still closes the dialog.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_ADD_ROW_BASE + this.pendingRow);
        } else if (this.pendingAction == PendingAction.REMOVE_ROW && this.pendingRow >= 0) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_REMOVE_ROW_BASE + this.pendingRow);
        }

        // Every confirm closes the dialog and clears the selection, whichever branch ran.
        clearPendingAction();
        selectedRow = -1;
    }

    private void clearPendingAction() {
        this.pendingAction = PendingAction.NONE;
        this.pendingRow = -1;
        this.pendingName = "";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks with a live game mode are handled here. Anything else goes to the
        // superclass.
        if (button == 0 && this.minecraft != null && this.minecraft.gameMode != null) {
            double localX = mouseX - this.leftPos;
            double localY = mouseY - this.topPos;

            // The dialog is modal: a click anywhere other than Confirm or Cancel is consumed and
            // does nothing.
            if (this.pendingAction != PendingAction.NONE) {
                if (localX >= CONFIRM_X && localX < CONFIRM_X + CONFIRM_W
                        && localY >= CONFIRM_Y && localY < CONFIRM_Y + CONFIRM_H) {
                    playAccessClick();
                    confirmPendingAction();
                    return true;
                }
                if (localX >= CANCEL_X && localX < CANCEL_X + CONFIRM_W
                        && localY >= CONFIRM_Y && localY < CONFIRM_Y + CONFIRM_H) {
                    playAccessClick();
                    clearPendingAction();
                    return true;
                }
                return true;
            }

            // Filter and refresh tabs share the strip at y 28..44.
            if (localY >= FILTER_Y && localY < FILTER_Y + FILTER_H) {
                if (localX >= FILTER_ALL_X && localX < FILTER_ALL_X + FILTER_ALL_W) {
                    selectFilter(LocalFilter.ALL, SenderChestAccessMenu.BUTTON_FILTER_ALL);
                    return true;
                }
                if (localX >= FILTER_WHITE_X && localX < FILTER_WHITE_X + FILTER_WHITE_W) {
                    selectFilter(LocalFilter.WHITELISTED, SenderChestAccessMenu.BUTTON_FILTER_WHITELISTED);
                    return true;
                }
                if (localX >= FILTER_OTHER_X && localX < FILTER_OTHER_X + FILTER_OTHER_W) {
                    selectFilter(LocalFilter.OTHERS, SenderChestAccessMenu.BUTTON_FILTER_OTHERS);
                    return true;
                }
                if (localX >= REFRESH_X && localX < REFRESH_X + REFRESH_W) {
                    long now = Util.getMillis();
                    // Example: a click at 1000 ms sets the cooldown to 3000 ms. A click at 2500 ms
                    // is consumed silently, and one at 3000 ms refreshes again.
                    if (now >= localRefreshCooldownUntilMs) {
                        localRefreshCooldownUntilMs = now + REFRESH_COOLDOWN_MS;
                        selectedRow = -1;
                        playAccessClick();
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_REFRESH);
                    }
                    return true;
                }
            }

            if (localX >= ROW_X && localX < ROW_X + ROW_WIDTH
                    && localY >= ROW_Y && localY < ROW_Y + ROWS * ROW_HEIGHT) {
                // The row is found by integer division. For example, localY 95 gives (95 - 50) /
                // 18 = 2. The 2 px gap under each box still counts as that row.
                int row = (int) ((localY - ROW_Y) / ROW_HEIGHT);
                ItemStack marker = this.menu.getSlot(row).getItem();
                // Clicking an empty row clears the selection instead of selecting nothing.
                selectedRow = marker.isEmpty() ? -1 : row;
                return true;
            }

            // Add covers x 236..256 and remove covers x 264..284, both at y 252..270. Clicks on
            // the edit box itself fall through to the superclass.
            if (localX >= ADD_BUTTON_X && localX < ADD_BUTTON_X + ACTION_BUTTON_W
                    && localY >= ADD_Y && localY < ADD_Y + ADD_H) {
                playAccessClick();
                beginAddConfirmation();
                return true;
            }

            if (localX >= REMOVE_BUTTON_X && localX < REMOVE_BUTTON_X + ACTION_BUTTON_W
                    && localY >= ADD_Y && localY < ADD_Y + ADD_H) {
                playAccessClick();
                beginRemoveConfirmation();
                return true;
            }

            // The navigation tabs send their ids without the click sound that the access buttons
            // play.
            if (localX >= BACK_X && localX < BACK_X + BACK_W && localY >= BACK_Y && localY < BACK_Y + BACK_H) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_BACK);
                return true;
            }

            if (localX >= CONNECTIONS_X && localX < CONNECTIONS_X + CONNECTIONS_W
                    && localY >= BACK_Y && localY < BACK_Y + BACK_H) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_CONNECTIONS);
                return true;
            }

            // Up-arrow hit area is x 280..309, y 46..82. It cannot overlap the rows, whose x range
            // ends at 276.
            if (localX >= 280 && localX < 309 && localY >= ROW_Y - 4 && localY < ROW_Y + 32) {
                selectedRow = -1;
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_SCROLL_UP);
                return true;
            }

            // Down-arrow hit area is y 146..182 in the same column.
            if (localX >= 280 && localX < 309 && localY >= ROW_Y + 96 && localY < ROW_Y + 132) {
                selectedRow = -1;
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestAccessMenu.BUTTON_SCROLL_DOWN);
                return true;
            }
        }
        // The superclass still receives unhandled clicks, which lets the edit box take focus.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Acts only when the menu's serial changes, so the same status code is not re-shown every
     * frame.
     */
    private void syncServerStatus() {
        int serial = this.menu.getStatusSerial();
        if (serial == this.lastStatusSerial) {
            return;
        }
        this.lastStatusSerial = serial;

        Component message = switch (this.menu.getStatusCode()) {
            case SenderChestAccessMenu.STATUS_LAST_PLAYER -> Component.translatable("message.senderchest.whitelist_last_player");
            case SenderChestAccessMenu.STATUS_ALREADY_ALLOWED -> Component.translatable("message.senderchest.player_already_allowed_ui");
            case SenderChestAccessMenu.STATUS_INVALID_NAME -> Component.translatable("message.senderchest.player_name_invalid");
            default -> null;
        };

        // A new serial with an unrecognised code clears any message, including one set locally by
        // showStatus.
        if (message == null) {
            this.statusMessage = null;
            this.statusUntilMs = 0L;
        } else {
            showStatus(message);
        }
    }

    private void showStatus(Component message) {
        this.statusMessage = message;
        // Messages stay visible for 6000 ms from when they are set.
        this.statusUntilMs = Util.getMillis() + 6000L;
    }

    private boolean isStatusVisible() {
        // Expiry is checked against the clock only. statusMessage itself is left in place after it
        // expires.
        return this.statusMessage != null && Util.getMillis() < this.statusUntilMs;
    }

    private void playAccessClick() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /**
     * Updates the local highlight at once and then sends the filter's button id. Clearing the
     * selection keeps a stale row index from carrying into the refiltered list.
     */
    private void selectFilter(LocalFilter filter, int buttonId) {
        this.selectedFilter = filter;
        this.selectedRow = -1;
        clearPendingAction();
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape, 257/335 = Enter and keypad Enter.
        if (this.pendingAction != PendingAction.NONE) {
            // Escape closes only the dialog. Returning true keeps it from closing the screen as
            // well.
            if (keyCode == 256) {
                clearPendingAction();
            } else if (keyCode == 257 || keyCode == 335) {
                playAccessClick();
                confirmPendingAction();
            }
            return true;
        }

        // While the box is focused, Enter opens the add dialog (without a click sound). Escape
        // goes to the superclass, and every other key is consumed whether or not the box uses it,
        // which keeps keys such as the inventory key from reaching the container screen's own
        // handling.
        if (this.addPlayerBox != null && this.addPlayerBox.isFocused()) {
            if (keyCode == 257 || keyCode == 335) {
                beginAddConfirmation();
                return true;
            }
            if (keyCode == 256) {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }

            if (this.addPlayerBox.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typing is blocked while a dialog is open, so the edit box cannot change underneath it.
        if (this.pendingAction != PendingAction.NONE) {
            return true;
        }
        if (this.addPlayerBox != null && this.addPlayerBox.isFocused()) {
            return this.addPlayerBox.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.pendingAction != PendingAction.NONE) {
            return true;
        }
        // Any non-zero scroll anywhere on the screen sends exactly one step, whatever its size.
        // Positive scrollY means up.
        if (this.minecraft != null && this.minecraft.gameMode != null && scrollY != 0.0D) {
            selectedRow = -1;
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, scrollY > 0.0D ? SenderChestAccessMenu.BUTTON_SCROLL_UP : SenderChestAccessMenu.BUTTON_SCROLL_DOWN);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Polling before drawing means a new server status appears in the same frame it arrives.
        syncServerStatus();
        super.render(graphics, mouseX, mouseY, partialTick);
    }
}
