/*
 * Client-side screen for a sender chest's upgrade menu. It draws a custom panel with a back
 * button, a family selector (connections, dimensional, and a capacity button that is never
 * enabled), the selected family's ingredient grid and upgrade details, and the player inventory
 * slot backgrounds. Every number shown is read from the menu's getters each frame; the screen
 * itself only keeps UI state: the selected family, the confirmation flag, and the status serial
 * and countdown. The upgrade button only opens a confirmation modal; the back button and the
 * modal's confirm button send button ids to the server through handleInventoryButtonClick.
 * containerTick watches the menu's status serial to show a timed toast and to close the modal when
 * a new status arrives.
 */
package com.brimetra.senderchest.client;

import com.brimetra.senderchest.menu.SenderChestUpgradesMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SenderChestUpgradesScreen extends AbstractContainerScreen<SenderChestUpgradesMenu> {
    /**
     * Back button rectangle, as offsets from leftPos/topPos; renderBg draws it and mouseClicked
     * hit-tests it from the same constants, so changing them moves both together.
     */
    private static final int BACK_X = 18;
    private static final int BACK_Y = 10;
    private static final int BACK_W = 96;
    private static final int BACK_H = 18;

    private static final int LEFT_X = 18;
    private static final int LEFT_Y = 42;
    private static final int LEFT_W = 92;
    private static final int LEFT_H = 116;

    /**
     * The family buttons share X, width and height and differ only in Y; the capacity Y is used
     * for drawing only, since mouseClicked has no branch for it.
     */
    private static final int FAMILY_X = 24;
    private static final int FAMILY_W = 80;
    private static final int FAMILY_H = 20;
    private static final int CONNECTIONS_FAMILY_Y = 50;
    private static final int DIMENSIONAL_FAMILY_Y = 76;
    private static final int CAPACITY_FAMILY_Y = 102;

    private static final int PANEL_X = 114;
    private static final int PANEL_Y = 42;
    private static final int PANEL_W = 186;
    private static final int PANEL_H = 116;
    /**
     * Upgrade button rectangle shared by both families; which upgrade it opens depends on
     * selectedFamily when it is clicked.
     */
    private static final int UPGRADE_X = 205;
    private static final int UPGRADE_Y = 119;
    private static final int UPGRADE_W = 76;
    private static final int UPGRADE_H = 20;
    private static final int CONDITION_Y = 145;
    private static final int DIMENSIONAL_COST_X = 184;

    /**
     * Modal offsets are relative to leftPos/topPos, and the button offsets are relative to the
     * modal origin, so the confirm button sits at leftPos+29+41 = leftPos+70 and topPos+90+58 =
     * topPos+148.
     */
    private static final int CONFIRM_X = 29;
    private static final int CONFIRM_Y = 90;
    private static final int CONFIRM_W = 252;
    private static final int CONFIRM_H = 88;
    private static final int CONFIRM_BUTTON_LEFT_X = 41;
    private static final int CONFIRM_BUTTON_RIGHT_X = 133;
    private static final int CONFIRM_BUTTON_Y = 58;
    private static final int CONFIRM_BUTTON_W = 78;
    private static final int CONFIRM_BUTTON_H = 20;

    private static final int PLAYER_BG_X = 68;
    private static final int PLAYER_BG_Y = 166;
    private static final int PLAYER_BG_W = 174;
    private static final int PLAYER_BG_H = 92;

    /**
     * Number of containerTick calls the status toast stays visible after a new status serial,
     * about five seconds at the standard 20 ticks per second.
     */
    private static final int STATUS_TICKS = 100;

    /**
     * Only two families can be selected; capacity has no constant, so selectedFamily can never
     * point at it.
     */
    private enum UpgradeFamily {
        CONNECTIONS,
        DIMENSIONAL
    }

    /**
     * Each new screen instance starts on connections.
     */
    private UpgradeFamily selectedFamily = UpgradeFamily.CONNECTIONS;
    /**
     * While true, the modal is drawn over everything, tooltips are skipped, and every left click
     * is consumed by the modal handling in mouseClicked.
     */
    private boolean confirming;
    /**
     * Starts at 0, and a serial of 0 is ignored in containerTick, so the first real status (any
     * non-zero serial) always triggers the toast.
     */
    private int lastStatusSerial;
    private int statusTicks;

    /**
     * The 310x268 image size feeds AbstractContainerScreen's calculation of leftPos/topPos, which
     * every other draw and hit test offsets from.
     */
    public SenderChestUpgradesScreen(final SenderChestUpgradesMenu menu, final Inventory inventory, final Component title) {
        super(menu, inventory, title);
        this.imageWidth = 310;
        this.imageHeight = 268;
        this.titleLabelX = 126;
        this.titleLabelY = 16;
        this.inventoryLabelX = 74;
        this.inventoryLabelY = 162;
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX, final int mouseY) {
        final int x = this.leftPos;
        final int y = this.topPos;

        // Outer dark frame, then a lighter body inset by 4 px on each side.
        graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF20172A);
        graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFF392747);

        this.drawButton(graphics, x + BACK_X, y + BACK_Y, BACK_W, BACK_H,
                Component.translatable("gui.senderchest.back_connections"), true, false);

        graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.upgrades_title"),
                x + 190, y + 15, 0xFFF2E9F7);
        // Busy and remote flags are suppressed while an upgrade runs, so the indicator shows
        // neither during an upgrade.
        final boolean signalBusy = this.menu.isSendBusy() && !this.menu.isUpgrading();
        final boolean signalRemote = this.menu.allowsRemoteSwaps() && !this.menu.isUpgrading();
        SenderChestSignalIndicator.draw(graphics, x + 278, y + 13, signalBusy, signalRemote);

        drawCard(graphics, x + LEFT_X, y + LEFT_Y, LEFT_W, LEFT_H);
        drawCard(graphics, x + PANEL_X, y + PANEL_Y, PANEL_W, PANEL_H);
        drawCard(graphics, x + PLAYER_BG_X, y + PLAYER_BG_Y, PLAYER_BG_W, PLAYER_BG_H);

        this.drawButton(graphics, x + FAMILY_X, y + CONNECTIONS_FAMILY_Y, FAMILY_W, FAMILY_H,
                Component.translatable("gui.senderchest.upgrade_family.connections"),
                true, this.selectedFamily == UpgradeFamily.CONNECTIONS);
        this.drawButton(graphics, x + FAMILY_X, y + DIMENSIONAL_FAMILY_Y, FAMILY_W, FAMILY_H,
                Component.translatable("gui.senderchest.upgrade_family.dimensional"),
                true, this.selectedFamily == UpgradeFamily.DIMENSIONAL);
        // Drawn with enabled=false and selected=false, so it always uses the grey disabled
        // colours.
        this.drawButton(graphics, x + FAMILY_X, y + CAPACITY_FAMILY_Y, FAMILY_W, FAMILY_H,
                Component.translatable("gui.senderchest.upgrade_family.capacity"), false, false);

        this.renderSelectedUpgradePanel(graphics, x, y);

        graphics.drawString(this.font, Component.translatable("container.inventory"),
                x + PLAYER_BG_X + 6, y + PLAYER_BG_Y - 4, 0xFFD8CDDF, false);
        // Three rows of nine 18 px slots for the main inventory; the hotbar row below sits at
        // y+231, which is 173 + 3*18 = 227 plus a 4 px gap.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, x + 73 + col * 18, y + 173 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, x + 73 + col * 18, y + 231);
        }
    }

    /**
     * Draws the family header, then centres the hint icon(s) in the space between the header's end
     * (+4 px) and 5 px inside the panel's right edge. hintWidth is 16 for one pearl, or 34 for
     * pearl plus eye (16 + 2 + 16). Example: with 95 px of space and width 16, hintX = hintLeft +
     * 79/2 = hintLeft + 39. Math.max keeps the offset at 0 when the header leaves too little room,
     * so the icons start right after the header.
     */
    private void renderSelectedUpgradePanel(final GuiGraphics graphics, final int x, final int y) {
        final Component header = Component.translatable(this.selectedFamily == UpgradeFamily.CONNECTIONS
                ? "gui.senderchest.connections_upgrade" : "gui.senderchest.dimensional_upgrade");
        final int labelX = x + PANEL_X + 10;
        graphics.drawString(this.font, header, labelX, y + PANEL_Y + 8, 0xFF59D8E8, false);
        final int hintLeft = labelX + this.font.width(header) + 4;
        final int hintRight = x + PANEL_X + PANEL_W - 5;
        final int hintWidth = this.selectedFamily == UpgradeFamily.DIMENSIONAL ? 34 : 16;
        final int hintX = hintLeft + Math.max(0, hintRight - hintLeft - hintWidth) / 2;
        graphics.renderItem(new ItemStack(Items.ENDER_PEARL), hintX, y + 47);
        if (this.selectedFamily == UpgradeFamily.DIMENSIONAL) {
            graphics.renderItem(new ItemStack(Items.ENDER_EYE), hintX + 18, y + 47);
        }
        // Fixed 3x3 ingredient grid on the panel's left side, shared by both families.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                drawSlot(graphics, x + PANEL_X + 11 + col * 18, y + 69 + row * 18);
            }
        }

        if (this.selectedFamily == UpgradeFamily.CONNECTIONS) {
            this.renderConnectionsPanel(graphics, x, y);
        } else {
            this.renderDimensionalPanel(graphics, x, y);
        }
    }

    /**
     * Connections details: link rank, next rank and capacity, and pearl cost while below rank 4;
     * rank 4 is treated as the maximum.
     */
    private void renderConnectionsPanel(final GuiGraphics graphics, final int x, final int y) {
        final int rank = this.menu.getLinkRank();
        final int required = this.menu.getRequiredPearls();
        final int stored = this.menu.getStoredIngredientCount();
        final int textX = x + PANEL_X + 74;

        graphics.drawString(this.font, Component.translatable("gui.senderchest.link_rank", romanRank(rank)), textX, y + 69, 0xFF59D8E8, false);
        if (rank < 4) {
            graphics.drawString(this.font, Component.translatable("gui.senderchest.upgrade_rank_arrow", romanRank(rank), romanRank(this.menu.getNextLinkRank())), textX, y + 82, 0xFFE8DDEF, false);
            graphics.drawString(this.font, Component.translatable("gui.senderchest.upgrade_capacity_arrow", this.menu.getLinkCapacity(), this.menu.getNextLinkCapacity()), textX, y + 94, 0xFFCFC2D6, false);
            // Green when stored pearls cover the requirement, amber otherwise.
            final int ingredientColor = stored >= required ? 0xFF9FE5A4 : 0xFFFFD27A;
            graphics.drawString(this.font, Component.translatable("gui.senderchest.upgrade_cost", stored, required), textX, y + 106, ingredientColor, false);
        } else {
            graphics.drawString(this.font, Component.translatable("gui.senderchest.upgrade_max_rank"), textX, y + 84, 0xFF9FE5A4, false);
            // At max rank the capacity shown is the literal 20, not a value read from the menu.
            graphics.drawString(this.font, Component.translatable("gui.senderchest.upgrade_capacity_max", 20), textX, y + 98, 0xFFCFC2D6, false);
        }

        // Button state comes from the menu's canConfirmLinkUpgrade, not from the local stored >=
        // required check, so the cost line can be green while the button is grey, for example when
        // the machine is busy.
        final boolean ready = this.menu.canConfirmLinkUpgrade();
        this.drawButton(graphics, x + UPGRADE_X, y + UPGRADE_Y, UPGRADE_W, UPGRADE_H,
                Component.translatable(rank >= 4 ? "gui.senderchest.upgrade_max_short" : "gui.senderchest.upgrade_button"),
                ready, false);
        // The condition line is only drawn below max rank; at rank 4 the max text above already
        // says it.
        if (rank < 4) {
            final Component condition = this.connectionsConditionText();
            final int conditionColor = this.conditionColor();
            graphics.drawCenteredString(this.font, condition, x + PANEL_X + PANEL_W / 2, y + CONDITION_Y, conditionColor);
        }
    }

    /**
     * Dimensional details: installed or standard status, plus a combined pearl and eye cost, both
     * of which must be met.
     */
    private void renderDimensionalPanel(final GuiGraphics graphics, final int x, final int y) {
        final int storedPearls = this.menu.getStoredIngredientCount();
        final int requiredPearls = this.menu.getDimensionalUpgradeCost();
        final int storedEyes = this.menu.getStoredEyeCount();
        final int requiredEyes = this.menu.getDimensionalUpgradeEyeCost();
        final int textX = x + PANEL_X + 74;
        final boolean installed = this.menu.isDimensionalUpgraded();

        graphics.drawString(this.font, Component.translatable("gui.senderchest.dimensional_status"), textX, y + 69, 0xFF59D8E8, false);
        graphics.drawString(this.font, Component.translatable(installed
                ? "gui.senderchest.dimensional_installed" : "gui.senderchest.dimensional_standard"), textX, y + 82,
                installed ? 0xFF9FE5A4 : 0xFFE8DDEF, false);
        graphics.drawString(this.font, Component.translatable("gui.senderchest.dimensional_both_required"), textX, y + 94, 0xFFCFC2D6, false);

        final boolean ingredientsReady = storedPearls >= requiredPearls && storedEyes >= requiredEyes;
        // Once installed, the cost line is always green regardless of stored counts.
        final int ingredientColor = installed ? 0xFF9FE5A4 : ingredientsReady ? 0xFF9FE5A4 : 0xFFFFD27A;
        graphics.drawString(this.font, Component.translatable("gui.senderchest.dimensional_cost_compact",
                storedPearls, requiredPearls, storedEyes, requiredEyes), x + DIMENSIONAL_COST_X, y + 106, ingredientColor, false);
        this.drawButton(graphics, x + UPGRADE_X, y + UPGRADE_Y, UPGRADE_W, UPGRADE_H,
                Component.translatable(installed ? "gui.senderchest.dimensional_installed_short" : "gui.senderchest.upgrade_button"),
                this.menu.canConfirmDimensionalUpgrade(), false);
        // If nothing blocks the upgrade and ingredients are short, dimensionalConditionText would
        // fall through to "ready" (it has no ingredient check), so the line is hidden in that case
        // instead.
        final boolean showCondition = this.menu.isUpgrading() || this.menu.isSendBusy()
                || this.menu.allowsRemoteSwaps() || ingredientsReady;
        if (!installed && showCondition) {
            final Component condition = this.dimensionalConditionText();
            graphics.drawCenteredString(this.font, condition, x + PANEL_X + PANEL_W / 2, y + CONDITION_Y, this.conditionColor());
        }
    }

    /**
     * Green while upgrading; otherwise grey when neither remote swaps nor a send is blocking, and
     * red when either one blocks.
     */
    private int conditionColor() {
        return this.menu.isUpgrading() ? 0xFF9FE5A4 : (!this.menu.allowsRemoteSwaps() && !this.menu.isSendBusy()
                ? 0xFFBCAFC6 : 0xFFFF7A7A);
    }

    /**
     * Checks in priority order and returns the first match, so when a send is busy and remote
     * swaps are on, the busy message wins.
     */
    private Component connectionsConditionText() {
        if (this.menu.isUpgrading()) {
            return Component.translatable("gui.senderchest.upgrade_in_progress");
        }
        if (this.menu.isSendBusy()) {
            return Component.translatable("gui.senderchest.upgrade_machine_busy");
        }
        if (this.menu.allowsRemoteSwaps()) {
            return Component.translatable("gui.senderchest.upgrade_turn_remote_off");
        }
        if (this.menu.getLinkRank() >= 4) {
            return Component.translatable("gui.senderchest.upgrade_max_rank");
        }
        if (this.menu.getStoredIngredientCount() < this.menu.getRequiredPearls()) {
            return Component.translatable("gui.senderchest.upgrade_add_ingredients");
        }
        return Component.translatable("gui.senderchest.upgrade_ready");
    }

    /**
     * Same order as the connections text but without an ingredient check; the caller hides the
     * line when ingredients are missing and nothing blocks.
     */
    private Component dimensionalConditionText() {
        if (this.menu.isUpgrading()) {
            return Component.translatable("gui.senderchest.upgrade_in_progress");
        }
        if (this.menu.isSendBusy()) {
            return Component.translatable("gui.senderchest.upgrade_machine_busy");
        }
        if (this.menu.allowsRemoteSwaps()) {
            return Component.translatable("gui.senderchest.upgrade_turn_remote_off");
        }
        if (this.menu.isDimensionalUpgraded()) {
            return Component.translatable("gui.senderchest.dimensional_installed");
        }
        return Component.translatable("gui.senderchest.upgrade_ready");
    }

    /**
     * Selected overrides enabled for border and fill; the label stays bright if either flag is
     * set. Vertical placement assumes 8 px text, so a 20 px button draws its label 6 px down.
     */
    private void drawButton(final GuiGraphics graphics, final int x, final int y, final int width, final int height,
                            final Component label, final boolean enabled, final boolean selected) {
        final int border = selected ? 0xFF59D8E8 : enabled ? 0xFF76618A : 0xFF59545E;
        final int fill = selected ? 0xFF244C58 : enabled ? 0xFF30243B : 0xFF343136;
        final int text = enabled || selected ? 0xFFF2E9F7 : 0xFF85818A;
        graphics.fill(x, y, x + width, y + height, border);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
        graphics.drawCenteredString(this.font, label, x + width / 2, y + (height - 8) / 2, text);
    }

    /**
     * Card with a 1 px border colour around a dark fill.
     */
    private static void drawCard(final GuiGraphics graphics, final int x, final int y, final int width, final int height) {
        graphics.fill(x, y, x + width, y + height, 0xFF76618A);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2B2034);
    }

    /**
     * 18x18 slot drawn as three nested fills: dark outer edge, lighter ring, dark inner square.
     */
    private static void drawSlot(final GuiGraphics graphics, final int x, final int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF160F1C);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF5A4669);
        graphics.fill(x + 2, y + 2, x + 16, y + 16, 0xFF2E2437);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; renderBg draws its own
     * title and inventory label instead.
     */
    @Override
    protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The menu bumps this serial for each new status; comparing it with the last one seen
        // detects new messages without comparing message contents.
        final int serial = this.menu.getStatusSerial();
        // A new non-zero serial restarts the toast countdown and closes any open modal; otherwise
        // the countdown only runs down to 0.
        if (serial != 0 && serial != this.lastStatusSerial) {
            this.lastStatusSerial = serial;
            this.statusTicks = STATUS_TICKS;
            this.confirming = false;
        } else if (this.statusTicks > 0) {
            this.statusTicks--;
        }
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // With the modal open, every left click returns true, even outside the modal, so nothing
        // behind it can be clicked.
        if (button == 0 && this.confirming) {
            final int modalX = this.leftPos + CONFIRM_X;
            final int modalY = this.topPos + CONFIRM_Y;
            if (inside(mouseX, mouseY, modalX + CONFIRM_BUTTON_LEFT_X, modalY + CONFIRM_BUTTON_Y,
                    CONFIRM_BUTTON_W, CONFIRM_BUTTON_H)) {
                // If the client or game mode is missing, the confirm click still closes the modal,
                // but nothing is sent.
                if (this.minecraft != null && this.minecraft.gameMode != null) {
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                            this.selectedFamily == UpgradeFamily.CONNECTIONS
                                    ? SenderChestUpgradesMenu.BUTTON_CONFIRM_LINK_UPGRADE
                                    : SenderChestUpgradesMenu.BUTTON_CONFIRM_DIMENSIONAL_UPGRADE);
                }
                this.confirming = false;
                return true;
            }
            if (inside(mouseX, mouseY, modalX + CONFIRM_BUTTON_RIGHT_X, modalY + CONFIRM_BUTTON_Y,
                    CONFIRM_BUTTON_W, CONFIRM_BUTTON_H)) {
                this.confirming = false;
                return true;
            }
            return true;
        }
        // Converts the click to panel-relative coordinates for the same half-open rectangle tests
        // that inside() performs.
        if (button == 0 && this.minecraft != null && this.minecraft.gameMode != null) {
            final double lx = mouseX - this.leftPos;
            final double ly = mouseY - this.topPos;
            if (lx >= BACK_X && lx < BACK_X + BACK_W && ly >= BACK_Y && ly < BACK_Y + BACK_H) {
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                        SenderChestUpgradesMenu.BUTTON_BACK_CONNECTIONS);
                return true;
            }
            if (lx >= FAMILY_X && lx < FAMILY_X + FAMILY_W
                    && ly >= CONNECTIONS_FAMILY_Y && ly < CONNECTIONS_FAMILY_Y + FAMILY_H) {
                this.selectedFamily = UpgradeFamily.CONNECTIONS;
                this.confirming = false;
                return true;
            }
            if (lx >= FAMILY_X && lx < FAMILY_X + FAMILY_W
                    && ly >= DIMENSIONAL_FAMILY_Y && ly < DIMENSIONAL_FAMILY_Y + FAMILY_H) {
                this.selectedFamily = UpgradeFamily.DIMENSIONAL;
                this.confirming = false;
                return true;
            }
            if (lx >= UPGRADE_X && lx < UPGRADE_X + UPGRADE_W
                    && ly >= UPGRADE_Y && ly < UPGRADE_Y + UPGRADE_H) {
                // The click is consumed even when the upgrade is not ready; only a ready upgrade
                // opens the modal, and readiness is checked again from the menu at click time.
                final boolean ready = this.selectedFamily == UpgradeFamily.CONNECTIONS
                        ? this.menu.canConfirmLinkUpgrade() : this.menu.canConfirmDimensionalUpgrade();
                if (ready) {
                    this.confirming = true;
                }
                return true;
            }
        }
        // Clicks outside the custom controls go to the base screen for normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Pushes drawing 400 units toward the viewer so the dimming layer and modal cover item icons
     * drawn earlier in the frame; popPose restores the matrix for later draws.
     */
    private void renderConfirmation(final GuiGraphics graphics) {
        if (!this.confirming) {
            return;
        }
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 400.0F);

        // Semi-transparent black over the whole window, not just the panel.
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
        final int modalX = this.leftPos + CONFIRM_X;
        final int modalY = this.topPos + CONFIRM_Y;
        graphics.fill(modalX, modalY, modalX + CONFIRM_W, modalY + CONFIRM_H, 0xFF76618A);
        graphics.fill(modalX + 1, modalY + 1, modalX + CONFIRM_W - 1, modalY + CONFIRM_H - 1, 0xFF2B2034);

        if (this.selectedFamily == UpgradeFamily.CONNECTIONS) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.upgrade_confirm_title"),
                    modalX + CONFIRM_W / 2, modalY + 10, 0xFFFFFFFF);
            graphics.drawCenteredString(this.font,
                    Component.translatable("gui.senderchest.upgrade_confirm_body",
                            romanRank(this.menu.getLinkRank()),
                            romanRank(this.menu.getNextLinkRank()),
                            this.menu.getRequiredPearls()),
                    modalX + CONFIRM_W / 2, modalY + 31, 0xFFCFC2D6);
        } else {
            graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.dimensional_confirm_title"),
                    modalX + CONFIRM_W / 2, modalY + 10, 0xFFFFFFFF);
            graphics.drawCenteredString(this.font,
                    Component.translatable("gui.senderchest.dimensional_confirm_body",
                            this.menu.getDimensionalUpgradeCost(), this.menu.getDimensionalUpgradeEyeCost()),
                    modalX + CONFIRM_W / 2, modalY + 31, 0xFFCFC2D6);
        }
        this.drawButton(graphics, modalX + CONFIRM_BUTTON_LEFT_X, modalY + CONFIRM_BUTTON_Y,
                CONFIRM_BUTTON_W, CONFIRM_BUTTON_H, Component.translatable("gui.senderchest.confirm"), true, false);
        this.drawButton(graphics, modalX + CONFIRM_BUTTON_RIGHT_X, modalY + CONFIRM_BUTTON_Y,
                CONFIRM_BUTTON_W, CONFIRM_BUTTON_H, Component.translatable("gui.senderchest.cancel"), true, false);
        graphics.pose().popPose();
    }

    /**
     * Wraps the status message to at most 300 px, or the window width minus 36 if smaller, and
     * shows no more than 2 lines. The box is at least 120 px wide and 10 + 9*lines tall, centred
     * horizontally just above the panel. Example: two lines give h = 28 and by = max(6, topPos -
     * 33), so it never goes above y = 6.
     */
    private void renderStatusToast(final GuiGraphics graphics) {
        if (this.statusTicks <= 0 || this.menu.getStatusMessage() == null) {
            return;
        }
        final Component message = this.menu.getStatusMessage();
        final int maxTextWidth = Math.min(300, this.width - 36);
        // Wraps 16 px narrower than the box limit to leave 8 px padding on each side.
        final List<FormattedCharSequence> lines = this.font.split(message, maxTextWidth - 16);
        final int shown = Math.min(2, lines.size());
        int w = 120;
        for (int i = 0; i < shown; i++) {
            w = Math.max(w, this.font.width(lines.get(i)) + 16);
        }
        final int h = 10 + shown * 9;
        final int bx = (this.width - w) / 2;
        final int by = Math.max(6, this.topPos - h - 5);
        graphics.fill(bx, by, bx + w, by + h, 0xE821172A);
        graphics.fill(bx + 1, by + 1, bx + w - 1, by + h - 1, 0xE8493654);
        for (int i = 0; i < shown; i++) {
            graphics.drawString(this.font, lines.get(i), bx + 8, by + 5 + i * 9, 0xFFF6EDF8, false);
        }
    }

    /**
     * Base render (background, slots, items) comes first, then the toast, then either the modal or
     * slot tooltips, so tooltips never show through an open modal.
     */
    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderStatusToast(graphics);
        if (this.confirming) {
            this.renderConfirmation(graphics);
        } else {
            this.renderTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * Half-open bounds: a click exactly at x + width falls outside.
     */
    private static boolean inside(final double mouseX, final double mouseY, final int x, final int y, final int width, final int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Clamps the rank to 1..4 before mapping, so 0 or a negative rank shows "I" and anything above
     * 4 shows "IV".
     */
    private static String romanRank(final int rank) {
        return switch (Math.max(1, Math.min(4, rank))) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> "IV";
        };
    }
}
