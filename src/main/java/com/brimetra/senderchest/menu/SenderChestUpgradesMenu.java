/*
 * Runs the upgrade screen of a sender chest: nine slots that hold ender pearls or ender eyes, the
 * player's inventory below them, four synced data slots, and handlers for three buttons. When
 * built with a block entity, the flags and link rank are read live from it. Without one, they are
 * whatever values are pushed in through set. A button click on the server asks the block entity to
 * start an upgrade, stores the result as a status code, and bumps a serial so a repeated result
 * still counts as a new message. The constructor calls startOpen and removed calls stopOpen on the
 * same chest, so the two form a pair.
 */
package com.brimetra.senderchest.menu;

import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

public final class SenderChestUpgradesMenu extends AbstractContainerMenu {
    /**
     * Button ids that clickMenuButton compares against; any other id is refused.
     */
    public static final int BUTTON_BACK_CONNECTIONS = 200;
    public static final int BUTTON_CONFIRM_LINK_UPGRADE = 201;
    public static final int BUTTON_CONFIRM_DIMENSIONAL_UPGRADE = 202;

    /**
     * Dimensional results are stored as 100 plus their ordinal, and link results as their ordinal
     * plus one, so the two ranges never overlap and 0 means no status; for example, dimensional
     * ordinal 2 becomes 102.
     */
    private static final int DIMENSIONAL_STATUS_BASE = 100;
    /**
     * Menu slot layout: 0 to 8 are upgrade slots, 9 to 35 the main inventory rows, and 36 to 44
     * the hotbar; the END bounds are exclusive, so HOTBAR_END is 45.
     */
    private static final int UPGRADE_SLOT_COUNT = 9;
    private static final int PLAYER_INV_START = UPGRADE_SLOT_COUNT;
    private static final int PLAYER_INV_END = PLAYER_INV_START + 27;
    private static final int HOTBAR_START = PLAYER_INV_END;
    private static final int HOTBAR_END = HOTBAR_START + 9;

    private final Container upgradeContainer;

    @Nullable
    private final SenderChestBlockEntity senderChest;

    /**
     * Packed state bits, plus the rank and status pair, that these data slots carry to the other
     * side.
     */
    private final DataSlot machineFlags;
    private final DataSlot linkRank;
    private final DataSlot statusCode;
    private final DataSlot statusSerial;

    /**
     * With no block entity, a fresh nine-slot container backs the upgrade slots.
     */
    public SenderChestUpgradesMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, null, new SimpleContainer(UPGRADE_SLOT_COUNT), DataSlot.standalone(), DataSlot.standalone());
    }

    /**
     * Uses the chest's own link upgrade container, so items placed here go straight into the block
     * entity.
     */
    public SenderChestUpgradesMenu(int containerId, Inventory playerInventory, SenderChestBlockEntity senderChest) {
        this(containerId, playerInventory, senderChest, senderChest.getLinkUpgradeContainer(), DataSlot.standalone(), DataSlot.standalone());
    }

    private SenderChestUpgradesMenu(
        int containerId,
        Inventory playerInventory,
        @Nullable SenderChestBlockEntity senderChest,
        Container upgradeContainer,
        DataSlot statusCode,
        DataSlot statusSerial
    ) {
        super(ModMenus.SENDER_CHEST_UPGRADES.get(), containerId);
        this.senderChest = senderChest;
        this.upgradeContainer = upgradeContainer;
        this.statusCode = statusCode;
        this.statusSerial = statusSerial;
        // Fails if the supplied container has fewer than nine slots, before any slot is bound to
        // it.
        checkContainerSize(upgradeContainer, UPGRADE_SLOT_COUNT);
        // Bits: 1 = remote swaps on, 2 = send charging, 4 = upgrading, 8 = dimensional upgrade installed
        machineFlags = new DataSlot() {
            private int clientValue;

            @Override
            public int get() {
                if (senderChest == null) {
                    return clientValue;
                }
                int flags = senderChest.allowsRemoteSwaps() ? 1 : 0;
                boolean upgrading = senderChest.isUpgradeAnimating();
                boolean charging = senderChest.isSendCharging();
                // The charging bit is left out while upgrading, so charging plus upgrading reports
                // 4, not 6.
                if (charging && !upgrading) {
                    flags |= 2;
                }
                if (upgrading) {
                    flags |= 4;
                }
                if (senderChest.isDimensionalUpgraded()) {
                    flags |= 8;
                }
                return flags;
            }

            @Override
            public void set(int value) {
                // Keeps only the four defined bits of a received value.
                clientValue = value & 0xF;
            }
        };
        linkRank = new DataSlot() {
            private int clientValue = 1;

            @Override
            public int get() {
                return senderChest != null ? senderChest.getLinkRank() : clientValue;
            }

            @Override
            public void set(int value) {
                // Clamps a received rank into 1 to 4; 7 becomes 4 and 0 becomes 1.
                clientValue = Math.max(1, Math.min(4, value));
            }
        };
        // Data slots are indexed by the order they are added, so this order must be the same on
        // both sides.
        addDataSlot(machineFlags);
        addDataSlot(linkRank);
        addDataSlot(this.statusCode);
        addDataSlot(this.statusSerial);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int slot = col + row * 3;
                // Container index runs row-major, 0 to 8, on an 18-pixel grid starting at x 126, y
                // 70.
                addSlot(new Slot(upgradeContainer, slot, 126 + col * 18, 70 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // Accepts only pearls or eyes, and not a stack that counts as a sender
                        // chest item.
                        return (stack.is(Items.ENDER_PEARL) || stack.is(Items.ENDER_EYE))
                            && !SenderChestBlockEntity.isSenderChestItem(stack)
                            && super.mayPlace(stack);
                    }
                });
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main rows; indices 0 to 8, added next, are the
                // hotbar.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 74 + col * 18, 174 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 74 + col * 18, 232));
        }

        // Only a menu backed by a real chest registers the viewer.
        if (this.senderChest != null) {
            this.senderChest.startOpen(playerInventory.player);
        }
    }

    /**
     * Clamped again because the block entity's rank is passed through unclamped by the rank data
     * slot.
     */
    public int getLinkRank() {
        return Math.max(1, Math.min(4, linkRank.get()));
    }

    public int getNextLinkRank() {
        return Math.min(4, getLinkRank() + 1);
    }

    public int getLinkCapacity() {
        return capacityForRank(getLinkRank());
    }

    public int getNextLinkCapacity() {
        return capacityForRank(getNextLinkRank());
    }

    /**
     * Pearl cost of the next rank; rank 4 gives 0, which canConfirmLinkUpgrade treats as
     * unavailable.
     */
    public int getRequiredPearls() {
        return switch (getLinkRank()) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 40;
            default -> 0;
        };
    }

    public int getDimensionalUpgradeCost() {
        return SenderChestBlockEntity.DIMENSIONAL_UPGRADE_PEARL_COST;
    }

    public int getDimensionalUpgradeEyeCost() {
        return SenderChestBlockEntity.DIMENSIONAL_UPGRADE_EYE_COST;
    }

    /**
     * Rank 1 to 4 map to 1, 5, 10 and 20 links; for example, at rank 2 getNextLinkCapacity returns
     * 10.
     */
    private static int capacityForRank(int rank) {
        return switch (Math.max(1, Math.min(4, rank))) {
            case 1 -> 1;
            case 2 -> 5;
            case 3 -> 10;
            default -> 20;
        };
    }

    /**
     * Counts only pearls across slots 0 to 8; eyes are counted separately below.
     */
    public int getStoredIngredientCount() {
        int total = 0;
        for (int i = 0; i < UPGRADE_SLOT_COUNT; i++) {
            ItemStack stack = getSlot(i).getItem();
            if (stack.is(Items.ENDER_PEARL)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public int getStoredEyeCount() {
        int total = 0;
        for (int i = 0; i < UPGRADE_SLOT_COUNT; i++) {
            ItemStack stack = getSlot(i).getItem();
            if (stack.is(Items.ENDER_EYE)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public boolean allowsRemoteSwaps() {
        return (machineFlags.get() & 1) != 0;
    }

    public boolean isSendBusy() {
        return (machineFlags.get() & 2) != 0;
    }

    public boolean isUpgrading() {
        return (machineFlags.get() & 4) != 0;
    }

    public boolean isDimensionalUpgraded() {
        return (machineFlags.get() & 8) != 0;
    }

    /**
     * Built from synced state only; the real outcome comes from tryStartLinkRankUpgrade when the
     * button is clicked.
     */
    public boolean canConfirmLinkUpgrade() {
        int cost = getRequiredPearls();
        return getLinkRank() < 4
            && cost > 0
            && getStoredIngredientCount() >= cost
            && !allowsRemoteSwaps()
            && !isSendBusy()
            && !isUpgrading();
    }

    /**
     * Needs both pearls and eyes at their costs, no installed upgrade, and the same idle state as
     * the link upgrade.
     */
    public boolean canConfirmDimensionalUpgrade() {
        return !isDimensionalUpgraded()
            && getStoredIngredientCount() >= getDimensionalUpgradeCost()
            && getStoredEyeCount() >= getDimensionalUpgradeEyeCost()
            && !allowsRemoteSwaps()
            && !isSendBusy()
            && !isUpgrading();
    }

    public int getStatusSerial() {
        return statusSerial.get();
    }

    /**
     * Decodes the status code. For example, 3 is link result ordinal 2, 104 is dimensional result
     * ordinal 4, and 0 or any out-of-range value gives null.
     */
    @Nullable
    public Component getStatusMessage() {
        int code = statusCode.get();
        if (code >= DIMENSIONAL_STATUS_BASE) {
            int index = code - DIMENSIONAL_STATUS_BASE;
            if (index < 0 || index >= SenderChestBlockEntity.DimensionalUpgradeResult.values().length) {
                return null;
            }
            return switch (SenderChestBlockEntity.DimensionalUpgradeResult.values()[index]) {
                case STARTED -> Component.translatable("message.senderchest.dimensional_upgrade_started");
                case BUSY -> Component.translatable("message.senderchest.upgrade_busy");
                case REMOTE_SWAPS_ON -> Component.translatable("message.senderchest.upgrade_remote_on");
                case MISSING_INGREDIENTS -> Component.translatable("message.senderchest.dimensional_upgrade_missing_ingredients");
                case ALREADY_INSTALLED -> Component.translatable("message.senderchest.dimensional_upgrade_installed");
                case DENIED -> Component.translatable("message.senderchest.access_denied");
            };
        }
        if (code <= 0 || code > SenderChestBlockEntity.LinkUpgradeResult.values().length) {
            return null;
        }
        return switch (SenderChestBlockEntity.LinkUpgradeResult.values()[code - 1]) {
            case STARTED -> Component.translatable("message.senderchest.upgrade_started");
            case BUSY -> Component.translatable("message.senderchest.upgrade_busy");
            case REMOTE_SWAPS_ON -> Component.translatable("message.senderchest.upgrade_remote_on");
            case MISSING_INGREDIENTS -> Component.translatable("message.senderchest.upgrade_missing_ingredients");
            case MAX_RANK -> Component.translatable("message.senderchest.upgrade_max_rank");
            case DENIED -> Component.translatable("message.senderchest.access_denied");
        };
    }

    /**
     * The serial stays within 0 to 0x7FFF and skips 0 on wraparound, so 32767 goes to 1; after any
     * status, the serial is therefore never 0.
     */
    private void bumpStatusSerial() {
        int next = (statusSerial.get() + 1) & 0x7FFF;
        if (next == 0) {
            next = 1;
        }
        statusSerial.set(next);
        // Pushes the new code and serial to listeners at once.
        broadcastChanges();
    }

    private void setStatus(SenderChestBlockEntity.LinkUpgradeResult result) {
        statusCode.set(result.ordinal() + 1);
        bumpStatusSerial();
    }

    private void setStatus(SenderChestBlockEntity.DimensionalUpgradeResult result) {
        statusCode.set(DIMENSIONAL_STATUS_BASE + result.ordinal());
        bumpStatusSerial();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Rejects clicks from non-server players, menus without a chest, and players the chest
        // does not authorize.
        if (!(player instanceof ServerPlayer serverPlayer) || senderChest == null || !senderChest.authorize(player)) {
            return false;
        }
        if (id == BUTTON_BACK_CONNECTIONS) {
            // Hands the player over to the connections menu of the same chest.
            senderChest.openConnectionsMenu(serverPlayer);
            return true;
        }
        if (id == BUTTON_CONFIRM_LINK_UPGRADE) {
            // The block entity decides the result; every outcome, including refusals, becomes a
            // status message.
            setStatus(senderChest.tryStartLinkRankUpgrade(serverPlayer));
            broadcastChanges();
            return true;
        }
        if (id == BUTTON_CONFIRM_DIMENSIONAL_UPGRADE) {
            setStatus(senderChest.tryStartDimensionalUpgrade(serverPlayer));
            broadcastChanges();
            return true;
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu with no chest always stays open; otherwise both range and access must still hold.
        return senderChest == null || (senderChest.stillValid(player) && senderChest.canAccess(player));
    }

    /**
     * Shift-click: upgrade items go back into the inventory and hotbar, filling from the end.
     * Pearls or eyes from the inventory go into the upgrade slots, and anything else stays put.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot source = slots.get(index);
        if (!source.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = source.getItem();
        ItemStack copy = stack.copy();

        if (index < UPGRADE_SLOT_COUNT) {
            if (!moveItemStackTo(stack, PLAYER_INV_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if ((stack.is(Items.ENDER_PEARL) || stack.is(Items.ENDER_EYE))
            && !SenderChestBlockEntity.isSenderChestItem(stack)
            && moveItemStackTo(stack, 0, UPGRADE_SLOT_COUNT, false)) {
        } else {
            return ItemStack.EMPTY;
        }

        if (stack.isEmpty()) {
            source.set(ItemStack.EMPTY);
        } else {
            source.setChanged();
        }

        // Returning empty when nothing moved stops the caller from repeating the shift-click.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }

        // Only reached when some items actually moved; returns the pre-move copy.
        source.onTake(player, stack);
        return copy;
    }

    /**
     * Compares by identity, so only this exact block entity instance matches.
     */
    public boolean isForSenderChest(SenderChestBlockEntity chest) {
        return senderChest == chest;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (senderChest != null) {
            // Balances the startOpen call made in the constructor.
            senderChest.stopOpen(player);
        }
    }
}
