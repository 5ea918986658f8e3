/*
 * Shows the chest's 27 cargo slots above the player's inventory and hotbar, and syncs pearl count,
 * busy bits, link data and a status message to the client through five data slots. On the server
 * these data slots read live values from the SenderChestBlockEntity. On the client they return the
 * last value they were sent. Button ids from the client arrive in clickMenuButton, which opens the
 * access or connections menus, moves reservoir pearls, or starts a send, all after an authorize
 * check. Clicks, key swaps and shift-clicks that would put a sender chest item into cargo are
 * refused and replaced by a status message. The constructor calls startOpen on the container and
 * removed calls stopOpen.
 */
package com.brimetra.senderchest.menu;

import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.registry.SenderChestRegistry;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class SenderChestMenu extends AbstractContainerMenu {
    /**
     * getUiStatusMessage tests this code before the SendResult range, so it never resolves to a
     * send result.
     */
    private static final int UI_STATUS_NICE_TRY = 1000;

    /**
     * Ids compared in clickMenuButton; any other id makes that method return false.
     */
    public static final int BUTTON_ACCESS = 200;
    public static final int BUTTON_SEND = 201;
    public static final int BUTTON_CONNECTIONS = 202;
    public static final int BUTTON_RESERVOIR_LEFT = 210;
    public static final int BUTTON_RESERVOIR_RIGHT = 211;
    public static final int BUTTON_RESERVOIR_SHIFT = 212;

    /**
     * Menu slot indices follow the order the constructor adds slots: 0 to 26 cargo, 27 to 53 main
     * inventory, 54 to 62 hotbar, with each END exclusive.
     */
    private static final int CARGO_START = 0;
    private static final int CARGO_END = 27;
    /**
     * Only the first 27 container indices get menu slots, but the container must also hold
     * PEARL_SLOTS more, as the constructor checks.
     */
    private static final int BLOCK_MENU_SLOT_COUNT = 27;
    private static final int PLAYER_INV_START = 27;
    private static final int PLAYER_INV_END = 54;
    private static final int HOTBAR_START = 54;
    private static final int HOTBAR_END = 63;

    private final Container container;
    /**
     * Holds SendResult ordinal plus one, UI_STATUS_NICE_TRY, or 0 when no status has been set.
     */
    private final DataSlot uiStatusCode;
    /**
     * Bumped on every new status, so its value changes even when the same code is shown twice in a
     * row.
     */
    private final DataSlot uiStatusSerial;
    private final DataSlot pearlCount;
    private final DataSlot busyFlags;
    private final DataSlot connectionInfo;

    /**
     * Builds a blank SimpleContainer of the block entity's size, so every data slot falls back to
     * its stored client value.
     */
    public SenderChestMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(BLOCK_MENU_SLOT_COUNT + SenderChestBlockEntity.PEARL_SLOTS), DataSlot.standalone(), DataSlot.standalone());
    }

    public SenderChestMenu(int containerId, Inventory playerInventory, Container container) {
        this(containerId, playerInventory, container, DataSlot.standalone(), DataSlot.standalone());
    }

    /**
     * Status slots are standalone and owned by this menu, so each open menu keeps its own message
     * state.
     */
    private SenderChestMenu(int containerId, Inventory playerInventory, Container container, DataSlot uiStatusCode, DataSlot uiStatusSerial) {
        super(ModMenus.SENDER_CHEST.get(), containerId);
        this.uiStatusCode = uiStatusCode;
        this.uiStatusSerial = uiStatusSerial;
        // Fails if the container has fewer slots than cargo plus pearl slots, before any slot
        // refers to an index.
        checkContainerSize(container, BLOCK_MENU_SLOT_COUNT + SenderChestBlockEntity.PEARL_SLOTS);
        this.container = container;
        this.pearlCount = new DataSlot() {
            private int clientValue;

            @Override
            public int get() {
                // A server menu reads the block entity's live count, and a client menu returns
                // whatever set last stored.
                return SenderChestMenu.this.container instanceof SenderChestBlockEntity senderChest ? senderChest.getPearlCount() : this.clientValue;
            }

            @Override
            public void set(int value) {
                // Synced values are clamped to 0..160 before they are stored.
                this.clientValue = Math.max(0, Math.min(160, value));
            }
        };
        // Bits: 1 = source busy, 2 = selected destination busy, 4 = remote swaps allowed, 8 = upgrading
        this.busyFlags = new DataSlot() {
            // Starts with bit 4 set, so remote swaps show as allowed until the first sync arrives.
            private int clientValue = 4;

            @Override
            public int get() {
                // The registry is only consulted when the chest sits in a ServerLevel, so a client
                // menu always returns the synced bits.
                if (SenderChestMenu.this.container instanceof SenderChestBlockEntity senderChest && senderChest.getLevel() instanceof ServerLevel level) {
                    var registry = SenderChestRegistry.get(level.getServer());
                    int flags = registry.isBusy(senderChest.getOrCreateSenderChestId()) ? 1 : 0;
                    java.util.UUID selected = senderChest.getSelectedDestinationId();
                    if (selected != null && registry.isBusy(selected)) {
                        flags |= 2;
                    }
                    if (senderChest.allowsRemoteSwaps()) {
                        flags |= 4;
                    }
                    if (senderChest.isUpgradeAnimating()) {
                        flags |= 8;
                    }
                    return flags;
                }
                return this.clientValue;
            }

            @Override
            public void set(int value) {
                // Keeps only the four defined bits.
                this.clientValue = value & 15;
            }
        };
        // Packs the link rank into the high byte and the connection count into the low byte
        this.connectionInfo = new DataSlot() {
            private int clientValue;

            @Override
            public int get() {
                if (SenderChestMenu.this.container instanceof SenderChestBlockEntity senderChest) {
                    // Example: rank 3 with 12 connections gives 3 << 8 | 12 = 780, and a count
                    // above 255 is capped so it cannot spill into the rank byte.
                    return (senderChest.getLinkRank() & 0xFF) << 8 | Math.min(255, senderChest.getConnectionCount());
                }
                return this.clientValue;
            }

            @Override
            public void set(int value) {
                this.clientValue = value;
            }
        };

        // Opening the container before registering slots lets it track the viewer for this menu's
        // whole life.
        container.startOpen(playerInventory.player);
        // Data slots sync by registration index, so this order must stay the same for client and
        // server menus, which both pass through this constructor.
        this.addDataSlot(this.uiStatusCode);
        this.addDataSlot(this.uiStatusSerial);
        this.addDataSlot(this.pearlCount);
        this.addDataSlot(this.busyFlags);
        this.addDataSlot(this.connectionInfo);

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                int index = col + row * 9;
                // Example: row 1, col 2 maps to container index 11 drawn at (44, 36).
                this.addSlot(new Slot(container, index, 8 + col * 18, 18 + row * 18));
            }
        }

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                // Player inventory indices 9..35 are the main inventory above the hotbar, drawn
                // from y 132.
                this.addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 132 + row * 18));
            }
        }

        for (int col = 0; col < 9; ++col) {
            // Hotbar indices 0..8 form the last nine menu slots, 54..62.
            this.addSlot(new Slot(playerInventory, col, 8 + col * 18, 190));
        }
    }

    /**
     * Reference comparison, so it matches only the exact block entity this menu was built with.
     */
    public boolean isForSenderChest(SenderChestBlockEntity chest) {
        return this.container == chest;
    }

    public int getPearlCount() {
        return this.pearlCount.get();
    }

    /**
     * Each accessor tests one bit of busyFlags, which the server computes live and the client
     * reads from the last sync.
     */
    public boolean isSourceBusy() { return (this.busyFlags.get() & 1) != 0; }
    public boolean isSelectedDestinationBusy() { return (this.busyFlags.get() & 2) != 0; }
    public boolean allowsRemoteSwaps() { return (this.busyFlags.get() & 4) != 0; }
    public boolean isUpgrading() { return (this.busyFlags.get() & 8) != 0; }
    public int getConnectionCount() { return this.connectionInfo.get() & 0xFF; }

    public int getConnectionCapacity() {
        // The rank from the high byte is clamped to 1..4, so rank 0 gives capacity 1 and any rank
        // above 4 gives 20.
        int rank = Math.max(1, Math.min(4, (this.connectionInfo.get() >>> 8) & 0xFF));
        return switch (rank) {
            case 1 -> 1;
            case 2 -> 5;
            case 3 -> 10;
            default -> 20;
        };
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client the player is not a ServerPlayer, so every button returns false there, as
        // does a failed authorize or an unknown id.
        if (this.container instanceof SenderChestBlockEntity senderChest
                && player instanceof net.minecraft.server.level.ServerPlayer serverPlayer
                && senderChest.authorize(player)) {
            if (id == BUTTON_ACCESS) {
                senderChest.openAccessMenu(serverPlayer);
                return true;
            }
            if (id == BUTTON_CONNECTIONS) {
                senderChest.openConnectionsMenu(serverPlayer);
                return true;
            }
            if (id == BUTTON_RESERVOIR_LEFT || id == BUTTON_RESERVOIR_RIGHT) {
                this.handleReservoirCursorClick(senderChest, id == BUTTON_RESERVOIR_RIGHT);
                this.broadcastChanges();
                return true;
            }
            if (id == BUTTON_RESERVOIR_SHIFT) {
                withdrawReservoirToInventory(senderChest, serverPlayer);
                this.broadcastChanges();
                return true;
            }
            if (id == BUTTON_SEND) {
                net.minecraft.server.level.ServerLevel serverLevel = serverPlayer.serverLevel();
                // A refused manual request still reports the button as handled but sets no status
                // and sends no message.
                if (!senderChest.tryAcquireManualSendRequest(serverLevel)) {
                    return true;
                }
                SenderChestBlockEntity.SendResult result = senderChest.trySend(serverLevel);
                // The status is set before broadcastChanges so the client receives the new code
                // and serial in the same update.
                setUiStatus(result);
                handleManualSendResult(serverPlayer, serverLevel, senderChest, result);
                this.broadcastChanges();
                return true;
            }
        }
        return false;
    }

    /**
     * Carrying pearls deposits the whole stack, or one pearl when oneAtATime is set. Carrying any
     * other item does nothing. An empty hand withdraws 16, or 1 when oneAtATime is set.
     */
    private void handleReservoirCursorClick(SenderChestBlockEntity senderChest, boolean oneAtATime) {
        ItemStack carried = this.getCarried();
        if (carried.is(Items.ENDER_PEARL)) {
            int requested = oneAtATime ? 1 : carried.getCount();
            // addPearls may accept fewer than requested: carrying 16 with 10 accepted leaves 6 on
            // the cursor.
            int accepted = senderChest.addPearls(requested);
            if (accepted > 0) {
                carried.shrink(accepted);
                this.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            }
            return;
        }
        if (!carried.isEmpty()) {
            return;
        }
        int requested = oneAtATime ? 1 : 16;
        // removePearls reports how many it actually took, and the cursor receives exactly that
        // many.
        int removed = senderChest.removePearls(requested);
        if (removed > 0) {
            this.setCarried(new ItemStack(Items.ENDER_PEARL, removed));
        }
    }

    private static void withdrawReservoirToInventory(SenderChestBlockEntity senderChest, net.minecraft.server.level.ServerPlayer player) {
        // Moves pearls in stacks of up to 16 and removes from the reservoir only what the
        // inventory took. Example: 40 pearls with room for 20 moves 16, then 4 of the next 16,
        // then stops with 20 left.
        while (senderChest.getPearlCount() > 0) {
            int attempt = Math.min(16, senderChest.getPearlCount());
            ItemStack stack = new ItemStack(Items.ENDER_PEARL, attempt);
            int before = stack.getCount();
            player.getInventory().add(stack);
            int moved = before - stack.getCount();
            // Stops at once if the inventory takes nothing, so the loop cannot spin.
            if (moved <= 0) {
                break;
            }
            senderChest.removePearls(moved);
            // A partial fit means the inventory is full, so no further stack is tried.
            if (!stack.isEmpty()) {
                break;
            }
        }
        player.getInventory().setChanged();
    }

    private void setUiStatus(SenderChestBlockEntity.SendResult result) {
        this.uiStatusCode.set(result.ordinal() + 1);
        // The serial wraps within 15 bits and skips 0: 32767 becomes 0 and then 1. After the first
        // status it never returns to its initial 0.
        int nextSerial = (this.uiStatusSerial.get() + 1) & 0x7FFF;
        if (nextSerial == 0) {
            nextSerial = 1;
        }
        this.uiStatusSerial.set(nextSerial);
    }

    public int getUiStatusSerial() {
        return this.uiStatusSerial.get();
    }

    /**
     * Same serial bump as setUiStatus, but it broadcasts itself because its callers in clicked and
     * quickMoveStack return before any later broadcast.
     */
    private void showNestedSenderchestAttempt() {
        this.uiStatusCode.set(UI_STATUS_NICE_TRY);
        int nextSerial = (this.uiStatusSerial.get() + 1) & 0x7FFF;
        if (nextSerial == 0) {
            nextSerial = 1;
        }
        this.uiStatusSerial.set(nextSerial);
        this.broadcastChanges();
    }

    @Nullable
    public Component getUiStatusMessage() {
        int code = this.uiStatusCode.get();
        if (code == UI_STATUS_NICE_TRY) {
            return Component.translatable("message.senderchest.nice_try");
        }

        SenderChestBlockEntity.SendResult[] values = SenderChestBlockEntity.SendResult.values();
        // Code 0, meaning no status yet, and any out-of-range code yield no message.
        if (code <= 0 || code > values.length) {
            return null;
        }
        return messageForResult(values[code - 1]);
    }

    public static Component messageForResult(SenderChestBlockEntity.SendResult result) {
        // Switches over every SendResult constant with no default.
        return switch (result) {
            case STARTED -> Component.translatable("message.senderchest.send_charging");
            case CHARGING -> Component.translatable("message.senderchest.send_already_charging");
            case UPGRADING -> Component.translatable("message.senderchest.upgrade_busy");
            case SUCCESS -> Component.translatable("message.senderchest.send_success");
            case COOLDOWN -> Component.translatable("message.senderchest.send_cooldown");
            case NOT_LINKED -> Component.translatable("message.senderchest.send_not_linked");
            case NO_FUEL -> Component.translatable("message.senderchest.send_no_fuel");
            case TARGET_MISSING -> Component.translatable("message.senderchest.send_target_missing");
            case TARGET_PACKED -> Component.translatable("message.senderchest.send_target_packed");
            case REMOTE_SWAPS_DISABLED -> Component.translatable("message.senderchest.send_remote_swaps_disabled");
            case SENDER_CHEST_CARGO_BLOCKED -> Component.translatable("message.senderchest.send_senderchest_blocked");
            case LINK_MISMATCH -> Component.translatable("message.senderchest.send_link_mismatch");
            case TRANSACTION_INVALID -> Component.translatable("message.senderchest.send_transaction_invalid");
            case DIMENSION_BLOCKED -> Component.translatable("message.senderchest.send_dimension_blocked");
        };
    }

    private static void handleManualSendResult(net.minecraft.server.level.ServerPlayer player, net.minecraft.server.level.ServerLevel level, SenderChestBlockEntity senderChest, SenderChestBlockEntity.SendResult result) {
        player.displayClientMessage(messageForResult(result), true);
        // Results outside these five play the dispenser failure sound at the chest, and every
        // result shows an action-bar message.
        if (result != SenderChestBlockEntity.SendResult.STARTED
                && result != SenderChestBlockEntity.SendResult.CHARGING
                && result != SenderChestBlockEntity.SendResult.UPGRADING
                && result != SenderChestBlockEntity.SendResult.COOLDOWN
                && result != SenderChestBlockEntity.SendResult.SUCCESS) {
            level.playSound(null, senderChest.getBlockPos(), SoundEvents.DISPENSER_FAIL,
                    SoundSource.BLOCKS, 0.65F, 1.0F);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // A block-entity container must also pass canAccess, so the menu closes once the player
        // loses access.
        return this.container.stillValid(player)
                && (!(this.container instanceof SenderChestBlockEntity senderChest) || senderChest.canAccess(player));
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only cargo slots are guarded. For a number-key or offhand SWAP the item checked is the
        // one in that player inventory slot, not the cursor stack.
        if (slotId >= CARGO_START && slotId < CARGO_END) {
            ItemStack attempted = this.getCarried();
            if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
                attempted = player.getInventory().getItem(button);
            }
            if (SenderChestBlockEntity.isSenderChestItem(attempted)) {
                this.showNestedSenderchestAttempt();
                return;
            }
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // A menu without a block entity, such as a client-side one, never shift-moves.
        if (!(this.container instanceof SenderChestBlockEntity senderChest)) {
            return ItemStack.EMPTY;
        }

        ItemStack result = ItemStack.EMPTY;
        Slot source = this.slots.get(index);
        if (!source.hasItem()) {
            return result;
        }

        ItemStack stack = source.getItem();
        result = stack.copy();
        // A shift-click from the player side that would send a sender chest item into cargo is
        // refused.
        if (index >= CARGO_END && SenderChestBlockEntity.isSenderChestItem(stack)) {
            this.showNestedSenderchestAttempt();
            return ItemStack.EMPTY;
        }
        if (index < CARGO_END) {
            // Cargo goes to the player slots filled from the end, so the hotbar is tried before
            // the main inventory.
            if (!this.moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (stack.is(Items.ENDER_PEARL)) {
            int accepted = senderChest.addPearls(stack.getCount());
            if (accepted > 0) {
                stack.shrink(accepted);
            }
            if (!stack.isEmpty() && !this.moveItemStackTo(stack, CARGO_START, CARGO_END, false) && accepted == 0) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(stack, CARGO_START, CARGO_END, false)) {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            source.set(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }
        // An unchanged count means nothing moved, and returning EMPTY ends the shift-click instead
        // of retrying.
        if (stack.getCount() == result.getCount()) {
            return ItemStack.EMPTY;
        }
        source.onTake(player, stack);
        this.broadcastChanges();
        return result;
    }

    @Override
    public void removed(Player player) {
        // stopOpen runs after the base cleanup, mirroring the startOpen call in the constructor.
        super.removed(player);
        this.container.stopOpen(player);
    }
}
