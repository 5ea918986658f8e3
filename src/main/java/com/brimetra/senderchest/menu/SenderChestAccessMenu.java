/*
 * Provides a container menu through which a player views and edits who may use a sender chest. On
 * the server, rebuildEntries merges known players, whitelisted UUIDs and pending names into one
 * ordered list. applyFilter then narrows that list by filter mode and clamps the scroll offset,
 * and refreshDisplay writes up to seven named dye stacks into hidden slots, which ordinary menu
 * slot syncing carries to the client. Button clicks arrive through clickMenuButton, and typed
 * names arrive through requestManualAdd; both change the block entity's whitelist, set a status
 * code with a rolling serial, and rebuild the list. A data slot packs the remote-swap, busy and
 * upgrade flags, and on the client, where senderChest is null, it only replays the last synced
 * value.
 */
package com.brimetra.senderchest.menu;

import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.registry.SenderChestRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class SenderChestAccessMenu extends AbstractContainerMenu {
    /**
     * Number of rows shown at once; it sizes the display container and bounds both the add and
     * remove button ranges.
     */
    public static final int VISIBLE_ROWS = 7;
    public static final int BUTTON_SCROLL_UP = 100;
    public static final int BUTTON_SCROLL_DOWN = 101;
    public static final int BUTTON_REFRESH = 102;
    public static final int BUTTON_FILTER_ALL = 110;
    public static final int BUTTON_FILTER_WHITELISTED = 111;
    public static final int BUTTON_FILTER_OTHERS = 112;
    public static final int BUTTON_BACK = 200;
    public static final int BUTTON_CONNECTIONS = 201;
    /**
     * Each visible row gets one add button (ids 300 to 306) and one remove button (ids 400 to
     * 406); the row index is the button id minus its base.
     */
    public static final int BUTTON_ADD_ROW_BASE = 300;
    public static final int BUTTON_REMOVE_ROW_BASE = 400;

    /**
     * These codes travel to the client through statusData index 0.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LAST_PLAYER = 1;
    public static final int STATUS_ALREADY_ALLOWED = 2;
    public static final int STATUS_INVALID_NAME = 3;

    /**
     * Null when the menu is built on the client, so every server-only path checks it before use.
     */
    private final SenderChestBlockEntity senderChest;
    private final SimpleContainer display;
    /**
     * Holds whitelisted, then pending, then other entries in that group order; filteredEntries is
     * the subset shown for the current filterMode.
     */
    private final List<AccessEntry> allEntries = new ArrayList<>();
    private final List<AccessEntry> filteredEntries = new ArrayList<>();
    /**
     * Index 0 is the status code and index 1 is a serial that changes on every setStatus, so the
     * client can notice the same code being reported twice.
     */
    private final ContainerData statusData = new SimpleContainerData(2);
    private final DataSlot machineStateFlags;
    private FilterMode filterMode = FilterMode.ALL;
    /**
     * Index in filteredEntries of the entry shown in the top row.
     */
    private int offset;
    private int statusSerial;

    /**
     * Client-side constructor: with no block entity, the list and flags come only from synced
     * slots and data.
     */
    public SenderChestAccessMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    public SenderChestAccessMenu(int containerId, Inventory inventory, SenderChestBlockEntity senderChest) {
        super(ModMenus.SENDER_CHEST_ACCESS.get(), containerId);
        this.senderChest = senderChest;
        this.display = new SimpleContainer(VISIBLE_ROWS);

        for (int row = 0; row < VISIBLE_ROWS; row++) {
            // Slots sit far off-screen and refuse both placing and pickup; they exist only so the
            // dye stacks are synchronized as display data.
            this.addSlot(new Slot(this.display, row, -1000, -1000) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }

                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }
            });
        }

        // Bit 0: remote swaps allowed, bit 1: source busy, bit 2: upgrade animating.
        this.machineStateFlags = new DataSlot() {
            // Starts with bit 0 set, so the client treats remote swaps as allowed until the first
            // sync arrives.
            private int clientValue = 1;

            @Override
            public int get() {
                if (SenderChestAccessMenu.this.senderChest == null) {
                    return this.clientValue;
                }
                int value = SenderChestAccessMenu.this.senderChest.allowsRemoteSwaps() ? 1 : 0;
                // The busy bit is looked up in the registry by chest id and only on a server
                // level; elsewhere it stays clear.
                if (SenderChestAccessMenu.this.senderChest.getLevel() instanceof ServerLevel level
                        && SenderChestRegistry.get(level.getServer())
                                .isBusy(SenderChestAccessMenu.this.senderChest.getOrCreateSenderChestId())) {
                    value |= 2;
                }
                if (SenderChestAccessMenu.this.senderChest.isUpgradeAnimating()) {
                    value |= 4;
                }
                return value;
            }

            @Override
            public void set(int value) {
                // Keeps only the three flag bits that the getters read.
                this.clientValue = value & 7;
            }
        };

        // Registration order fixes the indices the client receives: the two status values come
        // first, then the flags slot.
        this.addDataSlots(this.statusData);
        this.addDataSlot(this.machineStateFlags);

        // The entry list is built only on the server, where a ServerPlayer and the player list are
        // available.
        if (senderChest != null && inventory.player instanceof ServerPlayer serverPlayer) {
            this.rebuildEntries(serverPlayer, false);
        }
        if (this.senderChest != null) {
            // Paired with stopOpen in removed, so the open count stays balanced.
            this.senderChest.startOpen(inventory.player);
        }
    }

    /**
     * Rebuilds allEntries from scratch and then re-applies the filter. When resolvePendingNames is
     * true, which happens only from the refresh button, online players whose names are pending are
     * first promoted to real whitelist entries with their UUID.
     */
    private void rebuildEntries(ServerPlayer requester, boolean resolvePendingNames) {
        this.allEntries.clear();
        List<KnownSenderPlayers.Entry> known = KnownSenderPlayers.collect(requester.server);

        if (resolvePendingNames) {
            for (ServerPlayer online : requester.server.getPlayerList().getPlayers()) {
                String name = online.getGameProfile().getName();
                if (this.senderChest.isPendingWhitelistName(name)) {
                    this.senderChest.addToWhitelist(online.getUUID(), name);
                }
            }
        }

        List<AccessEntry> whitelisted = new ArrayList<>();
        List<AccessEntry> pending = new ArrayList<>();
        List<AccessEntry> unwhitelisted = new ArrayList<>();
        // Records whitelisted UUIDs already listed from known players, so the later pass over the
        // whitelist does not add them twice.
        Set<UUID> knownUuids = new HashSet<>();
        // Pending names are compared trimmed and lowercased, so a known player named "Alex" is
        // left out of OTHER when " alex" is pending and appears only as the pending row.
        Set<String> pendingNames = new HashSet<>();
        for (String name : this.senderChest.getPendingWhitelistNames()) {
            pendingNames.add(normalize(name));
        }

        for (KnownSenderPlayers.Entry entry : known) {
            if (this.senderChest.isWhitelisted(entry.uuid())) {
                whitelisted.add(new AccessEntry(entry.uuid(), entry.name(), AccessState.TRUSTED));
                knownUuids.add(entry.uuid());
            } else {
                if (!pendingNames.contains(normalize(entry.name()))) {
                    unwhitelisted.add(new AccessEntry(entry.uuid(), entry.name(), AccessState.OTHER));
                }
            }
        }

        // Whitelisted players missing from the known list still get a row; if no display name is
        // stored, the UUID string is shown instead.
        for (UUID uuid : this.senderChest.getWhitelistedPlayers()) {
            if (knownUuids.contains(uuid)) {
                continue;
            }
            String name = this.senderChest.getWhitelistedDisplayName(uuid);
            if (name == null || name.isBlank()) {
                name = uuid.toString();
            }
            whitelisted.add(new AccessEntry(uuid, name, AccessState.TRUSTED));
        }

        for (String name : this.senderChest.getPendingWhitelistNames()) {
            pending.add(new AccessEntry(null, name, AccessState.PENDING));
        }

        // Names sort case-insensitively, with ties broken by UUID string; pending entries have no
        // UUID and compare as an empty string.
        Comparator<AccessEntry> sort = Comparator.comparing(AccessEntry::name, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.uuid() == null ? "" : entry.uuid().toString());
        whitelisted.sort(sort);
        pending.sort(sort);
        unwhitelisted.sort(sort);
        this.allEntries.addAll(whitelisted);
        this.allEntries.addAll(pending);
        this.allEntries.addAll(unwhitelisted);
        this.applyFilter();
    }

    private void applyFilter() {
        this.filteredEntries.clear();
        for (AccessEntry entry : this.allEntries) {
            // Pending entries count as whitelisted, so the WHITELISTED filter shows both lime and
            // yellow rows.
            boolean whitelisted = entry.state() != AccessState.OTHER;
            if (this.filterMode == FilterMode.ALL
                    || this.filterMode == FilterMode.WHITELISTED && whitelisted
                    || this.filterMode == FilterMode.OTHERS && !whitelisted) {
                this.filteredEntries.add(entry);
            }
        }
        // For example, with 10 entries the maximum offset is 3, so an offset of 5 becomes 3; with
        // 4 entries the offset is forced to 0.
        int maxOffset = Math.max(0, this.filteredEntries.size() - VISIBLE_ROWS);
        this.offset = Math.max(0, Math.min(this.offset, maxOffset));
        this.refreshDisplay();
    }

    private void refreshDisplay() {
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            int entryIndex = this.offset + row;
            // Rows past the end of the list are cleared, so names from a longer earlier list do
            // not linger.
            if (entryIndex < 0 || entryIndex >= this.filteredEntries.size()) {
                this.display.setItem(row, ItemStack.EMPTY);
                continue;
            }
            AccessEntry entry = this.filteredEntries.get(entryIndex);
            // The dye colour encodes the state: lime for trusted, yellow for pending and gray for
            // others.
            ItemStack dye = new ItemStack(switch (entry.state()) {
                case TRUSTED -> Items.LIME_DYE;
                case PENDING -> Items.YELLOW_DYE;
                case OTHER -> Items.GRAY_DYE;
            });
            dye.set(DataComponents.CUSTOM_NAME, Component.literal(entry.name()));
            this.display.setItem(row, dye);
        }
        this.display.setChanged();
        // Pushes the changed slots to the client immediately instead of waiting for the next tick.
        this.broadcastChanges();
    }

    public int getStatusCode() {
        return this.statusData.get(0);
    }

    public int getStatusSerial() {
        return this.statusData.get(1);
    }

    private void setStatus(int status) {
        // The serial wraps within 0 to 32767, so after 32767 the next value is 0.
        this.statusSerial = (this.statusSerial + 1) & 0x7fff;
        this.statusData.set(0, status);
        this.statusData.set(1, this.statusSerial);
        this.broadcastChanges();
    }

    private void clearStatus() {
        this.setStatus(STATUS_NONE);
    }

    public void requestManualAdd(ServerPlayer player, String rawName) {
        // The request is ignored silently when there is no chest, the player is not authorized, or
        // the player is no longer viewing this menu.
        if (this.senderChest == null || !this.senderChest.authorize(player) || player.containerMenu != this) {
            return;
        }
        String name = cleanManualName(rawName);
        if (name.isEmpty()) {
            this.setStatus(STATUS_INVALID_NAME);
            return;
        }
        // Only entries with a UUID can match, compared case-insensitively; because allEntries
        // lists trusted players first, an already trusted match wins. Without any match, the name
        // is stored as pending.
        AccessEntry match = this.allEntries.stream()
                .filter(entry -> entry.uuid() != null && entry.name().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
        SenderChestBlockEntity.WhitelistChange change;
        if (match != null) {
            change = this.senderChest.addToWhitelist(match.uuid(), match.name());
        } else {
            change = this.senderChest.addPendingWhitelistName(name);
        }

        switch (change) {
            case ALREADY_ALLOWED -> this.setStatus(STATUS_ALREADY_ALLOWED);
            case INVALID_NAME -> this.setStatus(STATUS_INVALID_NAME);
            case ADDED_PENDING -> {
                this.clearStatus();
                player.displayClientMessage(Component.translatable(
                        "message.senderchest.player_added_pending", name), true);
            }
            // Any other change result is reported as a plain successful add.
            default -> {
                this.clearStatus();
                player.displayClientMessage(Component.translatable(
                        "message.senderchest.player_added", name), true);
            }
        }
        // Rebuilds without resolving pending names, so the new pending row appears at once.
        this.rebuildEntries(player, false);
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // On the client, and for unauthorized players, no button does anything.
        if (!(player instanceof ServerPlayer serverPlayer) || this.senderChest == null || !this.senderChest.authorize(player)) {
            return false;
        }

        if (buttonId >= BUTTON_ADD_ROW_BASE && buttonId < BUTTON_ADD_ROW_BASE + VISIBLE_ROWS) {
            AccessEntry entry = this.entryForRow(buttonId - BUTTON_ADD_ROW_BASE);
            // Only OTHER rows can be added, and they need a UUID because the whitelist is keyed by
            // it.
            if (entry == null || entry.state() != AccessState.OTHER || entry.uuid() == null) {
                return false;
            }
            SenderChestBlockEntity.WhitelistChange change =
                    this.senderChest.addToWhitelist(entry.uuid(), entry.name());
            if (change == SenderChestBlockEntity.WhitelistChange.ALREADY_ALLOWED) {
                this.setStatus(STATUS_ALREADY_ALLOWED);
            } else {
                this.clearStatus();
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.senderchest.player_added", entry.name()), true);
            }
            this.rebuildEntries(serverPlayer, false);
            return true;
        }

        if (buttonId >= BUTTON_REMOVE_ROW_BASE && buttonId < BUTTON_REMOVE_ROW_BASE + VISIBLE_ROWS) {
            AccessEntry entry = this.entryForRow(buttonId - BUTTON_REMOVE_ROW_BASE);
            // Removal applies to trusted and pending rows; pending rows are removed by name,
            // trusted rows by UUID.
            if (entry == null || entry.state() == AccessState.OTHER) {
                return false;
            }
            SenderChestBlockEntity.WhitelistChange change = entry.state() == AccessState.PENDING
                    ? this.senderChest.removePendingWhitelistName(entry.name())
                    : this.senderChest.removeFromWhitelist(entry.uuid());
            // Refusing to remove the last player sets a status, while ALREADY_DENIED only sends a
            // message and leaves the current status in place.
            if (change == SenderChestBlockEntity.WhitelistChange.REJECTED_LAST_PLAYER) {
                this.setStatus(STATUS_LAST_PLAYER);
            } else if (change == SenderChestBlockEntity.WhitelistChange.ALREADY_DENIED) {
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.senderchest.player_already_denied", entry.name()), true);
            } else {
                this.clearStatus();
                serverPlayer.displayClientMessage(Component.translatable(
                        "message.senderchest.player_removed", entry.name()), true);
            }
            this.rebuildEntries(serverPlayer, false);
            return true;
        }

        // The click is consumed even at the top of the list, where nothing moves.
        if (buttonId == BUTTON_SCROLL_UP) {
            if (this.offset > 0) {
                this.offset--;
                this.refreshDisplay();
            }
            return true;
        }
        if (buttonId == BUTTON_SCROLL_DOWN) {
            // Moves down only while entries remain below the last visible row; with 10 entries the
            // offset stops at 3.
            if (this.offset + VISIBLE_ROWS < this.filteredEntries.size()) {
                this.offset++;
                this.refreshDisplay();
            }
            return true;
        }
        if (buttonId == BUTTON_REFRESH) {
            // The block entity rate-limits refreshes; when a refresh is refused, the click is
            // still consumed but the list is left as it is.
            if (!this.senderChest.tryAcquireAccessRefresh(serverPlayer.serverLevel())) {
                return true;
            }
            this.rebuildEntries(serverPlayer, true);
            return true;
        }
        if (buttonId == BUTTON_FILTER_ALL || buttonId == BUTTON_FILTER_WHITELISTED || buttonId == BUTTON_FILTER_OTHERS) {
            this.filterMode = switch (buttonId) {
                case BUTTON_FILTER_WHITELISTED -> FilterMode.WHITELISTED;
                case BUTTON_FILTER_OTHERS -> FilterMode.OTHERS;
                default -> FilterMode.ALL;
            };
            // Switching filters returns to the top before re-filtering and clamping.
            this.offset = 0;
            this.applyFilter();
            return true;
        }
        if (buttonId == BUTTON_BACK) {
            this.senderChest.openMainMenu(serverPlayer);
            return true;
        }
        if (buttonId == BUTTON_CONNECTIONS) {
            this.senderChest.openConnectionsMenu(serverPlayer);
            return true;
        }
        return false;
    }

    /**
     * Returns null for a row outside 0 to 6 or beyond the end of the filtered list.
     */
    private AccessEntry entryForRow(int row) {
        int index = this.offset + row;
        return row >= 0 && row < VISIBLE_ROWS && index >= 0 && index < this.filteredEntries.size()
                ? this.filteredEntries.get(index)
                : null;
    }

    /**
     * These flag getters read live state on the server and the last synced value on the client.
     */
    public boolean allowsRemoteSwaps() {
        return (this.machineStateFlags.get() & 1) != 0;
    }

    public boolean isSourceBusy() {
        return (this.machineStateFlags.get() & 2) != 0;
    }

    public boolean isUpgrading() {
        return (this.machineStateFlags.get() & 4) != 0;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client-side menu has no chest to check, so it always counts as valid.
        return this.senderChest == null
                || this.senderChest.stillValid(player) && this.senderChest.canAccess(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Shift-click moves nothing, because every slot is display-only.
        return ItemStack.EMPTY;
    }

    /**
     * Compares by identity, so callers can find the menus open on one particular block entity.
     */
    public boolean isForSenderChest(SenderChestBlockEntity blockEntity) {
        return this.senderChest == blockEntity;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (this.senderChest != null) {
            this.senderChest.stopOpen(player);
        }
    }

    /**
     * Returns an empty string for null, for names that are blank or longer than 16 characters
     * after trimming, and for names containing any control character; "  Steve " becomes "Steve".
     */
    private static String cleanManualName(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.trim();
        if (clean.isEmpty() || clean.length() > 16) {
            return "";
        }
        for (int i = 0; i < clean.length(); i++) {
            if (Character.isISOControl(clean.charAt(i))) {
                return "";
            }
        }
        return clean;
    }

    /**
     * Used only to compare pending names with known player names; null maps to an empty string.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    private enum FilterMode {
        ALL,
        WHITELISTED,
        OTHERS
    }

    /**
     * TRUSTED is a whitelisted UUID, PENDING is a name waiting to be linked to a UUID, and OTHER
     * is a known player who is not allowed.
     */
    private enum AccessState {
        TRUSTED,
        PENDING,
        OTHER
    }

    /**
     * The uuid field is null only for PENDING entries built from stored names.
     */
    private record AccessEntry(UUID uuid, String name, AccessState state) {
    }
}
