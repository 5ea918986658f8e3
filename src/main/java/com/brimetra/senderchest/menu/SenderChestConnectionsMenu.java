/*
 * Shows a sender chest's own marker and up to twenty linked destination markers in a read-only
 * menu, and handles the buttons that act on that chest. On the server, refreshDisplay reads the
 * block entity and the registry, writes tagged item stacks into the display container and records
 * each destination's id by display index. broadcastChanges then syncs those stacks and four data
 * slots: a status code with a serial number, and two busy masks that are recomputed from the
 * registry each time they are read. Button ids arrive through clickMenuButton, while rename and
 * remove requests come through their own server methods. Opening calls startOpen on the block
 * entity and removed calls stopOpen.
 */
package com.brimetra.senderchest.menu;

import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.registry.SenderChestRegistry;
import com.brimetra.senderchest.sound.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class SenderChestConnectionsMenu extends AbstractContainerMenu {
    /**
     * Ids sent through clickMenuButton; each handler checks for its id before falling through to
     * the range test for destination selection.
     */
    public static final int BUTTON_CARGO = 200;
    public static final int BUTTON_ACCESS = 201;
    public static final int BUTTON_REFRESH = 202;
    public static final int BUTTON_TOGGLE_REMOTE_SWAPS = 203;
    public static final int BUTTON_UPGRADES = 204;
    /**
     * Destination selection uses ids 300 to 319, one per display index, so id 305 selects the
     * destination shown at index 5.
     */
    public static final int BUTTON_SELECT_DEST_BASE = 300;

    /**
     * Values written to statusCode by setStatus; STATUS_NONE is what a new standalone slot holds
     * before any status is set.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_REMOTE_ENABLED = 1;
    public static final int STATUS_REMOTE_DISABLED = 2;
    public static final int STATUS_REMOTE_COOLDOWN = 3;
    public static final int STATUS_RENAMED = 4;
    public static final int STATUS_RENAME_INVALID = 5;
    public static final int STATUS_DESTINATION_SELECTED = 6;
    public static final int STATUS_DESTINATION_COOLDOWN = 7;
    public static final int STATUS_UPGRADING = 8;
    public static final int STATUS_CONNECTION_REMOVED = 9;
    public static final int STATUS_CONNECTION_REMOVE_BUSY = 10;
    public static final int STATUS_CONNECTION_REMOVE_INVALID = 11;

    /**
     * Slot layout: slot 0 holds the source marker and slots 1 to 20 hold destination markers in
     * sorted order.
     */
    public static final int SOURCE_SLOT = 0;
    public static final int DESTINATION_SLOT_START = 1;
    public static final int MAX_DESTINATION_MARKERS = 20;

    /**
     * 21 slots, the source plus the maximum number of destination markers.
     */
    private static final int DISPLAY_SLOTS = 1 + MAX_DESTINATION_MARKERS;
    /**
     * Every marker's GUI fields sit in a compound under this key inside the stack's CUSTOM_DATA
     * root.
     */
    private static final String GUI_DATA = "senderchest_gui";
    private static final String NAME = "Name";
    private static final String UUID_KEY = "Uuid";
    private static final String STATE = "State";
    private static final String DIMENSION = "Dimension";
    private static final String X = "X";
    private static final String Y = "Y";
    private static final String Z = "Z";
    private static final String LINK_RANK = "LinkRank";
    private static final String ALLOW_REMOTE_SWAPS = "AllowRemoteSwaps";
    private static final String SELECTED = "Selected";

    private final SimpleContainer display = new SimpleContainer(DISPLAY_SLOTS);
    /**
     * Null when the menu is built without a block entity; every server-side action and the live
     * busy computation then return early.
     */
    @Nullable private final SenderChestBlockEntity senderChest;
    private final DataSlot statusCode;
    private final DataSlot statusSerial;
    /**
     * Destination indexes 0 to 15 map to bits 0 to 15 of the low mask; indexes 16 to 19 map to
     * bits 0 to 3 of the high mask, leaving bits 4 and 5 free for the source flags.
     */
    private final DataSlot busyMaskLow = createBusyMaskSlot(0, 16, false);
    private final DataSlot busyMaskHigh = createBusyMaskSlot(16, 20, true);
    /**
     * Server-side map from display index to destination id, filled by refreshDisplay and read when
     * a selection button or the busy masks need an id.
     */
    private final UUID[] destinationIds = new UUID[MAX_DESTINATION_MARKERS];
    /**
     * Number of filled entries in destinationIds, so the busy scan never reads past the last
     * marker.
     */
    private int cachedDestinationCount;

    /**
     * With no block entity the menu only mirrors values that the server syncs into its slots.
     */
    public SenderChestConnectionsMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null, DataSlot.standalone(), DataSlot.standalone());
    }

    public SenderChestConnectionsMenu(int containerId, Inventory playerInventory, @Nullable SenderChestBlockEntity senderChest) {
        this(containerId, playerInventory, senderChest, DataSlot.standalone(), DataSlot.standalone());
    }

    /**
     * Data slots are registered before the item slots and in a fixed order; both public
     * constructors pass through here, so the sync indexes match on each side.
     */
    private SenderChestConnectionsMenu(int containerId, Inventory playerInventory, @Nullable SenderChestBlockEntity senderChest,
                                       DataSlot statusCode, DataSlot statusSerial) {
        super(ModMenus.SENDER_CHEST_CONNECTIONS.get(), containerId);
        this.senderChest = senderChest;
        this.statusCode = statusCode;
        this.statusSerial = statusSerial;
        addDataSlot(this.statusCode);
        addDataSlot(this.statusSerial);
        addDataSlot(busyMaskLow);
        addDataSlot(busyMaskHigh);

        // Display-only slots are placed far outside the GUI. Moving is blocked explicitly anyway.
        for (int i = 0; i < DISPLAY_SLOTS; i++) {
            addSlot(new Slot(display, i, -1_000, -1_000) {
                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        // Markers are built only when a server player opens the menu, because refreshDisplay needs
        // the server's registry.
        if (senderChest != null && playerInventory.player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            refreshDisplay(serverPlayer.server);
        }
        // Paired with stopOpen in removed, so the chest's open count stays balanced.
        if (this.senderChest != null) {
            this.senderChest.startOpen(playerInventory.player);
        }
    }

    public ItemStack getSourceMarker() {
        return getSlot(SOURCE_SLOT).getItem();
    }

    /**
     * Indexes outside 0 to 19 give an empty stack instead of reading a slot that does not exist.
     */
    public ItemStack getDestinationMarker(int index) {
        if (index < 0 || index >= MAX_DESTINATION_MARKERS) return ItemStack.EMPTY;
        return getSlot(DESTINATION_SLOT_START + index).getItem();
    }

    /**
     * refreshDisplay fills markers from index 0 with no gaps, so this count matches the number of
     * shown destinations.
     */
    public int getDestinationCount() {
        int count = 0;
        for (int i = 0; i < MAX_DESTINATION_MARKERS; i++) {
            if (!getDestinationMarker(i).isEmpty()) count++;
        }
        return count;
    }

    /**
     * Finds the marker whose GUI data has SELECTED set; returns -1 when no marker is flagged or no
     * data is present.
     */
    public int getSelectedDestinationIndex() {
        for (int i = 0; i < MAX_DESTINATION_MARKERS; i++) {
            CompoundTag data = readGuiData(getDestinationMarker(i));
            if (!data.isEmpty() && data.getBoolean(SELECTED)) return i;
        }
        return -1;
    }

    public int getStatusCode() {
        return statusCode.get();
    }

    public int getStatusSerial() {
        return statusSerial.get();
    }

    /**
     * Builds a compact server->client busy mask for the open connection menu.
     * The high slot also carries the source busy flag (bit 4) and the upgrade animation flag (bit 5).
     */
    private DataSlot createBusyMaskSlot(int fromInclusive, int toExclusive, boolean includeSource) {
        // On the server, get recomputes the mask every time broadcastChanges checks for changes,
        // so busy states update without an explicit refresh. On the client, get returns the last
        // value set by sync. Example: if only destination index 17 is busy, the low mask covers 0
        // to 15 and stays 0, and the high mask gets bit 17 - 16 = 1, giving 2.
        return new DataSlot() {
            private int clientValue;

            @Override
            public int get() {
                if (senderChest == null || !(senderChest.getLevel() instanceof ServerLevel level)) {
                    return clientValue;
                }
                SenderChestRegistry registry = SenderChestRegistry.get(level.getServer());
                int mask = 0;
                // The low slot stops at min(count, 16) and the high slot starts at 16, so each
                // index is tested exactly once.
                int limit = Math.min(cachedDestinationCount, toExclusive);
                for (int i = fromInclusive; i < limit; i++) {
                    UUID id = destinationIds[i];
                    if (id != null && registry.isBusy(id)) {
                        mask |= 1 << (i - fromInclusive);
                    }
                }
                if (includeSource && registry.isBusy(senderChest.getOrCreateSenderChestId())) {
                    mask |= 1 << 4;
                }
                if (includeSource && senderChest.isUpgradeAnimating()) {
                    mask |= 1 << 5;
                }
                return mask;
            }

            @Override
            public void set(int value) {
                clientValue = value;
            }
        };
    }

    /**
     * Reads bit 4 of the high mask; on the client this is the synced value.
     */
    public boolean isSourceBusy() {
        return ((busyMaskHigh.get() >>> 4) & 1) != 0;
    }

    public boolean isSourceUpgrading() {
        return ((busyMaskHigh.get() >>> 5) & 1) != 0;
    }

    /**
     * Example: index 18 reads bit 2 of the high mask, while index 3 reads bit 3 of the low mask.
     */
    public boolean isDestinationBusy(int index) {
        if (index < 0 || index >= MAX_DESTINATION_MARKERS) return false;
        return index < 16
                ? ((busyMaskLow.get() >>> index) & 1) != 0
                : ((busyMaskHigh.get() >>> (index - 16)) & 1) != 0;
    }

    /**
     * The serial changes on every call, so the client can tell that a status was set again even
     * when the code is the same as before.
     */
    private void setStatus(int code) {
        statusCode.set(code);
        // Wraps within 15 bits and skips 0: 32767 + 1 becomes 0 after the mask and is then set to
        // 1.
        int next = (statusSerial.get() + 1) & 0x7FFF;
        if (next == 0) next = 1; // Keep the synced DataSlot positive.
        statusSerial.set(next);
        // Pushes the new status and any refreshed markers to the client right away instead of
        // waiting for the next tick.
        broadcastChanges();
    }

    /**
     * The containerMenu check ignores requests meant for a menu the player no longer has open. The
     * markers are refreshed only on success, so the source marker shows the new name.
     */
    public void requestRename(ServerPlayer player, String requestedName) {
        if (senderChest == null || player.containerMenu != this || !senderChest.authorize(player)) return;
        if (senderChest.renameSenderChest(player, requestedName)) {
            refreshDisplay(player.server);
            setStatus(STATUS_RENAMED);
        } else {
            setStatus(STATUS_RENAME_INVALID);
        }
    }

    /** Server-side GUI removal with busy and unavailable-target cleanup. */
    public void requestRemoveConnection(ServerPlayer player, UUID connectionId) {
        if (senderChest == null || player.containerMenu != this || !senderChest.authorize(player)) return;
        SenderChestBlockEntity.ConnectionRemoveResult result = senderChest.tryRemoveConnection(player.server, connectionId);
        if (result == SenderChestBlockEntity.ConnectionRemoveResult.REMOVED) {
            refreshDisplay(player.server);
            setStatus(STATUS_CONNECTION_REMOVED);
        } else if (result == SenderChestBlockEntity.ConnectionRemoveResult.BUSY) {
            setStatus(STATUS_CONNECTION_REMOVE_BUSY);
        } else {
            refreshDisplay(player.server);
            setStatus(STATUS_CONNECTION_REMOVE_INVALID);
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Calls on the client, with no block entity or without authorization return false, so the
        // click is not handled.
        if (!(player instanceof ServerPlayer serverPlayer) || senderChest == null || !senderChest.authorize(player)) return false;

        if (id == BUTTON_CARGO) {
            senderChest.openMainMenu(serverPlayer);
            return true;
        }
        if (id == BUTTON_ACCESS) {
            senderChest.openAccessMenu(serverPlayer);
            return true;
        }
        if (id == BUTTON_UPGRADES) {
            // The upgrades menu stays closed while the source is busy, animating an upgrade or has remote swaps enabled.
            if (isSourceBusy() || senderChest.isUpgradeAnimating() || senderChest.allowsRemoteSwaps()) return true;
            senderChest.openUpgradesMenu(serverPlayer);
            return true;
        }
        if (id == BUTTON_REFRESH) {
            // Refresh is rate-limited by the block entity; a refused request is silently consumed.
            if (!senderChest.tryAcquireConnectionsRefresh(serverPlayer.serverLevel())) return true;
            validateLoadedConnections(serverPlayer.server);
            refreshDisplay(serverPlayer.server);
            return true;
        }
        if (id == BUTTON_TOGGLE_REMOTE_SWAPS) {
            // COOLDOWN and UPGRADING return before any sound or refresh. Any other result counts
            // as a change: ENABLED plays the on sound and reports enabled, and every other value
            // plays the off sound and reports disabled.
            SenderChestBlockEntity.RemoteSwapToggleResult result = senderChest.tryToggleRemoteSwaps();
            if (result == SenderChestBlockEntity.RemoteSwapToggleResult.COOLDOWN) {
                setStatus(STATUS_REMOTE_COOLDOWN);
                return true;
            }
            if (result == SenderChestBlockEntity.RemoteSwapToggleResult.UPGRADING) {
                setStatus(STATUS_UPGRADING);
                return true;
            }
            if (senderChest.getLevel() instanceof ServerLevel level) {
                level.playSound(null, senderChest.getBlockPos(),
                        result == SenderChestBlockEntity.RemoteSwapToggleResult.ENABLED
                                ? ModSounds.REMOTE_SWAPS_ON.get()
                                : ModSounds.REMOTE_SWAPS_OFF.get(),
                        SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            refreshDisplay(serverPlayer.server);
            setStatus(result == SenderChestBlockEntity.RemoteSwapToggleResult.ENABLED ? STATUS_REMOTE_ENABLED : STATUS_REMOTE_DISABLED);
            return true;
        }
        // destinationIds follows the order of the last refreshDisplay, which is the order the
        // client was shown, so the button index maps to the marker the player clicked.
        if (id >= BUTTON_SELECT_DEST_BASE && id < BUTTON_SELECT_DEST_BASE + MAX_DESTINATION_MARKERS) {
            int index = id - BUTTON_SELECT_DEST_BASE;
            SenderChestBlockEntity.DestinationSelectResult result = SenderChestBlockEntity.DestinationSelectResult.INVALID;
            // An empty index stays INVALID and sets no status. Results other than SELECTED or
            // COOLDOWN also leave the status unchanged.
            UUID destinationId = (index >= 0 && index < destinationIds.length) ? destinationIds[index] : null;
            if (destinationId != null) {
                result = senderChest.trySelectDestination(destinationId);
            }
            if (result == SenderChestBlockEntity.DestinationSelectResult.SELECTED) {
                refreshDisplay(serverPlayer.server);
                setStatus(STATUS_DESTINATION_SELECTED);
            } else if (result == SenderChestBlockEntity.DestinationSelectResult.COOLDOWN) {
                setStatus(STATUS_DESTINATION_COOLDOWN);
            }
            return true;
        }
        return false;
    }

    /**
     * Brings the registry in line with what is actually placed in the world. If the block at the
     * recorded position is a sender chest with the same id, its entry is claimed again with its
     * current name, swap setting and upgrade flag. Otherwise the entry is removed, but only if it
     * still points at that dimension and position. Missing entries, unknown dimensions and
     * unloaded chunks are skipped.
     */
    private void validateLoadedConnections(MinecraftServer server) {
        if (senderChest == null) return;
        SenderChestRegistry registry = SenderChestRegistry.get(server);
        // Only destinations linked to this source are checked, and only where their chunk is loaded.
        for (UUID id : senderChest.getLinkedChestIds()) {
            SenderChestRegistry.Entry entry = registry.getEntry(id);
            if (entry == null) continue;
            ServerLevel level = server.getLevel(entry.dimension());
            if (level == null || !level.hasChunkAt(entry.pos())) continue;
            if (level.getBlockEntity(entry.pos()) instanceof SenderChestBlockEntity destination
                    && id.equals(destination.getSenderChestId())) {
                registry.claimPlaced(id, level.dimension(), entry.pos(), destination.getSenderChestName(), destination.allowsRemoteSwaps(), destination.isDimensionalUpgraded());
            } else {
                registry.removePlacedIfMatches(id, entry.dimension(), entry.pos());
            }
        }
    }

    /**
     * Rebuilds every marker from the current state: the source marker first, then all destination
     * slots and ids are cleared, so links that were dropped do not linger, and then the sorted
     * destinations are written.
     */
    public void refreshDisplay(MinecraftServer server) {
        if (senderChest == null || !(senderChest.getLevel() instanceof ServerLevel sourceLevel)) return;
        UUID sourceId = senderChest.getOrCreateSenderChestId();
        display.setItem(SOURCE_SLOT, createMarker(Items.ENDER_EYE, senderChest.getSenderChestName(), sourceId, "PLACED",
                sourceLevel.dimension(), senderChest.getBlockPos(), senderChest.getLinkRank(), senderChest.allowsRemoteSwaps(), false));

        cachedDestinationCount = 0;
        for (int i = 0; i < MAX_DESTINATION_MARKERS; i++) {
            destinationIds[i] = null;
            display.setItem(DESTINATION_SLOT_START + i, ItemStack.EMPTY);
        }

        SenderChestRegistry registry = SenderChestRegistry.get(server);
        UUID selected = senderChest.getSelectedDestinationId();
        List<ConnectionView> views = new ArrayList<>();

        for (UUID id : senderChest.getLinkedChestIds()) {
            SenderChestRegistry.Entry known = registry.getEntry(id);
            // A name from a placed entry is used first, then the registry's remembered name for
            // the id, then a fixed placeholder.
            String name = known != null ? known.name() : registry.getKnownName(id);
            if (name == null || name.isBlank()) name = "Unknown Senderchest";
            views.add(new ConnectionView(id, name, known));
        }

        // Sorting by the natural name order and then by the UUID string gives a fixed order even
        // when two destinations share a name.
        views.sort(Comparator
                .comparing(ConnectionView::name, SenderChestConnectionsMenu::naturalCompareIgnoreCase)
                .thenComparing(view -> view.id().toString()));
        // Links beyond the first twenty in sorted order get no marker and cannot be selected from
        // this menu.
        int markerCount = Math.min(views.size(), MAX_DESTINATION_MARKERS);
        for (int i = 0; i < markerCount; i++) {
            ConnectionView view = views.get(i);
            UUID id = view.id();
            destinationIds[i] = id;
            // The count grows as each marker is filled, so the busy masks cover exactly the shown
            // markers.
            cachedDestinationCount = i + 1;
            boolean isSelected = id.equals(selected);
            SenderChestRegistry.Entry entry = view.entry();
            // Without a placed entry, the marker has no dimension or position and is stored with
            // remote swaps allowed.
            if (entry == null) {
                display.setItem(DESTINATION_SLOT_START + i, createMarker(isSelected ? Items.ENDER_EYE : Items.ENDER_PEARL, view.name(), id,
                        "PACKED_OR_UNAVAILABLE", null, null, 0, true, isSelected));
            } else {
                String state = entry.allowRemoteSwaps() ? "AVAILABLE" : "REMOTE_SWAPS_OFF";
                display.setItem(DESTINATION_SLOT_START + i, createMarker(isSelected ? Items.ENDER_EYE : Items.ENDER_PEARL, view.name(), id,
                        state, entry.dimension(), entry.pos(), 0, entry.allowRemoteSwaps(), isSelected));
            }
        }
        display.setChanged();
        broadcastChanges();
    }


    /**
     * One linked destination with its display name and its placed registry entry, which may be
     * null.
     */
    private record ConnectionView(UUID id, String name, @Nullable SenderChestRegistry.Entry entry) {}

    /**
     * Player-facing alphabetical ordering used only by the Connections list.
     * It drops case first and compares embedded number chunks numerically, so
     * "Senderchest 2" appears before "Senderchest 10".
     */
    private static int naturalCompareIgnoreCase(String rawLeft, String rawRight) {
        String left = rawLeft == null ? "" : rawLeft.toLowerCase(Locale.ROOT);
        String right = rawRight == null ? "" : rawRight.toLowerCase(Locale.ROOT);

        int l = 0;
        int r = 0;
        while (l < left.length() && r < right.length()) {
            char lc = left.charAt(l);
            char rc = right.charAt(r);
            if (Character.isDigit(lc) && Character.isDigit(rc)) {
                int ls = l;
                int rs = r;
                while (l < left.length() && Character.isDigit(left.charAt(l))) l++;
                while (r < right.length() && Character.isDigit(right.charAt(r))) r++;
                String leftNumberWithZeros = left.substring(ls, l);
                String rightNumberWithZeros = right.substring(rs, r);
                // Ignore leading zeros for magnitude first, then retain a stable
                // tie-breaker so "02" and "2" never compare as equal text.
                int leftStart = 0;
                int rightStart = 0;
                while (leftStart < leftNumberWithZeros.length() - 1 && leftNumberWithZeros.charAt(leftStart) == '0') leftStart++;
                while (rightStart < rightNumberWithZeros.length() - 1 && rightNumberWithZeros.charAt(rightStart) == '0') rightStart++;
                String leftNumber = leftNumberWithZeros.substring(leftStart);
                String rightNumber = rightNumberWithZeros.substring(rightStart);
                if (leftNumber.length() != rightNumber.length()) {
                    return Integer.compare(leftNumber.length(), rightNumber.length());
                }
                // Once leading zeros are gone and the lengths are equal, comparing the strings
                // character by character gives the same result as comparing the numbers.
                int byValue = leftNumber.compareTo(rightNumber);
                if (byValue != 0) return byValue;
                // Example: "chest 007" against "chest 7" gives "7" and "7" with equal value, so
                // the shorter original run wins and "chest 7" sorts first.
                if (leftNumberWithZeros.length() != rightNumberWithZeros.length()) {
                    return Integer.compare(leftNumberWithZeros.length(), rightNumberWithZeros.length());
                }
                // l and r already point past their digit runs, so the loop goes on without the
                // usual increments.
                continue;
            }
            if (lc != rc) return Character.compare(lc, rc);
            l++;
            r++;
        }
        // When one string is a prefix of the other, the shorter one sorts first, and equal strings
        // compare as 0.
        return Integer.compare(left.length(), right.length());
    }

    /**
     * The visible name comes from CUSTOM_NAME, while the GUI data stores the name as well, using
     * "Senderchest" when it is blank. linkRank is stored only when positive, and destination
     * markers always pass 0.
     */
    private static ItemStack createMarker(Item item, String name, @Nullable UUID id, String state,
                                          @Nullable ResourceKey<Level> dimension, @Nullable BlockPos pos, int linkRank,
                                          boolean allowRemoteSwaps, boolean selected) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        CompoundTag root = new CompoundTag();
        CompoundTag data = new CompoundTag();
        data.putString(NAME, name == null || name.isBlank() ? "Senderchest" : name);
        if (id != null) data.putString(UUID_KEY, id.toString());
        data.putString(STATE, state);
        if (dimension != null) data.putString(DIMENSION, dimension.location().toString());
        if (pos != null) {
            data.putInt(X, pos.getX());
            data.putInt(Y, pos.getY());
            data.putInt(Z, pos.getZ());
        }
        if (linkRank > 0) data.putInt(LINK_RANK, linkRank);
        data.putBoolean(ALLOW_REMOTE_SWAPS, allowRemoteSwaps);
        data.putBoolean(SELECTED, selected);
        root.put(GUI_DATA, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        return stack;
    }

    /**
     * Returns an empty compound when the stack has no custom data or no GUI compound, so callers
     * can test isEmpty instead of checking for null.
     */
    public static CompoundTag readGuiData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return new CompoundTag();
        CompoundTag root = customData.copyTag();
        return root.contains(GUI_DATA, Tag.TAG_COMPOUND) ? root.getCompound(GUI_DATA) : new CompoundTag();
    }

    @Override
    public boolean stillValid(Player player) {
        return senderChest == null || (senderChest.stillValid(player) && senderChest.canAccess(player));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    public boolean isForSenderChest(SenderChestBlockEntity blockEntity) {
        // Compares identity, so only the exact block entity instance this menu was opened for
        // matches.
        return senderChest == blockEntity;
    }

    @Override
    public void removed(Player player) {
        // Balances the startOpen call made in the constructor.
        super.removed(player);
        if (senderChest != null) senderChest.stopOpen(player);
    }
}
