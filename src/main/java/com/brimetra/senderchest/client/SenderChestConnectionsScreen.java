/*
 * Client-side screen for a sender chest's connections tab. It draws everything by hand with
 * rectangle fills and text: the tab row, a card for this chest (name field, identity, remote-swap
 * toggle) and a scrollable list of destination rows. Server state comes from the menu as GUI-data
 * tags, busy flags and a status serial and code; containerTick polls the name and status, and each
 * frame reads the rest. Clicks and keys become menu button clicks or network payloads. Leaving
 * with an unsaved name opens a save/discard/cancel prompt, and removing a connection opens a
 * confirm prompt; while either is open the input handlers swallow everything. The render methods
 * and mouseClicked each work out the same rectangles from the shared constants, so any layout
 * change has to be made in both.
 */
package com.brimetra.senderchest.client;

import com.brimetra.senderchest.menu.SenderChestConnectionsMenu;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

public final class SenderChestConnectionsScreen extends AbstractContainerScreen<SenderChestConnectionsMenu> {
	/**
	 * Layout constants are pixel offsets from leftPos/topPos. Drawing uses them, and mouseClicked
	 * repeats the same arithmetic to hit-test.
	 */
	private static final int TAB_Y = 10;
	private static final int TAB_H = 18;
	private static final int CARGO_X = 18;
	private static final int CARGO_W = 66;
	private static final int CONNECTIONS_X = 88;
	private static final int CONNECTIONS_W = 104;
	private static final int ACCESS_X = 196;
	private static final int ACCESS_W = 72;
	/**
	 * The Upgrades button shares the Access tab's x and width but sits below the tab row, at y 30
	 * to 41, while the tab spans y 10 to 28, so the two never overlap.
	 */
	private static final int UPGRADES_X = 196;
	private static final int UPGRADES_Y = 30;
	private static final int UPGRADES_W = 72;
	private static final int UPGRADES_H = 11;
	private static final int REFRESH_X = 272;
	private static final int REFRESH_W = 28;
	private static final int SOURCE_X = 18;
	private static final int SOURCE_Y = 42;
	private static final int CARD_W = 274;
	private static final int SOURCE_H = 84;
	private static final int DEST_Y = 136;
	private static final int DEST_H = 174;
	/**
	 * Four 34px rows starting at y 158 end at 294, inside the destination card (136 to 310). Each
	 * row is drawn 32px tall, leaving a 2px gap that still counts as part of that row when
	 * clicked.
	 */
	private static final int DEST_ROW_START_Y = 158;
	private static final int DEST_ROW_H = 34;
	private static final int VISIBLE_DESTINATION_ROWS = 4;
	private static final int DEST_COPY_W = 30;
	private static final int DEST_COPY_H = 10;
	private static final int DEST_REMOVE_W = 12;
	private static final int DEST_REMOVE_H = 10;
	/**
	 * The removal prompt uses these values. The unsaved-name prompt reuses REMOVE_MODAL_X but
	 * hard-codes its own y (84), height (78) and button boxes, both when drawing and when
	 * clicking.
	 */
	private static final int REMOVE_MODAL_X = 43;
	private static final int REMOVE_MODAL_Y = 92;
	private static final int REMOVE_MODAL_W = 224;
	private static final int REMOVE_MODAL_H = 108;
	private static final int REMOVE_CONFIRM_X = 70;
	private static final int REMOVE_CANCEL_X = 170;
	private static final int REMOVE_BUTTON_Y = 166;
	private static final int REMOVE_BUTTON_W = 70;
	private static final int REMOVE_BUTTON_H = 18;
	/**
	 * These cooldowns are client-side throttles only, measured with Util.getMillis. They stop
	 * repeat sends or copies from this screen and do not change anything on the server.
	 */
	private static final long DESTINATION_SELECT_COOLDOWN_MS = 2000L;
	private static final long UUID_COPY_COOLDOWN_MS = 2000L;
	private static final long REFRESH_COOLDOWN_MS = 2000L;
	private static final int NAME_FIELD_X = 30;
	private static final int NAME_FIELD_Y = 62;
	private static final int NAME_FIELD_W = 190;
	private static final int NAME_FIELD_H = 18;
	private static final int RENAME_X = 224;
	private static final int RENAME_W = 56;
	private static final int REMOTE_X = 164;
	private static final int REMOTE_Y = 107;
	private static final int REMOTE_W = 116;
	private static final int REMOTE_H = 16;
	private static final long STATUS_DURATION_MS = 6000L;
	private static final int SOURCE_UUID_HIGHLIGHT = 0xFF8FE39B;
	private static final int DEST_UUID_HIGHLIGHT = 0xFFFFD27A;
	private static final int CONNECTIONS_ACCENT = 0xFF59D8E8;
	private static final int CAPACITY_AVAILABLE = 0xFF9FE5A4;
	private static final int CAPACITY_FULL = 0xFFFF7A7A;
	private static final int DIMENSION_OVERWORLD = 0xFF65A9FF;
	private static final int DIMENSION_NETHER = 0xFFC9675D;
	private static final int DIMENSION_END = 0xFF55D6A6;

	/**
	 * The destination held while the unsaved-name prompt is open. NONE means no prompt, and render
	 * and every input handler branch on this value.
	 */
	private enum PendingNavigation {
		NONE,
		CARGO,
		ACCESS,
		UPGRADES,
		CLOSE
	}

	private EditBox nameBox;
	/**
	 * The name last reported by the server or last submitted from here. hasUnsavedName compares
	 * the trimmed field against it.
	 */
	private String lastServerName = "";
	/**
	 * Stays false until the server reports a non-blank name. Until then the name box is inactive,
	 * clicks on it are swallowed and submitRename refuses to send.
	 */
	private boolean nameFieldInitializedFromServer;
	private Component statusMessage;
	private long statusUntilMs;
	/**
	 * Starting at -1 lets the first tick handle whatever status serial the menu already holds.
	 * After that, a message appears only when the serial changes, so repeating the same status
	 * code is still detected.
	 */
	private int lastStatusSerial = -1;
	private PendingNavigation pendingNavigation = PendingNavigation.NONE;
	/**
	 * Set just before calling super.onClose, so the overridden onClose closes directly instead of
	 * going back through the unsaved-name check.
	 */
	private boolean forceClose;
	/**
	 * Index of the first visible destination. clampDestinationScroll keeps it between 0 and count
	 * - 4.
	 */
	private int destinationScrollOffset;
	private long localDestinationSelectCooldownUntilMs;
	private long localUuidCopyCooldownUntilMs;
	private long localRefreshCooldownUntilMs;
	private boolean destinationListFocused;
	/**
	 * Destination highlighted for keyboard use, or -1 for none. It is drawn only while
	 * destinationListFocused is true.
	 */
	private int keyboardDestinationIndex = -1;
	/**
	 * State of the removal prompt: the UUID sent on confirm and the display name shown in the body
	 * text.
	 */
	private boolean pendingConnectionRemoval;
	private String pendingRemoveUuid = "";
	private String pendingRemoveName = "";

	/**
	 * The panel is 310x326. The inventory label is placed at y 1000, far outside it, and
	 * renderLabels draws nothing anyway.
	 */
	public SenderChestConnectionsScreen(SenderChestConnectionsMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.imageWidth = 310;
		this.imageHeight = 326;
		this.titleLabelX = 18;
		this.titleLabelY = 30;
		this.inventoryLabelY = 1000;
	}

	@Override
	protected void init() {
		super.init();
		// init runs again on a window resize and builds a new EditBox each time, so text being
		// typed is carried over to the new box.
		String typedName = this.nameBox == null ? "" : this.nameBox.getValue();
		this.nameBox = new EditBox(this.font, this.leftPos + NAME_FIELD_X, this.topPos + NAME_FIELD_Y, NAME_FIELD_W, NAME_FIELD_H, Component.translatable("gui.senderchest.rename"));
		this.nameBox.setMaxLength(32);
		this.nameBox.setHint(Component.translatable("gui.senderchest.rename_hint"));
		this.nameBox.setValue(typedName);
		// The box only becomes active once a server name has been seeded. The call after this
		// seeds it now if the data is already present.
		this.nameBox.active = this.nameFieldInitializedFromServer;
		this.addRenderableWidget(this.nameBox);
		this.initializeNameFieldFromServer();
		this.destinationListFocused = false;
		// Keyboard navigation starts from the server-selected destination, but with list focus
		// off, so no row is highlighted yet.
		this.keyboardDestinationIndex = this.menu.getSelectedDestinationIndex();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// The name is synced before the status, so a STATUS_RENAMED message arriving on the same
		// tick can use the freshly adopted lastServerName.
		this.syncNameField();
		this.syncServerStatus();
	}

	/**
	 * Fills the box from the source marker's "Name" exactly once. A blank name leaves the field
	 * unseeded so syncNameField retries on the next tick. On success the box is enabled and
	 * focused, with the caret at the end ready for editing.
	 */
	private void initializeNameFieldFromServer() {
		if (this.nameBox == null || this.nameFieldInitializedFromServer) {
			return;
		}
		CompoundTag data = SenderChestConnectionsMenu.readGuiData(this.menu.getSourceMarker());
		String serverName = data.getString("Name");
		if (serverName.isBlank()) {
			return;
		}
		this.lastServerName = serverName;
		this.nameBox.setValue(serverName);
		this.nameFieldInitializedFromServer = true;
		this.nameBox.active = true;
		this.nameBox.setFocused(true);
		this.moveRenameCaretToEnd();
	}

	/**
	 * Before seeding this only retries the seeding. After seeding it records each new non-blank
	 * server name, but writes it into the box only when the user isn't editing and no prompt is
	 * open. A focused edit therefore keeps its text and then counts as unsaved against the new
	 * name.
	 */
	private void syncNameField() {
		if (this.nameBox == null) {
			return;
		}
		if (!this.nameFieldInitializedFromServer) {
			this.initializeNameFieldFromServer();
			return;
		}

		CompoundTag data = SenderChestConnectionsMenu.readGuiData(this.menu.getSourceMarker());
		String serverName = data.getString("Name");
		if (serverName.isBlank() || serverName.equals(this.lastServerName)) {
			return;
		}

		this.lastServerName = serverName;
		if (!this.nameBox.isFocused() && this.pendingNavigation == PendingNavigation.NONE) {
			this.nameBox.setValue(serverName);
			this.moveRenameCaretToEnd();
		}
	}


	/**
	 * Setting the highlight position to the same spot as the cursor leaves no text selected.
	 */
	private void moveRenameCaretToEnd() {
		if (this.nameBox == null) {
			return;
		}
		int end = this.nameBox.getValue().length();
		this.nameBox.setCursorPosition(end);
		this.nameBox.setHighlightPos(end);
	}

	/**
	 * Acts only when the menu's status serial differs from the last one seen. It maps the status
	 * code to a translated message, and codes it does not know produce no message. The four
	 * success codes also play the UI click sound. STATUS_RENAMED names the chest from
	 * lastServerName and falls back to "Senderchest" when that is blank.
	 */
	private void syncServerStatus() {
		int serial = this.menu.getStatusSerial();
		if (serial == this.lastStatusSerial) {
			return;
		}
		this.lastStatusSerial = serial;

		int code = this.menu.getStatusCode();
		Component message = switch (code) {
			case SenderChestConnectionsMenu.STATUS_REMOTE_ENABLED -> Component.translatable("message.senderchest.remote_swaps_enabled");
			case SenderChestConnectionsMenu.STATUS_REMOTE_DISABLED -> Component.translatable("message.senderchest.remote_swaps_disabled");
			case SenderChestConnectionsMenu.STATUS_REMOTE_COOLDOWN -> Component.translatable("message.senderchest.remote_swaps_cooldown");
			case SenderChestConnectionsMenu.STATUS_RENAMED -> Component.translatable("message.senderchest.renamed", this.lastServerName == null || this.lastServerName.isBlank() ? "Senderchest" : this.lastServerName);
			case SenderChestConnectionsMenu.STATUS_RENAME_INVALID -> Component.translatable("message.senderchest.rename_invalid");
			case SenderChestConnectionsMenu.STATUS_DESTINATION_SELECTED -> Component.translatable("message.senderchest.destination_selected");
			case SenderChestConnectionsMenu.STATUS_DESTINATION_COOLDOWN -> Component.translatable("message.senderchest.destination_cooldown");
			case SenderChestConnectionsMenu.STATUS_UPGRADING -> Component.translatable("message.senderchest.upgrade_busy");
			case SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVED -> Component.translatable("message.senderchest.connection_removed");
			case SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVE_BUSY -> Component.translatable("message.senderchest.connection_remove_busy");
			case SenderChestConnectionsMenu.STATUS_CONNECTION_REMOVE_INVALID -> Component.translatable("message.senderchest.connection_remove_invalid");
			default -> null;
		};
		if ((code == SenderChestConnectionsMenu.STATUS_REMOTE_ENABLED
			|| code == SenderChestConnectionsMenu.STATUS_REMOTE_DISABLED
			|| code == SenderChestConnectionsMenu.STATUS_RENAMED
			|| code == SenderChestConnectionsMenu.STATUS_DESTINATION_SELECTED)
			&& this.minecraft != null) {
			this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
		}
		if (message != null) {
			this.showStatus(message);
		}
	}

	/**
	 * Replaces any message already showing and restarts the 6-second window.
	 */
	private void showStatus(Component message) {
		this.statusMessage = message;
		this.statusUntilMs = Util.getMillis() + STATUS_DURATION_MS;
	}

	private boolean isStatusVisible() {
		return this.statusMessage != null && Util.getMillis() < this.statusUntilMs;
	}

	/**
	 * Draws the whole panel from live menu data on every frame: the frame, the tabs and signal
	 * indicator, the source card, the capacity counter, the hover hint, then either the empty-list
	 * text or up to four destination rows with a range label.
	 */
	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		int x = this.leftPos;
		int y = this.topPos;
		graphics.fill(x, y, x + this.imageWidth, y + this.imageHeight, 0xFF20172A);
		graphics.fill(x + 4, y + 4, x + this.imageWidth - 4, y + this.imageHeight - 4, 0xFF392747);

		CompoundTag sourceData = SenderChestConnectionsMenu.readGuiData(this.menu.getSourceMarker());
		// A source tag without "AllowRemoteSwaps" counts as remote swaps being on.
		boolean sourceAllowsRemote = !sourceData.contains("AllowRemoteSwaps") || sourceData.getBoolean("AllowRemoteSwaps");
		boolean sourceBusy = this.menu.isSourceBusy();
		boolean sourceUpgrading = this.menu.isSourceUpgrading();

		this.drawTab(graphics, x, y, CARGO_X, CARGO_W, Component.translatable("gui.senderchest.tab_cargo"), false);
		this.drawTab(graphics, x, y, CONNECTIONS_X, CONNECTIONS_W, Component.translatable("gui.senderchest.tab_connections"), true);
		SenderChestSignalIndicator.draw(graphics, x + CONNECTIONS_X + 7, y + TAB_Y + 4, sourceBusy, sourceAllowsRemote);
		this.drawTab(graphics, x, y, ACCESS_X, ACCESS_W, Component.translatable("gui.senderchest.tab_access"), false);

		this.drawRefreshButton(graphics, x + REFRESH_X, y + TAB_Y, REFRESH_W, TAB_H, Util.getMillis() < this.localRefreshCooldownUntilMs);
		// Upgrades is shown enabled only when the source is neither busy nor upgrading and remote
		// swaps are off. mouseClicked checks the same three conditions before acting.
		boolean upgradesEnabled = !sourceBusy && !sourceUpgrading && !sourceAllowsRemote;
		this.drawUpgradesButton(graphics, x + UPGRADES_X, y + UPGRADES_Y, UPGRADES_W, UPGRADES_H, upgradesEnabled);
		// The hint below the panel appears only when the pointer is over Upgrades and remote swaps
		// are the reason it is disabled.
		boolean hoveringDisabledUpgradesForRemote = sourceAllowsRemote
			&& mouseX >= x + UPGRADES_X && mouseX < x + UPGRADES_X + UPGRADES_W
			&& mouseY >= y + UPGRADES_Y && mouseY < y + UPGRADES_Y + UPGRADES_H;

		this.drawCard(graphics, x + SOURCE_X, y + SOURCE_Y, CARD_W, SOURCE_H);
		this.drawCard(graphics, x + SOURCE_X, y + DEST_Y, CARD_W, DEST_H);

		graphics.drawString(this.font, Component.translatable("gui.senderchest.this_senderchest"), x + 30, y + 48, 0xFFE8DDEF, false);
		// A busy source takes priority over the remote-swap setting in both the status key and its
		// colour.
		String sourceState = sourceBusy ? "busy" : sourceAllowsRemote ? "available" : "remote_swaps_off";
		Component sourceStatus = Component.translatable("gui.senderchest.connection_status." + sourceState);
		int sourceStatusColor = sourceBusy ? 0xFFFFB45E : sourceAllowsRemote ? CAPACITY_AVAILABLE : CAPACITY_FULL;
		graphics.drawString(this.font, sourceStatus, x + SOURCE_X + CARD_W - this.font.width(sourceStatus) - 8, y + 48, sourceStatusColor, false);

		this.drawRenameButton(graphics, x + RENAME_X, y + NAME_FIELD_Y, RENAME_W, NAME_FIELD_H);
		this.drawIdentityDetails(graphics, x + 30, y + 87, sourceData, true);

		this.drawRemoteToggle(graphics, x + REMOTE_X, y + REMOTE_Y, REMOTE_W, REMOTE_H, sourceAllowsRemote);

		int count = this.menu.getDestinationCount();
		// A missing LinkRank counts as 1. The rank is clamped to 1..4 and mapped to a capacity of
		// 1, 5, 10 or 20. For example, rank 3 with 10 destinations shows "10/10" in the full
		// colour, and a stored rank of 0 clamps to 1 and gives a capacity of 1.
		int rank = sourceData.contains("LinkRank") ? sourceData.getInt("LinkRank") : 1;
		int capacity = switch (Math.max(1, Math.min(4, rank))) {
			case 1 -> 1;
			case 2 -> 5;
			case 3 -> 10;
			default -> 20;
		};
		// The destination count can shrink between frames, so the offset is clamped before it is
		// used to index rows.
		this.clampDestinationScroll(count);
		Component connectionsLabel = Component.translatable("gui.senderchest.connections_label");
		graphics.drawString(this.font, connectionsLabel, x + 30, y + DEST_Y + 8, CONNECTIONS_ACCENT, false);
		String capacityText = count + "/" + capacity;
		int capacityColor = count >= capacity ? CAPACITY_FULL : CAPACITY_AVAILABLE;
		graphics.drawString(this.font, capacityText, x + 30 + this.font.width(connectionsLabel) + 5, y + DEST_Y + 8, capacityColor, false);
		graphics.drawString(this.font, Component.translatable("gui.senderchest.select_destination_hint"), x + 150, y + DEST_Y + 8, 0xFFBCAFC6, false);

		if (hoveringDisabledUpgradesForRemote) {
			graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.upgrades_remote_hover"), x + this.imageWidth / 2, y + this.imageHeight - 13, DEST_UUID_HIGHLIGHT);
		}

		if (count == 0) {
			graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.no_connections"), x + SOURCE_X + CARD_W / 2, y + DEST_Y + 64, 0xFFCFC2D6);
			return;
		}

		// For example, with count 6 and offset 2, shown is min(4, 4) = 4 rows, covering indexes 2
		// to 5.
		int shown = Math.min(VISIBLE_DESTINATION_ROWS, count - this.destinationScrollOffset);
		for (int row = 0; row < shown; row++) {
			int connectionIndex = this.destinationScrollOffset + row;
			CompoundTag data = SenderChestConnectionsMenu.readGuiData(this.menu.getDestinationMarker(connectionIndex));
			int rowX = x + SOURCE_X + 6;
			int rowY = y + DEST_ROW_START_Y + row * DEST_ROW_H;
			this.drawDestinationRow(graphics, rowX, rowY, CARD_W - 12, DEST_ROW_H - 2, data, this.menu.isDestinationBusy(connectionIndex), this.destinationListFocused && this.keyboardDestinationIndex == connectionIndex);
		}

		if (count > VISIBLE_DESTINATION_ROWS) {
			// The range label is one-based. With offset 2 and count 6 it reads "3-6 / 6".
			String scrollText = (this.destinationScrollOffset + 1) + "-" + Math.min(count, this.destinationScrollOffset + VISIBLE_DESTINATION_ROWS) + " / " + count;
			graphics.drawString(this.font, scrollText, x + SOURCE_X + CARD_W - this.font.width(scrollText) - 7, y + DEST_Y + DEST_H - 11, 0xFF9F91AA, false);
		}
	}

	/**
	 * Draws the full UUID line, the colour-coded dimension and position line and, for the source
	 * card only, the clamped link rank in Roman numerals. The position shows "—" when the tag has
	 * no "X" key.
	 */
	private void drawIdentityDetails(GuiGraphics graphics, int x, int y, CompoundTag data, boolean source) {
		String uuid = data.getString("Uuid");
		String rawDimension = data.getString("Dimension");
		String dimension = prettyDimension(rawDimension);
		String pos = data.contains("X") ? data.getInt("X") + ", " + data.getInt("Y") + ", " + data.getInt("Z") : "—";

		this.drawUuidLine(graphics, x, y, uuid, source ? SOURCE_UUID_HIGHLIGHT : DEST_UUID_HIGHLIGHT);
		this.drawLocationLine(graphics, x, y + 12, rawDimension, dimension, pos, 0xFFCFC2D6);
		if (source && data.contains("LinkRank")) {
			int rank = Math.max(1, Math.min(4, data.getInt("LinkRank")));
			graphics.drawString(this.font, Component.translatable("gui.senderchest.link_rank", romanRank(rank)), x, y + 24, CONNECTIONS_ACCENT, false);
		}
	}

	/**
	 * A busy flag from the menu overrides the row's stored "State". The border shows keyboard
	 * focus first, then selection; the fill depends only on selection.
	 */
	private void drawDestinationRow(GuiGraphics graphics, int x, int y, int width, int height, CompoundTag data, boolean busy, boolean keyboardFocused) {
		String name = data.getString("Name");
		String state = busy ? "BUSY" : data.getString("State");
		String uuid = data.getString("Uuid");
		boolean selected = data.getBoolean("Selected");
		String rawDimension = data.getString("Dimension");
		String dimension = prettyDimension(rawDimension);
		String pos = data.contains("X") ? data.getInt("X") + ", " + data.getInt("Y") + ", " + data.getInt("Z") : "—";

		int border = keyboardFocused ? 0xFFF0D7FF : selected ? CONNECTIONS_ACCENT : 0xFF5E4B6C;
		int fill = selected ? 0xFF243E48 : 0xFF241B2C;
		graphics.fill(x, y, x + width, y + height, border);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);

		int statusColor = switch (state) {
			case "AVAILABLE" -> CAPACITY_AVAILABLE;
			case "BUSY" -> 0xFFFFB45E;
			case "REMOTE_SWAPS_OFF", "PACKED_OR_UNAVAILABLE", "UNAVAILABLE" -> CAPACITY_FULL;
			default -> 0xFFCFC2D6;
		};

		graphics.drawString(this.font, name.isBlank() ? "—" : name, x + 5, y + 3, 0xFFFFFFFF, false);
		// The state is lower-cased to build the translation key, so "BUSY" uses the same key as
		// the source card's busy label.
		Component status = Component.translatable("gui.senderchest.connection_status." + state.toLowerCase(java.util.Locale.ROOT));
		graphics.drawString(this.font, status, x + width - this.font.width(status) - 5, y + 3, statusColor, false);
		// Controls are laid out from the right edge. With the 262px row width, copy starts 228px
		// in and remove 213px in, and the UUID may use 204px. mouseClicked repeats this arithmetic
		// for hit-testing.
		int copyX = x + width - DEST_COPY_W - 4;
		int removeX = copyX - DEST_REMOVE_W - 3;
		this.drawUuidCompact(graphics, x + 5, y + 13, uuid, removeX - (x + 5) - 4);
		this.drawRemoveConnectionButton(graphics, removeX, y + 12, DEST_REMOVE_W, DEST_REMOVE_H);
		this.drawCopyButton(graphics, copyX, y + 12, DEST_COPY_W, DEST_COPY_H, Util.getMillis() < this.localUuidCopyCooldownUntilMs);
		this.drawLocationLine(graphics, x + 5, y + 22, rawDimension, dimension, pos, 0xFFAFA1B8);
	}

	/**
	 * Draws the dimension, then a neutral separator, then the position in the dimension colour.
	 * Each piece starts where the previous one's measured width ends.
	 */
	private void drawLocationLine(GuiGraphics graphics, int x, int y, String rawDimension, String displayDimension, String pos, int neutralColor) {
		int dimensionColor = dimensionColor(rawDimension, neutralColor);
		graphics.drawString(this.font, displayDimension, x, y, dimensionColor, false);
		int cursorX = x + this.font.width(displayDimension);
		String separator = " · ";
		graphics.drawString(this.font, separator, cursorX, y, neutralColor, false);
		graphics.drawString(this.font, pos, cursorX + this.font.width(separator), y, dimensionColor, false);
	}

	/**
	 * Only the three vanilla dimension ids get their own colour; anything else, including null,
	 * uses the caller's neutral colour.
	 */
	private static int dimensionColor(String raw, int fallback) {
		return switch (raw == null ? "" : raw) {
			case "minecraft:overworld" -> DIMENSION_OVERWORLD;
			case "minecraft:the_nether" -> DIMENSION_NETHER;
			case "minecraft:the_end" -> DIMENSION_END;
			default -> fallback;
		};
	}

	/**
	 * The first four characters are highlighted. The rest is drawn whole if it fits in the space
	 * left; otherwise it is cut to its first 22 characters plus "...", a character cut rather than
	 * a width-based one. A null or blank UUID shows "—".
	 */
	private void drawUuidCompact(GuiGraphics graphics, int x, int y, String uuid, int maxWidth) {
		String label = "UUID: ";
		graphics.drawString(this.font, label, x, y, 0xFFCFC2D6, false);
		int cursorX = x + this.font.width(label);
		int remainingWidth = Math.max(0, maxWidth - this.font.width(label));
		if (uuid == null || uuid.isBlank()) {
			graphics.drawString(this.font, "—", cursorX, y, 0xFFCFC2D6, false);
			return;
		}
		int prefixLength = Math.min(4, uuid.length());
		String prefix = uuid.substring(0, prefixLength);
		String rest = uuid.substring(prefixLength);
		graphics.drawString(this.font, prefix, cursorX, y, DEST_UUID_HIGHLIGHT, false);
		int restX = cursorX + this.font.width(prefix);
		remainingWidth = Math.max(0, remainingWidth - this.font.width(prefix));
		if (this.font.width(rest) <= remainingWidth) {
			graphics.drawString(this.font, rest, restX, y, 0xFFCFC2D6, false);
		} else {
			int shownChars = Math.min(22, rest.length());
			graphics.drawString(this.font, rest.substring(0, shownChars) + "...", restX, y, 0xFFCFC2D6, false);
		}
	}

	/**
	 * While cooling down, the border, fill and text are dimmed; the button is still drawn at the
	 * same place.
	 */
	private void drawCopyButton(GuiGraphics graphics, int x, int y, int width, int height, boolean coolingDown) {
		int border = coolingDown ? 0xFF554B5D : 0xFF76618A;
		int fill = coolingDown ? 0xFF262229 : 0xFF30243B;
		int text = coolingDown ? 0xFF857C8B : 0xFFF2E9F7;
		graphics.fill(x, y, x + width, y + height, border);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.copy_uuid_short"), x + width / 2, y + 1, text);
	}

	private void drawRemoveConnectionButton(GuiGraphics graphics, int x, int y, int width, int height) {
		graphics.fill(x, y, x + width, y + height, 0xFFD95656);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF6A2323);
		graphics.drawCenteredString(this.font, "X", x + width / 2, y + 1, 0xFFFFFFFF);
	}

	/**
	 * Caps the offset so the last page stays full when possible. For example, count 7 with offset
	 * 5 becomes 3, and count 3 always gives 0.
	 */
	private void clampDestinationScroll(int count) {
		int maxOffset = Math.max(0, count - VISIBLE_DESTINATION_ROWS);
		this.destinationScrollOffset = Math.max(0, Math.min(this.destinationScrollOffset, maxOffset));
	}

	/**
	 * Unlike drawUuidCompact, this draws the rest of the UUID without any width limit.
	 */
	private void drawUuidLine(GuiGraphics graphics, int x, int y, String uuid, int highlightColor) {
		graphics.drawString(this.font, "UUID: ", x, y, 0xFFCFC2D6, false);
		int cursorX = x + this.font.width("UUID: ");
		if (uuid == null || uuid.isBlank()) {
			graphics.drawString(this.font, "—", cursorX, y, 0xFFCFC2D6, false);
			return;
		}
		int prefixLength = Math.min(4, uuid.length());
		String prefix = uuid.substring(0, prefixLength);
		String rest = uuid.substring(prefixLength);
		graphics.drawString(this.font, prefix, cursorX, y, highlightColor, false);
		graphics.drawString(this.font, rest, cursorX + this.font.width(prefix), y, 0xFFCFC2D6, false);
	}

	/**
	 * Null or blank gives "—". The three vanilla ids get short names, and any other id is shown
	 * unchanged.
	 */
	private static String prettyDimension(String raw) {
		if (raw == null || raw.isBlank()) {
			return "—";
		}
		return switch (raw) {
			case "minecraft:overworld" -> "Overworld";
			case "minecraft:the_nether" -> "Nether";
			case "minecraft:the_end" -> "End";
			default -> raw;
		};
	}

	/**
	 * Out-of-range ranks are clamped, so 0 shows "I" and 9 shows "IV".
	 */
	private static String romanRank(int rank) {
		return switch (Math.max(1, Math.min(4, rank))) {
			case 1 -> "I";
			case 2 -> "II";
			case 3 -> "III";
			default -> "IV";
		};
	}

	/**
	 * Opens the removal prompt only for rows that carry a UUID, falling back to "Senderchest" when
	 * the row has no name. The name box loses focus so no caret shows behind the prompt.
	 */
	private void beginConnectionRemoval(CompoundTag data) {
		String uuid = data.getString("Uuid");
		if (uuid.isBlank()) {
			return;
		}
		this.pendingConnectionRemoval = true;
		this.pendingRemoveUuid = uuid;
		String name = data.getString("Name");
		this.pendingRemoveName = name.isBlank() ? "Senderchest" : name;
		if (this.nameBox != null) {
			this.nameBox.setFocused(false);
		}
	}

	/**
	 * Sends the removal request and closes the prompt straight away. The list changes only when
	 * the menu's destination data changes.
	 */
	private void confirmConnectionRemoval() {
		if (!this.pendingConnectionRemoval || this.pendingRemoveUuid.isBlank()) {
			this.clearConnectionRemoval();
			return;
		}
		net.neoforged.neoforge.network.PacketDistributor.sendToServer(
			new com.brimetra.senderchest.network.RemoveConnectionPayload(this.menu.containerId, this.pendingRemoveUuid)
		);
		this.clearConnectionRemoval();
	}

	private void clearConnectionRemoval() {
		this.pendingConnectionRemoval = false;
		this.pendingRemoveUuid = "";
		this.pendingRemoveName = "";
	}

	/**
	 * Pushed to z 400 and drawn after super.render, so the dimming layer and the box sit above
	 * widgets and slots. The body is wrapped to the modal width minus 24px, and the button boxes
	 * match the ones mouseClicked tests.
	 */
	private void renderConnectionRemovePrompt(GuiGraphics graphics) {
		graphics.pose().pushPose();
		graphics.pose().translate(0.0F, 0.0F, 400.0F);
		graphics.fill(0, 0, this.width, this.height, 0x99000000);
		int x = this.leftPos + REMOVE_MODAL_X;
		int y = this.topPos + REMOVE_MODAL_Y;
		graphics.fill(x, y, x + REMOVE_MODAL_W, y + REMOVE_MODAL_H, 0xFF8E5151);
		graphics.fill(x + 1, y + 1, x + REMOVE_MODAL_W - 1, y + REMOVE_MODAL_H - 1, 0xFF35202A);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.confirm_connection_remove_title"), x + REMOVE_MODAL_W / 2, y + 10, 0xFFFFFFFF);
		Component body = Component.translatable("gui.senderchest.confirm_connection_remove_body", this.pendingRemoveName);
		int lineY = y + 29;
		for (var line : this.font.split(body, REMOVE_MODAL_W - 24)) {
			graphics.drawCenteredString(this.font, line, x + REMOVE_MODAL_W / 2, lineY, 0xFFFFD6D6);
			lineY += this.font.lineHeight + 2;
		}
		int confirmX = this.leftPos + REMOVE_CONFIRM_X;
		int cancelX = this.leftPos + REMOVE_CANCEL_X;
		int buttonY = this.topPos + REMOVE_BUTTON_Y;
		graphics.fill(confirmX, buttonY, confirmX + REMOVE_BUTTON_W, buttonY + REMOVE_BUTTON_H, 0xFFD95656);
		graphics.fill(confirmX + 1, buttonY + 1, confirmX + REMOVE_BUTTON_W - 1, buttonY + REMOVE_BUTTON_H - 1, 0xFF6A2323);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.remove_connection"), confirmX + REMOVE_BUTTON_W / 2, buttonY + 5, 0xFFFFFFFF);
		graphics.fill(cancelX, buttonY, cancelX + REMOVE_BUTTON_W, buttonY + REMOVE_BUTTON_H, 0xFF766B7D);
		graphics.fill(cancelX + 1, buttonY + 1, cancelX + REMOVE_BUTTON_W - 1, buttonY + REMOVE_BUTTON_H - 1, 0xFF302A35);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.cancel"), cancelX + REMOVE_BUTTON_W / 2, buttonY + 5, 0xFFFFFFFF);
		graphics.pose().popPose();
	}

	/**
	 * With no destinations, list focus and the keyboard index are cleared. Otherwise the index is
	 * clamped into range, the name box loses focus, and the list scrolls so the row is visible.
	 */
	private void focusDestinationList(int index) {
		int count = this.menu.getDestinationCount();
		if (count <= 0) {
			this.destinationListFocused = false;
			this.keyboardDestinationIndex = -1;
			return;
		}
		this.destinationListFocused = true;
		if (this.nameBox != null) {
			this.nameBox.setFocused(false);
		}
		this.keyboardDestinationIndex = Math.max(0, Math.min(index, count - 1));
		this.ensureKeyboardDestinationVisible(count);
	}

	/**
	 * Scrolls by the least amount needed. For example, with offset 0, index 5 moves the offset to
	 * 2; with offset 3, index 1 moves it to 1. The result is then clamped.
	 */
	private void ensureKeyboardDestinationVisible(int count) {
		if (this.keyboardDestinationIndex < 0 || count <= 0) {
			return;
		}
		if (this.keyboardDestinationIndex < this.destinationScrollOffset) {
			this.destinationScrollOffset = this.keyboardDestinationIndex;
		} else if (this.keyboardDestinationIndex >= this.destinationScrollOffset + VISIBLE_DESTINATION_ROWS) {
			this.destinationScrollOffset = this.keyboardDestinationIndex - VISIBLE_DESTINATION_ROWS + 1;
		}
		this.clampDestinationScroll(count);
	}

	/**
	 * Returns false only when no game mode is present or the index is out of range. An already
	 * selected row just gains focus and sends nothing. Inside the 2-second local cooldown, the
	 * cooldown message is shown locally and nothing is sent. Otherwise the button id sent is
	 * BUTTON_SELECT_DEST_BASE plus the index.
	 */
	private boolean requestDestinationSelection(int connectionIndex) {
		if (this.minecraft == null || this.minecraft.gameMode == null) {
			return false;
		}
		int count = this.menu.getDestinationCount();
		if (connectionIndex < 0 || connectionIndex >= count) {
			return false;
		}
		CompoundTag data = SenderChestConnectionsMenu.readGuiData(this.menu.getDestinationMarker(connectionIndex));
		this.focusDestinationList(connectionIndex);
		if (data.getBoolean("Selected")) {
			return true;
		}
		long now = Util.getMillis();
		if (now < this.localDestinationSelectCooldownUntilMs) {
			this.showStatus(Component.translatable("message.senderchest.destination_cooldown"));
			return true;
		}
		this.localDestinationSelectCooldownUntilMs = now + DESTINATION_SELECT_COOLDOWN_MS;
		this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestConnectionsMenu.BUTTON_SELECT_DEST_BASE + connectionIndex);
		return true;
	}

	private void drawTab(GuiGraphics graphics, int x, int y, int localX, int width, Component label, boolean active) {
		int border = active ? 0xFF59D8E8 : 0xFF76618A;
		int fill = active ? 0xFF244C58 : 0xFF30243B;
		graphics.fill(x + localX, y + TAB_Y, x + localX + width, y + TAB_Y + TAB_H, border);
		graphics.fill(x + localX + 1, y + TAB_Y + 1, x + localX + width - 1, y + TAB_Y + TAB_H - 1, fill);
		graphics.drawCenteredString(this.font, label, x + localX + width / 2, y + TAB_Y + 5, 0xFFF2E9F7);
	}

	private void drawCard(GuiGraphics graphics, int x, int y, int width, int height) {
		graphics.fill(x, y, x + width, y + height, 0xFF76618A);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF2B2034);
	}


	private void drawRefreshButton(GuiGraphics graphics, int x, int y, int width, int height, boolean coolingDown) {
		int border = coolingDown ? 0xFF4E6553 : 0xFF6FA77A;
		int fill = coolingDown ? 0xFF263329 : 0xFF294E31;
		int glyph = coolingDown ? 0xFF829286 : 0xFFE8FFE9;
		graphics.fill(x, y, x + width, y + height, border);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
		graphics.pose().pushPose();
		// Moving to the button centre and then scaling by 2 keeps the enlarged glyph centred; the
		// -4 y offset is in scaled units.
		graphics.pose().translate(x + width / 2.0F + 0.5F, y + height / 2.0F - 1.0F, 0.0F);
		graphics.pose().scale(2.0F, 2.0F, 1.0F);
		graphics.drawCenteredString(this.font, "↻", 0, -4, glyph);
		graphics.pose().popPose();
	}

	private void drawUpgradesButton(GuiGraphics graphics, int x, int y, int width, int height, boolean enabled) {
		int border = enabled ? 0xFF76618A : 0xFF59545E;
		int fill = enabled ? 0xFF30243B : 0xFF343136;
		int text = enabled ? 0xFFF2E9F7 : 0xFF8A858E;
		graphics.fill(x, y, x + width, y + height, border);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.upgrades_button"), x + width / 2, y + 1, text);
	}


	private void drawRemoteToggle(GuiGraphics graphics, int x, int y, int width, int height, boolean enabled) {
		int border = enabled ? 0xFF6FA77A : 0xFF9B7851;
		int fill = enabled ? 0xFF294E31 : 0xFF4A3526;
		graphics.fill(x, y, x + width, y + height, border);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
		graphics.drawCenteredString(this.font, Component.translatable(enabled ? "gui.senderchest.remote_swaps_on" : "gui.senderchest.remote_swaps_off"), x + width / 2, y + 4, 0xFFFFFFFF);
	}

	private void drawRenameButton(GuiGraphics graphics, int x, int y, int width, int height) {
		graphics.fill(x, y, x + width, y + height, 0xFF5C8A67);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF274A30);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.rename_save"), x + width / 2, y + 5, 0xFFFFFFFF);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// Labels are drawn in renderBg.
	}


	/**
	 * Refuses before the name is seeded. A blank trimmed value shows the invalid message and sends
	 * nothing. Otherwise it sends the trimmed name and at once sets lastServerName to it, so
	 * hasUnsavedName is false before the server replies. Returns whether a payload was sent.
	 */
	private boolean submitRename() {
		if (this.nameBox == null || this.minecraft == null || !this.nameFieldInitializedFromServer) {
			return false;
		}

		String value = this.nameBox.getValue().trim();
		if (value.isEmpty()) {
			this.showStatus(Component.translatable("message.senderchest.rename_invalid"));
			return false;
		}

		net.neoforged.neoforge.network.PacketDistributor.sendToServer(
			new com.brimetra.senderchest.network.RenameSenderChestPayload(this.menu.containerId, value)
		);
		this.lastServerName = value;
		this.nameBox.setValue(value);
		this.nameBox.setFocused(false);
		return true;
	}

	/**
	 * Compares the trimmed text, so leading or trailing spaces alone never count as an unsaved
	 * change.
	 */
	private boolean hasUnsavedName() {
		return this.nameBox != null && !this.nameBox.getValue().trim().equals(this.lastServerName);
	}

	/**
	 * With an unsaved name, the target is stored, which opens the prompt on the next render;
	 * otherwise it runs at once.
	 */
	private void requestNavigation(PendingNavigation navigation) {
		if (this.hasUnsavedName()) {
			this.pendingNavigation = navigation;
			if (this.nameBox != null) {
				this.nameBox.setFocused(false);
			}
			return;
		}
		this.executeNavigation(navigation);
	}

	/**
	 * Clears the pending target first. CLOSE sets forceClose and calls the inherited onClose
	 * directly, avoiding the override. The tab targets each send their menu button id, and nothing
	 * happens without a game mode.
	 */
	private void executeNavigation(PendingNavigation navigation) {
		this.pendingNavigation = PendingNavigation.NONE;
		if (navigation == PendingNavigation.CLOSE) {
			this.forceClose = true;
			super.onClose();
			return;
		}
		if (this.minecraft == null || this.minecraft.gameMode == null) {
			return;
		}
		switch (navigation) {
			case CARGO -> this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestConnectionsMenu.BUTTON_CARGO);
			case ACCESS -> this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestConnectionsMenu.BUTTON_ACCESS);
			case UPGRADES -> this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestConnectionsMenu.BUTTON_UPGRADES);
			default -> {
			}
		}
	}

	/**
	 * The target is read before submitRename runs. If the rename is refused, the prompt stays open
	 * with the invalid-name message and nothing happens.
	 */
	private void saveAndContinue() {
		PendingNavigation navigation = this.pendingNavigation;
		if (this.submitRename()) {
			this.executeNavigation(navigation);
		}
	}

	/**
	 * Puts the last server name back into the box so the discarded text is gone if the screen
	 * stays open.
	 */
	private void discardAndContinue() {
		PendingNavigation navigation = this.pendingNavigation;
		if (this.nameBox != null) {
			this.nameBox.setValue(this.lastServerName);
			this.nameBox.setFocused(false);
		}
		this.executeNavigation(navigation);
	}

	/**
	 * Returns focus to the name box so the user can keep editing.
	 */
	private void cancelPendingNavigation() {
		this.pendingNavigation = PendingNavigation.NONE;
		if (this.nameBox != null) {
			this.nameBox.setFocused(true);
		}
	}

	/**
	 * Any close request from outside this screen goes through the unsaved-name check unless
	 * executeNavigation has already set forceClose.
	 */
	@Override
	public void onClose() {
		if (this.forceClose) {
			super.onClose();
			return;
		}
		this.requestNavigation(PendingNavigation.CLOSE);
	}

	/**
	 * Key codes are GLFW values: 256 Escape, 257 Enter, 335 keypad Enter, 265 Up, 264 Down. The
	 * order gives priority to the unsaved prompt, then the removal prompt, the name box, the
	 * destination list, and finally Escape. In the unsaved prompt, Enter saves and Escape cancels;
	 * discarding is mouse-only.
	 */
	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (this.pendingNavigation != PendingNavigation.NONE) {
			if (keyCode == 256) {
				this.cancelPendingNavigation();
			} else if (keyCode == 257 || keyCode == 335) {
				this.saveAndContinue();
			}
			return true;
		}
		if (this.pendingConnectionRemoval) {
			if (keyCode == 256) {
				this.clearConnectionRemoval();
			} else if (keyCode == 257 || keyCode == 335) {
				if (this.minecraft != null) {
					this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
				}
				this.confirmConnectionRemoval();
			}
			return true;
		}
		// A focused name box takes every key, so typing can't reach the container's default key
		// handling, such as closing on the inventory key.
		if (this.nameBox != null && this.nameBox.isFocused()) {
			if (keyCode == 257 || keyCode == 335) {
				this.submitRename();
				return true;
			}
			if (keyCode == 256) {
				this.requestNavigation(PendingNavigation.CLOSE);
				return true;
			}
			this.nameBox.keyPressed(keyCode, scanCode, modifiers);
			return true;
		}
		if (this.destinationListFocused) {
			int count = this.menu.getDestinationCount();
			if (count > 0) {
				// A stale or missing index is reset to the server-selected destination, or to 0
				// when none is selected.
				if (this.keyboardDestinationIndex < 0 || this.keyboardDestinationIndex >= count) {
					this.keyboardDestinationIndex = Math.max(0, this.menu.getSelectedDestinationIndex());
				}
				// Up and Down stop at the ends of the list instead of wrapping.
				if (keyCode == 265) {
					this.keyboardDestinationIndex = Math.max(0, this.keyboardDestinationIndex - 1);
					this.ensureKeyboardDestinationVisible(count);
					return true;
				}
				if (keyCode == 264) {
					this.keyboardDestinationIndex = Math.min(count - 1, this.keyboardDestinationIndex + 1);
					this.ensureKeyboardDestinationVisible(count);
					return true;
				}
				if (keyCode == 257 || keyCode == 335) {
					this.requestDestinationSelection(this.keyboardDestinationIndex);
					return true;
				}
			}
		}
		if (keyCode == 256) {
			this.requestNavigation(PendingNavigation.CLOSE);
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	/**
	 * Typed characters are dropped while a prompt is open and go straight to the name box while it
	 * has focus.
	 */
	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (this.pendingNavigation != PendingNavigation.NONE || this.pendingConnectionRemoval) {
			return true;
		}
		if (this.nameBox != null && this.nameBox.isFocused()) {
			this.nameBox.charTyped(codePoint, modifiers);
			return true;
		}
		return super.charTyped(codePoint, modifiers);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Only the left button is handled. The three boxes repeat renderUnsavedPrompt's geometry,
		// and a click anywhere else is still swallowed, so the prompt can only be left through its
		// buttons.
		if (button == 0 && this.pendingNavigation != PendingNavigation.NONE) {
			int modalX = this.leftPos + REMOVE_MODAL_X;
			int modalY = this.topPos + 84;
			int buttonY = modalY + 50;
			if (inside(mouseX, mouseY, modalX + 10, buttonY, 64, 18)) {
				this.saveAndContinue();
				return true;
			}
			if (inside(mouseX, mouseY, modalX + 82, buttonY, 64, 18)) {
				this.discardAndContinue();
				return true;
			}
			if (inside(mouseX, mouseY, modalX + 154, buttonY, 64, 18)) {
				this.cancelPendingNavigation();
				return true;
			}
			return true;
		}
		// Confirm sends the removal and cancel closes the prompt; both play the click sound.
		// Clicks elsewhere are swallowed and the prompt stays open.
		if (button == 0 && this.pendingConnectionRemoval) {
			int confirmX = this.leftPos + REMOVE_CONFIRM_X;
			int cancelX = this.leftPos + REMOVE_CANCEL_X;
			int buttonY = this.topPos + REMOVE_BUTTON_Y;
			if (inside(mouseX, mouseY, confirmX, buttonY, REMOVE_BUTTON_W, REMOVE_BUTTON_H)) {
				if (this.minecraft != null) {
					this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
				}
				this.confirmConnectionRemoval();
				return true;
			}
			if (inside(mouseX, mouseY, cancelX, buttonY, REMOVE_BUTTON_W, REMOVE_BUTTON_H)) {
				if (this.minecraft != null) {
					this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
				}
				this.clearConnectionRemoval();
			}
			return true;
		}
		if (button == 0 && this.minecraft != null && this.minecraft.gameMode != null) {
			// Everything below hit-tests in panel-local coordinates, using the same constants as
			// renderBg.
			double lx = mouseX - this.leftPos;
			double ly = mouseY - this.topPos;
			// The Connections tab has no handler of its own here, so clicks on it fall through to
			// later checks and then to the default handling.
			if (ly >= TAB_Y && ly < TAB_Y + TAB_H) {
				if (lx >= CARGO_X && lx < CARGO_X + CARGO_W) {
					this.requestNavigation(PendingNavigation.CARGO);
					return true;
				}
				if (lx >= ACCESS_X && lx < ACCESS_X + ACCESS_W) {
					this.requestNavigation(PendingNavigation.ACCESS);
					return true;
				}
				// During the 2-second cooldown the click is consumed silently, with no sound and
				// no request.
				if (lx >= REFRESH_X && lx < REFRESH_X + REFRESH_W) {
					long now = Util.getMillis();
					if (now >= this.localRefreshCooldownUntilMs) {
						this.localRefreshCooldownUntilMs = now + REFRESH_COOLDOWN_MS;
						this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
						this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestConnectionsMenu.BUTTON_REFRESH);
					}
					return true;
				}
			}
			// The click is consumed even when Upgrades is disabled. It uses the same three
			// conditions renderBg uses to draw it enabled.
			if (lx >= UPGRADES_X && lx < UPGRADES_X + UPGRADES_W && ly >= UPGRADES_Y && ly < UPGRADES_Y + UPGRADES_H) {
				CompoundTag currentSource = SenderChestConnectionsMenu.readGuiData(this.menu.getSourceMarker());
				boolean remoteOn = !currentSource.contains("AllowRemoteSwaps") || currentSource.getBoolean("AllowRemoteSwaps");
				if (!this.menu.isSourceBusy() && !this.menu.isSourceUpgrading() && !remoteOn) {
					this.requestNavigation(PendingNavigation.UPGRADES);
				}
				return true;
			}
			// Clears list focus. Before seeding the click is swallowed, so the inactive box can't
			// take focus; afterwards it goes through the default handling to the widget.
			if (lx >= NAME_FIELD_X && lx < NAME_FIELD_X + NAME_FIELD_W && ly >= NAME_FIELD_Y && ly < NAME_FIELD_Y + NAME_FIELD_H) {
				this.destinationListFocused = false;
				this.keyboardDestinationIndex = -1;
				return this.nameFieldInitializedFromServer ? super.mouseClicked(mouseX, mouseY, button) : true;
			}
			if (lx >= RENAME_X && lx < RENAME_X + RENAME_W && ly >= NAME_FIELD_Y && ly < NAME_FIELD_Y + NAME_FIELD_H) {
				this.destinationListFocused = false;
				this.submitRename();
				return true;
			}
			// Blocked locally only while the source is upgrading; any other rule is left to the
			// server.
			if (lx >= REMOTE_X && lx < REMOTE_X + REMOTE_W && ly >= REMOTE_Y && ly < REMOTE_Y + REMOTE_H) {
				if (!this.menu.isSourceUpgrading()) {
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, SenderChestConnectionsMenu.BUTTON_TOGGLE_REMOTE_SWAPS);
				}
				return true;
			}
			int destinationCount = this.menu.getDestinationCount();
			this.clampDestinationScroll(destinationCount);
			// The row is found by whole division. For example, ly 200 gives (200 - 158) / 34 = 1,
			// so the index is offset + 1. Clicks on rows past the end of the list fall through to
			// the default handling.
			if (lx >= SOURCE_X + 6 && lx < SOURCE_X + CARD_W - 6 && ly >= DEST_ROW_START_Y && ly < DEST_ROW_START_Y + VISIBLE_DESTINATION_ROWS * DEST_ROW_H) {
				int visibleRow = (int) ((ly - DEST_ROW_START_Y) / DEST_ROW_H);
				int connectionIndex = this.destinationScrollOffset + visibleRow;
				if (connectionIndex >= 0 && connectionIndex < destinationCount) {
					CompoundTag data = SenderChestConnectionsMenu.readGuiData(this.menu.getDestinationMarker(connectionIndex));
					int rowX = SOURCE_X + 6;
					int rowY = DEST_ROW_START_Y + visibleRow * DEST_ROW_H;
					int rowWidth = CARD_W - 12;
					int copyX = rowX + rowWidth - DEST_COPY_W - 4;
					int removeX = copyX - DEST_REMOVE_W - 3;
					// List focus moves to the row before the remove or copy checks run, so those
					// clicks also highlight it.
					this.focusDestinationList(connectionIndex);
					if (lx >= removeX && lx < removeX + DEST_REMOVE_W && ly >= rowY + 12 && ly < rowY + 12 + DEST_REMOVE_H) {
						this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
						this.beginConnectionRemoval(data);
						return true;
					}
					if (lx >= copyX && lx < copyX + DEST_COPY_W && ly >= rowY + 12 && ly < rowY + 12 + DEST_COPY_H) {
						long now = Util.getMillis();
						// A copy needs the cooldown to have expired and a non-blank UUID. Only a
						// successful copy starts the 2-second cooldown and shows the toast.
						if (now >= this.localUuidCopyCooldownUntilMs) {
							String uuid = data.getString("Uuid");
							if (!uuid.isBlank()) {
								this.localUuidCopyCooldownUntilMs = now + UUID_COPY_COOLDOWN_MS;
								this.minecraft.keyboardHandler.setClipboard(uuid);
								this.minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
								this.showStatus(Component.translatable("message.senderchest.uuid_copied"));
							}
						}
						return true;
					}
					return this.requestDestinationSelection(connectionIndex);
				}
			}
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	/**
	 * Scrolling is swallowed while a prompt is open. Anywhere over the destination card, scrolling
	 * down (a negative scrollY) moves one row forward and up moves one back, within 0 to count -
	 * 4. The keyboard index is not moved, so the highlighted row can scroll out of view.
	 */
	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (this.pendingNavigation != PendingNavigation.NONE || this.pendingConnectionRemoval) {
			return true;
		}
		if (scrollY != 0.0) {
			double lx = mouseX - this.leftPos;
			double ly = mouseY - this.topPos;
			if (lx >= SOURCE_X && lx < SOURCE_X + CARD_W && ly >= DEST_Y && ly < DEST_Y + DEST_H) {
				int count = this.menu.getDestinationCount();
				int maxOffset = Math.max(0, count - VISIBLE_DESTINATION_ROWS);
				if (scrollY < 0.0) {
					this.destinationScrollOffset = Math.min(maxOffset, this.destinationScrollOffset + 1);
				} else {
					this.destinationScrollOffset = Math.max(0, this.destinationScrollOffset - 1);
				}
				return true;
			}
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}

	/**
	 * The box is half-open: the left and top edges count, the right and bottom edges do not.
	 */
	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
	}

	/**
	 * The text wraps to min(310, screen width - 36) minus 16px of padding, and at most three lines
	 * are shown at 9px each. The box is at least 120px wide, centred horizontally and placed above
	 * the panel, but never higher than y 6. For example, two lines give a height of 28; with
	 * topPos 20 the box sits at y 6 and overlaps the panel top.
	 */
	private void renderStatusToast(GuiGraphics graphics) {
		if (!this.isStatusVisible()) {
			return;
		}
		int maxTextWidth = Math.min(310, this.width - 36);
		List<FormattedCharSequence> lines = this.font.split(this.statusMessage, maxTextWidth - 16);
		int shownLines = Math.min(3, lines.size());
		int textWidth = 0;
		for (int i = 0; i < shownLines; i++) {
			textWidth = Math.max(textWidth, this.font.width(lines.get(i)));
		}
		int boxWidth = Math.max(120, textWidth + 16);
		int boxHeight = 10 + shownLines * 9;
		int boxX = (this.width - boxWidth) / 2;
		int boxY = Math.max(6, this.topPos - boxHeight - 5);
		graphics.fill(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xE821172A);
		graphics.fill(boxX + 1, boxY + 1, boxX + boxWidth - 1, boxY + boxHeight - 1, 0xE8493654);
		for (int i = 0; i < shownLines; i++) {
			graphics.drawString(this.font, lines.get(i), boxX + 8, boxY + 5 + i * 9, 0xFFF6EDF8, false);
		}
	}

	/**
	 * Drawn at z 400 over a dimming layer. mouseClicked repeats its 224x78 box and three 64x18
	 * buttons at offsets 10, 82 and 154, all at y + 50.
	 */
	private void renderUnsavedPrompt(GuiGraphics graphics) {
		graphics.pose().pushPose();
		graphics.pose().translate(0.0F, 0.0F, 400.0F);
		graphics.fill(0, 0, this.width, this.height, 0x99000000);
		int modalX = this.leftPos + REMOVE_MODAL_X;
		int modalY = this.topPos + 84;
		int modalW = 224;
		int modalH = 78;
		graphics.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF76618A);
		graphics.fill(modalX + 1, modalY + 1, modalX + modalW - 1, modalY + modalH - 1, 0xFF2B2034);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.unsaved_name_title"), modalX + modalW / 2, modalY + 10, 0xFFFFFFFF);
		graphics.drawCenteredString(this.font, Component.translatable("gui.senderchest.unsaved_name_prompt"), modalX + modalW / 2, modalY + 27, 0xFFCFC2D6);

		this.drawPromptButton(graphics, modalX + 10, modalY + 50, 64, 18, Component.translatable("gui.senderchest.unsaved_save"), 0xFF274A30);
		this.drawPromptButton(graphics, modalX + 82, modalY + 50, 64, 18, Component.translatable("gui.senderchest.unsaved_discard"), 0xFF5A352D);
		this.drawPromptButton(graphics, modalX + 154, modalY + 50, 64, 18, Component.translatable("gui.senderchest.unsaved_cancel"), 0xFF30243B);
		graphics.pose().popPose();
	}

	private void drawPromptButton(GuiGraphics graphics, int x, int y, int width, int height, Component label, int fill) {
		graphics.fill(x, y, x + width, y + height, 0xFF76618A);
		graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fill);
		graphics.drawCenteredString(this.font, label, x + width / 2, y + 5, 0xFFFFFFFF);
	}

	/**
	 * Order matters: the panel and widgets come first, then the toast, then at most one prompt.
	 * The unsaved-name prompt wins if both flags are set, and item tooltips are drawn only when no
	 * prompt is open.
	 */
	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		this.renderStatusToast(graphics);
		if (this.pendingNavigation != PendingNavigation.NONE) {
			this.renderUnsavedPrompt(graphics);
		} else if (this.pendingConnectionRemoval) {
			this.renderConnectionRemovePrompt(graphics);
		} else {
			this.renderTooltip(graphics, mouseX, mouseY);
		}
	}
}
