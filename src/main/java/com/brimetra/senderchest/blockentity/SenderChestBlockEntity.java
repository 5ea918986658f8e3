/*
 * Implements a chest with 27 cargo slots and 10 ender-pearl fuel slots that swaps its cargo with a
 * linked partner chest after a timed charge. Links are UUIDs resolved through SenderChestRegistry,
 * which tracks busy and disconnected pairs. trySend validates the send, spends one pearl and
 * starts a shared transaction on both chests, and the initiator's scheduled tick completes it on
 * the overworld clock. A UUID whitelist with pending name invites gates access, and a nine-slot
 * container pays for rank and dimensional upgrades. One field set is written both to world saves
 * and to a portable tag, while lid motion and send visuals are mirrored to clients.
 */
package com.brimetra.senderchest.blockentity;

import com.brimetra.senderchest.Senderchest;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.block.SenderChestBlockItem;
import com.brimetra.senderchest.menu.SenderChestAccessMenu;
import com.brimetra.senderchest.menu.SenderChestConnectionsMenu;
import com.brimetra.senderchest.menu.SenderChestMenu;
import com.brimetra.senderchest.menu.SenderChestUpgradesMenu;
import com.brimetra.senderchest.network.SendVisualStatePayload;
import com.brimetra.senderchest.particle.ModParticles;
import com.brimetra.senderchest.registry.SenderChestRegistry;
import com.brimetra.senderchest.sound.ModSounds;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.ChestLidController;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.entity.LidBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class SenderChestBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, LidBlockEntity {
    /**
     * Slots 0..26 hold cargo and slots 27..36 hold fuel pearls, so the single items list has
     * TOTAL_SLOTS = 37 entries. Only the cargo range is swapped during a send; the pearl range
     * stays with its chest.
     */
    public static final int CARGO_SLOTS = 27;
    public static final int PEARL_START = 27;
    public static final int PEARL_SLOTS = 10;
    public static final int PEARL_END = PEARL_START + PEARL_SLOTS;
    public static final int TOTAL_SLOTS = PEARL_END;
    /**
     * SEND_COOLDOWN_TICKS is applied to both endpoints after a completed swap, and
     * SEND_CHARGE_TICKS is the delay from STARTED to the swap. Both are measured on the overworld
     * clock.
     */
    public static final int SEND_COOLDOWN_TICKS = 40;
    public static final int SEND_CHARGE_TICKS = 100;
    private static final int DIMENSIONAL_SEND_TICKET_DISTANCE = 1;
    /**
     * The ticket's own expiry is 100 + 40 = 140 ticks, so it lasts beyond the scheduled completion
     * of a charge. endCharge normally releases the ticket earlier than that.
     */
    private static final int DIMENSIONAL_SEND_TICKET_TIMEOUT_TICKS = SEND_CHARGE_TICKS + 40;
    /**
     * The transaction UUID is the ticket key, so acquire and release must pass the same type,
     * chunk, distance and UUID for removeRegionTicket to match the ticket that was added.
     */
    private static final TicketType<UUID> DIMENSIONAL_SEND_TICKET = TicketType.create(
        "senderchest_dimensional_send", Comparator.naturalOrder(), DIMENSIONAL_SEND_TICKET_TIMEOUT_TICKS
    );
    /**
     * Per-chest rate limits, each compared against a stored next-allowed game time. The redstone
     * limit uses the overworld clock; the others use the chest's own level clock.
     */
    public static final int REMOTE_SWAP_TOGGLE_COOLDOWN_TICKS = 100;
    public static final int MANUAL_SEND_REQUEST_COOLDOWN_TICKS = 40;
    public static final int REDSTONE_SEND_REQUEST_COOLDOWN_TICKS = 5;
    public static final int DESTINATION_SELECT_COOLDOWN_TICKS = 40;
    public static final int UI_REFRESH_COOLDOWN_TICKS = 40;
    public static final int LINK_UPGRADE_SLOTS = 9;
    /**
     * The dimensional upgrade takes 30 pearls plus 1 eye of ender from the link upgrade container.
     * DIMENSIONAL_UPGRADE_COST carries the pearl amount that the consumption code checks.
     */
    public static final int DIMENSIONAL_UPGRADE_PEARL_COST = 30;
    public static final int DIMENSIONAL_UPGRADE_EYE_COST = 1;
    public static final int DIMENSIONAL_UPGRADE_COST = DIMENSIONAL_UPGRADE_PEARL_COST;
    public static final int UPGRADE_ANIMATION_TICKS = 100;
    /**
     * Delay, on the overworld clock, between a state recovery and the second resend of the
     * authoritative block state to clients.
     */
    private static final int POST_LOAD_VISUAL_RESYNC_DELAY_TICKS = 20;
    /**
     * After a send glow or an open lid stops on the client, the matching handoff query reports
     * true for 2 more ticks.
     */
    private static final int CLIENT_SEND_RENDER_HANDOFF_TICKS = 2;
    private static final int CLIENT_LID_RENDER_HANDOFF_TICKS = 2;
    /**
     * A fully open lid rises half a block. Lift is this value times the eased progress, so
     * progress 0.5 eases to 0.5 and gives a lift of 0.25 blocks.
     */
    public static final double LID_LIFT_BLOCKS = 0.5D;
    public static final double LID_HOVER_AMPLITUDE_BLOCKS = 0.025D;

    /**
     * The server lid moves 0.1 per tick, so it goes from fully closed to fully open, or back, in
     * 10 ticks.
     */
    private static final int SERVER_LID_TRANSITION_TICKS = 10;
    private static final float SERVER_LID_PROGRESS_STEP = 1.0F / SERVER_LID_TRANSITION_TICKS;
    private static final double LID_FOOTPRINT_MIN = 0.0D;
    private static final double LID_FOOTPRINT_MAX = 1.0D;
    /**
     * An entity whose feet are up to 0.0625 below the closed lid top counts as resting on the lid.
     * The epsilon adds a tiny extra lift so the entity ends just above the new top instead of
     * touching it.
     */
    private static final double LID_ENTITY_SUPPORT_TOLERANCE = 0.0625D;
    private static final double LID_ENTITY_PUSH_EPSILON = 0.0001D;
    private static final double CLOSED_LID_TOP = 0.953125D;

    /**
     * Block event ids. Event 1 carries the opener count so clients can animate the lid. Event 2
     * carries an upgrade lightning phase: 1 when the animation starts and 2 when it ends.
     */
    private static final int EVENT_SET_OPEN_COUNT = 1;
    private static final int EVENT_UPGRADE_LIGHTNING = 2;

    /**
     * Identifiers used only by the horn conversion during cross-dimensional sends. The source item
     * class is matched by its name string, so that class never has to be loaded or referenced
     * here.
     */
    private static final ResourceLocation ENDERDRAGON_HORN_ID =
        ResourceLocation.fromNamespaceAndPath("ofons_enderdragon_age", "enderdragon_horn");
    private static final String ENDER_TRIGON_DRAGON_HORN_CLASS =
        "nonamecrackers2.endertrigon.common.item.DragonHornItem";

    /**
     * NBT keys shared by saveAdditional/loadAdditional and the portable save/load pair. Renaming a
     * key makes existing data load as defaults.
     */
    private static final String LINK_CHEST_ID = "LinkedSenderChestId";
    private static final String LINK_CHEST_IDS = "LinkedSenderChestIds";
    private static final String SELECTED_LINK_CHEST_ID = "SelectedSenderChestId";
    private static final String LINK_DIMENSION = "LinkedDimension";
    private static final String LINK_POS = "LinkedPos";
    private static final String WHITELIST = "Whitelist";
    private static final String WHITELIST_NAMES = "WhitelistNames";
    private static final String PENDING_WHITELIST_NAMES = "PendingWhitelistNames";
    private static final String CHEST_ID = "SenderChestId";
    private static final String DISPLAY_NAME = "SenderChestName";
    private static final String LINK_RANK = "LinkRank";
    private static final String ALLOW_REMOTE_SWAPS = "AllowRemoteSwaps";
    private static final String DIMENSIONAL_UPGRADED = "DimensionalUpgraded";
    /**
     * These keys are written only into the client update tag, never into saved data.
     */
    private static final String CLIENT_SEND_VISUAL_ACTIVE = "ClientSendVisualActive";
    private static final String CLIENT_SEND_VISUAL_STAMP = "ClientSendVisualStamp";
    private static final String CLIENT_SEND_VISUAL_END = "ClientSendVisualEnd";
    private static final String CLIENT_LID_OPEN_COUNT = "ClientLidOpenCount";
    private static final String PACKED_INVENTORY = "PackedInventory";
    private static final String LINK_UPGRADE_INVENTORY = "LinkUpgradeInventory";
    /**
     * An empty array, so no face exposes any slot. Item access from outside is offered through
     * getCargoHandler instead.
     */
    private static final int[] AUTOMATION_SLOTS = new int[0];

    /**
     * Replaced wholesale on load, so other code must read the field each time rather than keep a
     * reference to the list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
    /**
     * Replaced wholesale on load. Loading also strips anything that is neither a pearl nor an eye.
     */
    private NonNullList<ItemStack> linkUpgradeItems = NonNullList.withSize(LINK_UPGRADE_SLOTS, ItemStack.EMPTY);
    /**
     * Insertion order defines the destination indexes used by the selection methods. It also
     * decides which link becomes the fallback selection.
     */
    private final LinkedHashSet<UUID> linkedChestIds = new LinkedHashSet<>();
    /**
     * The currently selected destination. normalizeSelectedDestination keeps it a member of
     * linkedChestIds, falling back to the first link or to null.
     */
    @Nullable
    private UUID linkedChestId;
    /**
     * Position-only link format. It is honoured only while linkedChestIds is empty, and
     * migrateLegacyLink replaces it with a UUID link.
     */
    @Nullable
    private ResourceKey<Level> linkedDimension;
    @Nullable
    private BlockPos linkedPos;
    /**
     * Network identity, created lazily. registerPlacedIdentity replaces it with a fresh UUID when
     * another live chest already holds it.
     */
    @Nullable
    private UUID senderChestId;
    private String senderChestName = "Senderchest";
    /**
     * Kept within 1..4 and clamped on save and load. It selects both the connection limit and the
     * cost of the next rank upgrade.
     */
    private int linkRank = 1;
    /**
     * Defaults to true, including for saves that lack the key. Rank and dimensional upgrades
     * refuse to start while it is on.
     */
    private boolean allowRemoteSwaps = true;
    private boolean dimensionalUpgraded;
    /**
     * Next game time at which each rate-limited action is allowed again. None of these timers is
     * saved, so a reload resets every cooldown.
     */
    private long nextRemoteSwapToggleGameTime;
    private long nextManualSendRequestGameTime;
    private long nextRedstoneSendRequestGameTime;
    private long nextDestinationSelectGameTime;
    private long nextConnectionsRefreshGameTime;
    private long nextAccessRefreshGameTime;
    private long nextSendGameTime;
    /**
     * Set on both endpoints from beginCharge until endCharge. While it is set, the registry marks
     * this chest's id busy.
     */
    private boolean sendCharging;
    // Only the initiating endpoint performs the transfer; the passive partner waits for it.
    private boolean sendChargeInitiator;
    /**
     * End time on the overworld clock, written identically on both endpoints.
     * hasMatchingTransactionPartner requires the two values to be equal.
     */
    private long sendChargeEndGameTime;
    /**
     * A random id shared by both endpoints of one send. It also serves as the key of the
     * dimensional chunk tickets.
     */
    @Nullable
    private UUID sendTransactionId;
    /**
     * The other endpoint's chest id for the current transaction. The initiator swaps with this id,
     * not with the current selection.
     */
    @Nullable
    private UUID sendTransactionPartnerId;
    // Server time is authoritative. Client time is retained only for overshoot fail-safe expiry.
    private boolean clientSendVisualActive;
    /**
     * Starts at Long.MIN_VALUE, so the first stamp the server sends is never older and is always
     * applied.
     */
    private long clientSendVisualServerStamp = Long.MIN_VALUE;
    private long clientSendVisualEndGameTime;
    /**
     * Client game time until which isClientSendVisualHandoffActive reports true after the glow
     * ends; 0 means no handoff.
     */
    private long clientSendVisualHandoffEndGameTime;
    /**
     * Drives the rendered lid on the client. It is fed by block event 1 and by the opener count in
     * the update tag.
     */
    private final ChestLidController chestLidController = new ChestLidController();
    private boolean clientLidRenderWasActive;
    private long clientLidRenderHandoffEndGameTime;
    // Client render progress and server collision progress intentionally share this synthetic curve.
    private float serverLidProgress;
    /**
     * The direction the server lid is moving, and whether tickServerLidMotion still needs a wake
     * every tick.
     */
    private boolean serverLidTargetOpen;
    private boolean serverLidMotionActive;
    /**
     * Players in the middle of switching between this chest's own menus. startOpen and stopOpen
     * ignore them, so the opener count does not drop to zero and back during the switch.
     */
    private final Set<UUID> internalMenuSwitchPlayers = new LinkedHashSet<>();
    /**
     * Vanilla opener bookkeeping. It plays sounds on the first open and the last close, sends
     * block event 1 with the new count, and starts a server lid transition when the count crosses
     * zero.
     */
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        @Override
        protected void onOpen(final Level level, final BlockPos pos, final BlockState state) {
            if (!level.isClientSide()) {
                level.playSound(null, pos, ModSounds.LID_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        @Override
        protected void onClose(final Level level, final BlockPos pos, final BlockState state) {
            if (!level.isClientSide()) {
                level.playSound(null, pos, ModSounds.LID_CLOSE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        @Override
        protected void openerCountChanged(final Level level, final BlockPos pos, final BlockState state, final int oldCount, final int newCount) {
            // Forwards the new count to clients through triggerEvent, where any count above zero
            // means open.
            level.blockEvent(pos, state.getBlock(), EVENT_SET_OPEN_COUNT, newCount);
            if (level instanceof ServerLevel serverLevel) {
                // Only a change between zero and non-zero moves the server lid. Going from 1 to 2
                // openers changes nothing.
                final boolean wasOpen = oldCount > 0;
                final boolean isOpen = newCount > 0;
                if (wasOpen != isOpen) {
                    beginServerLidTransition(serverLevel, isOpen);
                }
            }
        }

        @Override
        protected boolean isOwnContainer(final Player player) {
            // recheckOpeners uses this to keep counting a player only while that player views one
            // of this chest's four menus.
            return isOwnSenderChestMenu(player);
        }
    };
    /**
     * True while this chest holds a dimensional send ticket, so release can tell whether there is
     * anything to remove.
     */
    private boolean sendChunkTicketHeld;
    /**
     * Upgrade animation window on the chest's own level clock, 100 ticks long. It is not saved,
     * and onLoad clears the matching block-state flags.
     */
    private boolean upgradeAnimating;
    private long upgradeAnimationStartGameTime;
    private long upgradeAnimationEndGameTime;
    // Canonical identities remain authoritative after renames; normalized names are only pending invites.
    private final Set<UUID> whitelistedPlayers = new LinkedHashSet<>();
    /**
     * Last known name of each whitelisted UUID, used for lookups by name. Saving writes names only
     * for UUIDs that are still whitelisted.
     */
    private final Map<UUID, String> whitelistedPlayerNames = new LinkedHashMap<>();
    /**
     * Keyed by the lowercase normalized name, with the name as entered as the value. authorize
     * turns a matching entry into a UUID entry.
     */
    private final Map<String, String> pendingWhitelistNames = new LinkedHashMap<>();
    /**
     * Not saved, so the flag starts false for every new block-entity instance.
     */
    private boolean creativePortableDropHandled;
    private boolean registryRegisteredThisLoad;
    private boolean postLoadVisualResyncPending;
    private long postLoadVisualResyncGameTime;

    public boolean isCreativePortableDropHandled() {
        return creativePortableDropHandled;
    }

    /**
     * A one-shot latch: the first call returns true and sets the flag, and every later call
     * returns false.
     */
    public boolean claimCreativePortableDrop() {
        if (this.creativePortableDropHandled) {
            return false;
        }

        this.creativePortableDropHandled = true;
        return true;
    }

    /**
     * Exposes only the 27 cargo slots. The pearl slots cannot be reached through this handler.
     */
    private final IItemHandler cargoHandler = new CargoItemHandler();
    /**
     * Container view over linkUpgradeItems. It accepts only ender pearls and eyes of ender, and
     * its stillValid also requires canAccess.
     */
    private final Container linkUpgradeContainer = new Container() {
        @Override
        public int getContainerSize() {
            return LINK_UPGRADE_SLOTS;
        }

        @Override
        public boolean isEmpty() {
            for (final ItemStack stack : linkUpgradeItems) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public ItemStack getItem(final int slot) {
            // Out-of-range slots read as empty instead of throwing.
            return slot >= 0 && slot < LINK_UPGRADE_SLOTS ? linkUpgradeItems.get(slot) : ItemStack.EMPTY;
        }

        @Override
        public ItemStack removeItem(final int slot, final int amount) {
            // ContainerHelper returns an empty stack for an invalid slot or amount, and only a
            // real removal notifies.
            final ItemStack removed = ContainerHelper.removeItem(linkUpgradeItems, slot, amount);
            if (!removed.isEmpty()) {
                setChangedAndNotify();
            }
            return removed;
        }

        // Unlike the other mutators, this one neither notifies nor marks the chest changed. It
        // returns the stored stack object itself.
        @Override
        public ItemStack removeItemNoUpdate(final int slot) {
            if (slot < 0 || slot >= LINK_UPGRADE_SLOTS) {
                return ItemStack.EMPTY;
            }
            final ItemStack removed = linkUpgradeItems.get(slot);
            linkUpgradeItems.set(slot, ItemStack.EMPTY);
            return removed;
        }

        @Override
        public void setItem(final int slot, final ItemStack stack) {
            if (slot < 0 || slot >= LINK_UPGRADE_SLOTS) {
                return;
            }
            // An empty stack always passes, so callers can clear a slot. Any other item must be a
            // pearl or an eye, or it is silently ignored.
            if (!stack.isEmpty() && !canPlaceItem(slot, stack)) {
                return;
            }
            // Stores a copy clamped to the item's max stack size. For example, a 20-pearl stack is
            // stored as 16.
            final ItemStack stored = stack.copy();
            if (!stored.isEmpty() && stored.getCount() > stored.getMaxStackSize()) {
                stored.setCount(stored.getMaxStackSize());
            }
            linkUpgradeItems.set(slot, stored);
            setChangedAndNotify();
        }

        @Override
        public void setChanged() {
            SenderChestBlockEntity.this.setChangedAndNotify();
        }

        @Override
        public boolean stillValid(final Player player) {
            return SenderChestBlockEntity.this.stillValid(player) && SenderChestBlockEntity.this.canAccess(player);
        }

        @Override
        public boolean canPlaceItem(final int slot, final ItemStack stack) {
            // Only ender pearls and eyes of ender are allowed, in any of the nine slots.
            return (stack.is(Items.ENDER_PEARL) || stack.is(Items.ENDER_EYE)) && !isSenderChestItem(stack);
        }

        @Override
        public void clearContent() {
            for (int index = 0; index < LINK_UPGRADE_SLOTS; index++) {
                linkUpgradeItems.set(index, ItemStack.EMPTY);
            }
            setChangedAndNotify();
        }
    };

    public SenderChestBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.SENDER_CHEST.get(), pos, state);
    }

    /**
     * On the server, clears CHARGING and UPGRADING block-state flags that no live timer in this
     * instance backs. It also releases a leftover busy flag and schedules a first wake, during
     * which the identity is registered.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            final BlockState state = serverLevel.getBlockState(worldPosition);
            BlockState recovered = state;
            // Save/chunk reload cannot prove that a previous JVM's transient send/upgrade timers survived it.
            if (!sendCharging && !upgradeAnimating && recovered.hasProperty(SenderChestBlock.CHARGING) && recovered.getValue(SenderChestBlock.CHARGING)) {
                recovered = recovered.setValue(SenderChestBlock.CHARGING, false);
            }
            if (!upgradeAnimating && recovered.hasProperty(SenderChestBlock.UPGRADING) && recovered.getValue(SenderChestBlock.UPGRADING)) {
                recovered = recovered.setValue(SenderChestBlock.UPGRADING, false);
            }
            // A changed state is written and resent now, and resent again after
            // POST_LOAD_VISUAL_RESYNC_DELAY_TICKS. An unchanged state only refreshes the cached
            // copy.
            if (recovered != state) {
                synchronizeVisualBlockState(serverLevel, recovered, state, true);
                schedulePostLoadVisualResync(serverLevel);
            } else {
                setBlockState(state);
            }
            // Clears any busy flag the registry still holds for this id, unless this chest really
            // is charging.
            if (senderChestId != null && !sendCharging) {
                SenderChestRegistry.get(serverLevel.getServer()).setBusy(senderChestId, false);
            }
            // registryRegisteredThisLoad is false after loading, so this next-tick wake makes
            // handleScheduledServerTick register the identity.
            scheduleServerWake(serverLevel, 1);
        }
    }

    /**
     * During a charge, removal releases the chunk ticket and the registry busy flag. The partner's
     * own scheduled tick then fails to find or match this chest and ends its charge. Transient
     * animation, resync and lid state are reset as well.
     */
    @Override
    public void setRemoved() {
        if (level instanceof ServerLevel serverLevel && sendCharging) {
            releaseDimensionalSendTicket(serverLevel);
            if (senderChestId != null) {
                SenderChestRegistry.get(serverLevel.getServer()).setBusy(senderChestId, false);
            }
        }
        upgradeAnimating = false;
        upgradeAnimationStartGameTime = 0L;
        upgradeAnimationEndGameTime = 0L;
        postLoadVisualResyncPending = false;
        postLoadVisualResyncGameTime = 0L;
        serverLidProgress = 0.0F;
        serverLidTargetOpen = false;
        serverLidMotionActive = false;
        super.setRemoved();
    }

    @Override
    public int getContainerSize() {
        return TOTAL_SLOTS;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(final NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    protected Component getDefaultName() {
        // A null or blank name falls back to the fixed default label.
        return Component.literal(senderChestName == null || senderChestName.isBlank() ? "Senderchest" : senderChestName);
    }

    @Override
    protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory) {
        return new SenderChestMenu(containerId, inventory, this);
    }

    /**
     * Pearl slots accept only ender pearls. Cargo slots accept anything except a sender chest
     * item. Indexes outside 0..36 are rejected.
     */
    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        if (slot >= PEARL_START && slot < PEARL_END) {
            return stack.is(Items.ENDER_PEARL);
        }
        return slot >= 0 && slot < CARGO_SLOTS && !isSenderChestItem(stack);
    }

    /**
     * Together with the two face checks below, no face offers any slot, and both insertion and
     * extraction through a face are refused.
     */
    @Override
    public int[] getSlotsForFace(final Direction side) {
        return AUTOMATION_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(final int index, final ItemStack stack, @Nullable final Direction direction) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(final int index, final ItemStack stack, final Direction direction) {
        return false;
    }

    public IItemHandler getCargoHandler() {
        return cargoHandler;
    }

    /**
     * An empty stack is never a sender chest item. Any item whose class is SenderChestBlockItem
     * counts as one.
     */
    public static boolean isSenderChestItem(final ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof SenderChestBlockItem;
    }

    /**
     * Only the cargo range is scanned. validateSend refuses a send when either endpoint holds a
     * sender chest item here.
     */
    public boolean containsSenderChestCargo() {
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            if (isSenderChestItem(getItem(slot))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Assigns a random id on first use and notifies, so the new id is saved. Both save paths call
     * this, so every saved chest carries an id.
     */
    public UUID getOrCreateSenderChestId() {
        if (senderChestId == null) {
            senderChestId = UUID.randomUUID();
            setChangedAndNotify();
        }
        return senderChestId;
    }

    @Nullable
    public UUID getSenderChestId() {
        return senderChestId;
    }

    /**
     * Permission level 2 or higher bypasses the whitelist everywhere in this class. A player that
     * is not a ServerPlayer never qualifies.
     */
    public static boolean hasAdministrativeOverride(final Player player) {
        return player instanceof ServerPlayer serverPlayer && serverPlayer.hasPermissions(2);
    }

    /**
     * Claims this chest's id at its current position. On DUPLICATE_PLACED it checks whether the
     * registered location still holds a chest with this id. If not, that entry is dropped and the
     * claim retried. If the other chest is live, it keeps the id and this chest takes a new one,
     * losing its links and charge state. Disconnects recorded in the registry are applied last.
     */
    public SenderChestRegistry.ClaimResult registerPlacedIdentity(final ServerLevel level, @Nullable final ServerPlayer actor) {
        final SenderChestRegistry registry = SenderChestRegistry.get(level.getServer());
        final UUID id = getOrCreateSenderChestId();
        SenderChestRegistry.ClaimResult result = registry.claimPlaced(
            id, level.dimension(), worldPosition, senderChestName, allowRemoteSwaps, dimensionalUpgraded
        );
        if (result == SenderChestRegistry.ClaimResult.DUPLICATE_PLACED) {
            // A stale registry location whose chest no longer carries this UUID must not keep the UUID blocked.
            final SenderChestRegistry.Entry existing = registry.getEntry(id);
            // isLiveRegistryEndpoint may load the registered chunk to find out.
            if (existing != null && !isLiveRegistryEndpoint(level.getServer(), id, existing)) {
                registry.removePlacedIfMatches(id, existing.dimension(), existing.pos());
                result = registry.claimPlaced(
                    id, level.dimension(), worldPosition, senderChestName, allowRemoteSwaps, dimensionalUpgraded
                );
                Senderchest.LOGGER.warn(
                    "Removed stale Senderchest registry location for UUID {} at {} {} while claiming {} {}.",
                    id, existing.dimension().location(), existing.pos(),
                    level.dimension().location(), worldPosition
                );
            }
        }
        if (result == SenderChestRegistry.ClaimResult.DUPLICATE_PLACED) {
            // Do not steal the registered peer's UUID; assigning a fresh identity preserves both senders.
            senderChestId = UUID.randomUUID();
            // The old links referred to the previous id, so they are dropped together with any
            // in-progress send state.
            linkedChestIds.clear();
            linkedChestId = null;
            linkedDimension = null;
            linkedPos = null;
            sendCharging = false;
            sendChargeInitiator = false;
            sendChargeEndGameTime = 0L;
            sendTransactionId = null;
            sendTransactionPartnerId = null;
            nextSendGameTime = 0L;
            setChangedAndNotify();
            registry.claimPlaced(senderChestId, level.dimension(), worldPosition, senderChestName, allowRemoteSwaps, dimensionalUpgraded);
            Senderchest.LOGGER.warn(
                "Duplicate Senderchest UUID {} detected at {} {}. Assigned new UUID {} and cleared network links.",
                id, level.dimension().location(), worldPosition, senderChestId
            );
            if (actor != null) {
                actor.sendSystemMessage(Component.literal(
                    "Duplicate senderchest identity detected. A new UUID was assigned and previous connections were cleared."
                ));
            }
        }
        // Removes every peer the registry records as disconnected from this chest's id.
        applyDisconnectedLinks(registry);
        // Marks the identity as registered for this load, so handleScheduledServerTick and
        // getChestById stop re-registering it.
        registryRegisteredThisLoad = true;
        return result;
    }

    /**
     * Loads the registered chunk if needed and reports whether a SenderChestBlockEntity there
     * still carries expectedId. An unknown dimension counts as not live, and the instanceof test
     * also rejects a null id.
     */
    private static boolean isLiveRegistryEndpoint(
        final MinecraftServer server,
        final UUID expectedId,
        final SenderChestRegistry.Entry entry
    ) {
        final ServerLevel registeredLevel = server.getLevel(entry.dimension());
        if (registeredLevel == null) {
            return false;
        }
        registeredLevel.getChunkAt(entry.pos());
        return registeredLevel.getBlockEntity(entry.pos()) instanceof SenderChestBlockEntity registeredChest
            && ((Object) registeredChest.getSenderChestId() instanceof UUID actualId && actualId.equals(expectedId));
    }

    /**
     * Takes this chest out of the placed registry. First it cancels a matching partner's charge,
     * then it ends its own charge and removes its registry location. registryRegisteredThisLoad is
     * cleared, so a later scheduled tick would register the chest again.
     */
    public void markPackedIdentity(final ServerLevel level) {
        // The partner must be handled first, because endCharge below clears the transaction fields
        // the partner is matched against.
        cancelTransactionPartnerOnRemoval(level);
        if (sendCharging) {
            endCharge(level);
        }
        SenderChestRegistry.get(level.getServer()).removePlaced(getOrCreateSenderChestId(), level.dimension(), worldPosition);
        registryRegisteredThisLoad = false;
    }

    /**
     * Ends the partner's charge only when both sides hold the same transaction id and each names
     * the other as partner. A cross-dimensional cancellation is also logged.
     */
    private void cancelTransactionPartnerOnRemoval(final ServerLevel level) {
        if (!sendCharging || sendTransactionId == null || sendTransactionPartnerId == null) {
            return;
        }

        final UUID thisId = getOrCreateSenderChestId();
        final SenderChestBlockEntity partner = getChestById(level, sendTransactionPartnerId);
        if (partner == null
            || !partner.sendCharging
            || partner.sendTransactionId == null
            || !sendTransactionId.equals(partner.sendTransactionId)
            || partner.sendTransactionPartnerId == null
            || !thisId.equals(partner.sendTransactionPartnerId)) {
            return;
        }

        if (partner.getLevel() instanceof ServerLevel partnerLevel) {
            if (!level.dimension().equals(partnerLevel.dimension())) {
                Senderchest.LOGGER.info(
                    "Dimensional Senderchest send {} CANCEL_PHYSICAL_REMOVAL {} {} <-> {} {}",
                    shortId(sendTransactionId), level.dimension().location(), worldPosition,
                    partnerLevel.dimension().location(), partner.worldPosition
                );
            }
            partner.endCharge(partnerLevel);
        }
    }

    public String getSenderChestName() {
        return senderChestName;
    }

    /**
     * Requires authorization. A name equal to the current one still notifies and returns true, and
     * only a real change is pushed to the registry.
     */
    public boolean renameSenderChest(final ServerPlayer player, final String rawName) {
        if (!authorize(player)) {
            return false;
        }
        final String clean = cleanSenderChestName(rawName);
        if (clean.isEmpty()) {
            return false;
        }
        if (clean.equals(senderChestName)) {
            setChangedAndNotify();
            return true;
        }
        senderChestName = clean;
        setChangedAndNotify();
        if (level instanceof ServerLevel serverLevel) {
            SenderChestRegistry.get(serverLevel.getServer()).updateName(getOrCreateSenderChestId(), senderChestName);
        }
        return true;
    }

    /**
     * Returns the trimmed name, or an empty string when the input is null, blank, longer than 32
     * characters or contains an ISO control character. Callers treat an empty result as a
     * rejection.
     */
    private static String cleanSenderChestName(final String rawName) {
        if (rawName == null) {
            return "";
        }
        final String clean = rawName.trim();
        if (clean.isEmpty() || clean.length() > 32) {
            return "";
        }
        for (int i = 0; i < clean.length(); i++) {
            if (Character.isISOControl(clean.charAt(i))) {
                return "";
            }
        }
        return clean;
    }

    // Only chests still carrying the default name are renamed after their placer.
    public void initializeFreshDefaultName(final Player placer) {
        // A chest that already has any other name keeps it. A placer name of up to 16 characters
        // plus the 14-character suffix gives at most 30 characters, within the 32-character limit.
        if (placer == null || senderChestName == null || !senderChestName.equals("Senderchest")) {
            return;
        }
        final String defaultName = cleanSenderChestName(placer.getGameProfile().getName() + "'s Senderchest");
        if (!defaultName.isEmpty()) {
            senderChestName = defaultName;
            setChangedAndNotify();
        }
    }

    public int getLinkRank() {
        return linkRank;
    }

    public boolean isDimensionalUpgraded() {
        return dimensionalUpgraded;
    }

    public int getDimensionalUpgradeCost() {
        return DIMENSIONAL_UPGRADE_PEARL_COST;
    }

    public int getDimensionalUpgradeEyeCost() {
        return DIMENSIONAL_UPGRADE_EYE_COST;
    }

    public Container getLinkUpgradeContainer() {
        return linkUpgradeContainer;
    }

    /**
     * Counts only ender pearls in the upgrade container. Eyes are counted separately by
     * getLinkUpgradeEyeCount.
     */
    public int getLinkUpgradeIngredientCount() {
        int total = 0;
        for (final ItemStack stack : linkUpgradeItems) {
            if (stack.is(Items.ENDER_PEARL)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public int getLinkUpgradeEyeCount() {
        int total = 0;
        for (final ItemStack stack : linkUpgradeItems) {
            if (stack.is(Items.ENDER_EYE)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Removes anything other than pearls and eyes from loaded data, matching the rule that
     * canPlaceItem enforces at insert time.
     */
    private void sanitizeLinkUpgradeInventory() {
        for (int index = 0; index < LINK_UPGRADE_SLOTS; index++) {
            final ItemStack stack = linkUpgradeItems.get(index);
            if (!stack.isEmpty() && !stack.is(Items.ENDER_PEARL) && !stack.is(Items.ENDER_EYE)) {
                linkUpgradeItems.set(index, ItemStack.EMPTY);
            }
        }
    }

    /**
     * Pearl cost of the next rank: 10 from rank 1, 20 from rank 2 and 40 from rank 3. Rank 4
     * yields 0, and tryStartLinkRankUpgrade returns MAX_RANK before reaching this call.
     */
    public int getLinkUpgradeCost() {
        return switch (Math.max(1, Math.min(4, linkRank))) {
            case 1 -> 10;
            case 2 -> 20;
            case 3 -> 40;
            default -> 0;
        };
    }

    public boolean isUpgradeAnimating() {
        return upgradeAnimating;
    }

    public boolean isSendCharging() {
        return sendCharging;
    }

    /**
     * Takes pearls from the last slot backwards. For example, a cost of 20 with 16 pearls in slot
     * 7 and 10 in slot 8 takes 10 from slot 8 and then 10 from slot 7, leaving 6.
     */
    private boolean consumeLinkUpgradeIngredients(final int amount) {
        if (amount <= 0 || getLinkUpgradeIngredientCount() < amount) {
            return false;
        }
        int remaining = amount;
        for (int slot = LINK_UPGRADE_SLOTS - 1; slot >= 0 && remaining > 0; slot--) {
            final ItemStack stack = linkUpgradeItems.get(slot);
            if (!stack.is(Items.ENDER_PEARL) || stack.isEmpty()) {
                continue;
            }
            final int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            if (stack.isEmpty()) {
                linkUpgradeItems.set(slot, ItemStack.EMPTY);
            }
            remaining -= take;
        }
        if (remaining != 0) {
            return false;
        }
        setChangedAndNotify();
        return true;
    }

    /**
     * Snapshots all nine slots, then takes 30 pearls and one eye, each from the last slot
     * backwards. If either remainder is non-zero, the snapshot is restored and false returned, so
     * the inventory changes all or nothing.
     */
    private boolean consumeDimensionalUpgradeIngredients() {
        if (getLinkUpgradeIngredientCount() < DIMENSIONAL_UPGRADE_COST || getLinkUpgradeEyeCount() < DIMENSIONAL_UPGRADE_EYE_COST) {
            return false;
        }
        final NonNullList<ItemStack> before = NonNullList.withSize(LINK_UPGRADE_SLOTS, ItemStack.EMPTY);
        for (int slot = 0; slot < LINK_UPGRADE_SLOTS; slot++) {
            before.set(slot, linkUpgradeItems.get(slot).copy());
        }
        int pearlsRemaining = DIMENSIONAL_UPGRADE_COST;
        for (int slot = LINK_UPGRADE_SLOTS - 1; slot >= 0 && pearlsRemaining > 0; slot--) {
            final ItemStack stack = linkUpgradeItems.get(slot);
            if (!stack.is(Items.ENDER_PEARL) || stack.isEmpty()) {
                continue;
            }
            final int take = Math.min(pearlsRemaining, stack.getCount());
            stack.shrink(take);
            if (stack.isEmpty()) {
                linkUpgradeItems.set(slot, ItemStack.EMPTY);
            }
            pearlsRemaining -= take;
        }
        int eyesRemaining = DIMENSIONAL_UPGRADE_EYE_COST;
        for (int slot = LINK_UPGRADE_SLOTS - 1; slot >= 0 && eyesRemaining > 0; slot--) {
            final ItemStack stack = linkUpgradeItems.get(slot);
            if (!stack.is(Items.ENDER_EYE) || stack.isEmpty()) {
                continue;
            }
            final int take = Math.min(eyesRemaining, stack.getCount());
            stack.shrink(take);
            if (stack.isEmpty()) {
                linkUpgradeItems.set(slot, ItemStack.EMPTY);
            }
            eyesRemaining -= take;
        }
        if (pearlsRemaining != 0 || eyesRemaining != 0) {
            for (int slot = 0; slot < LINK_UPGRADE_SLOTS; slot++) {
                linkUpgradeItems.set(slot, before.get(slot));
            }
            Senderchest.LOGGER.error("Dimensional-upgrade ingredient transaction rolled back after preflight mismatch");
            return false;
        }
        setChangedAndNotify();
        return true;
    }

    /**
     * Checks run in order: authorization, stale CHARGING recovery, busy, remote swaps off, rank
     * below 4, then ingredients. Pearls are spent and the rank raised before the animation starts,
     * so the new limit applies at once.
     */
    public LinkUpgradeResult tryStartLinkRankUpgrade(final ServerPlayer player) {
        if (!authorize(player) || !(this.level instanceof ServerLevel serverLevel)) {
            return LinkUpgradeResult.DENIED;
        }
        recoverStaleChargingState(serverLevel, "link-rank upgrade preflight");
        if (this.upgradeAnimating || this.sendCharging) {
            return LinkUpgradeResult.BUSY;
        }
        // Both upgrades require remote swaps to be switched off first.
        if (this.allowRemoteSwaps) {
            return LinkUpgradeResult.REMOTE_SWAPS_ON;
        }
        if (this.linkRank >= 4) {
            return LinkUpgradeResult.MAX_RANK;
        }
        final int cost = getLinkUpgradeCost();
        if (cost <= 0 || getLinkUpgradeIngredientCount() < cost) {
            return LinkUpgradeResult.MISSING_INGREDIENTS;
        }
        if (!consumeLinkUpgradeIngredients(cost)) {
            return LinkUpgradeResult.MISSING_INGREDIENTS;
        }
        // Rank grows by one per upgrade and never passes 4.
        this.linkRank = Math.min(4, this.linkRank + 1);
        setChangedAndNotify();
        beginUpgradeAnimation(serverLevel);
        return LinkUpgradeResult.STARTED;
    }

    public DimensionalUpgradeResult tryStartDimensionalUpgrade(final ServerPlayer player) {
        if (!authorize(player) || !(this.level instanceof ServerLevel serverLevel)) {
            return DimensionalUpgradeResult.DENIED;
        }
        recoverStaleChargingState(serverLevel, "dimensional upgrade preflight");
        if (this.upgradeAnimating || this.sendCharging) {
            return DimensionalUpgradeResult.BUSY;
        }
        if (this.allowRemoteSwaps) {
            return DimensionalUpgradeResult.REMOTE_SWAPS_ON;
        }
        if (this.dimensionalUpgraded) {
            return DimensionalUpgradeResult.ALREADY_INSTALLED;
        }
        if (getLinkUpgradeIngredientCount() < DIMENSIONAL_UPGRADE_COST
            || getLinkUpgradeEyeCount() < DIMENSIONAL_UPGRADE_EYE_COST) {
            return DimensionalUpgradeResult.MISSING_INGREDIENTS;
        }
        if (!consumeDimensionalUpgradeIngredients()) {
            return DimensionalUpgradeResult.MISSING_INGREDIENTS;
        }
        this.dimensionalUpgraded = true;
        setChangedAndNotify();
        // The registry copy of this flag is what validateSend checks for the far endpoint before
        // it loads that chest.
        SenderChestRegistry.get(serverLevel.getServer())
            .updateDimensionalUpgrade(getOrCreateSenderChestId(), true);
        beginUpgradeAnimation(serverLevel);
        return DimensionalUpgradeResult.STARTED;
    }

    /**
     * Sets both CHARGING and UPGRADING on the block, fires lightning phase 1 and sounds, and
     * schedules a wake at the end time. That time is on this level's own clock.
     */
    private void beginUpgradeAnimation(final ServerLevel level) {
        this.upgradeAnimating = true;
        this.upgradeAnimationStartGameTime = level.getGameTime();
        this.upgradeAnimationEndGameTime = this.upgradeAnimationStartGameTime + UPGRADE_ANIMATION_TICKS;
        final BlockState state = level.getBlockState(this.worldPosition);
        BlockState animated = state;
        if (animated.hasProperty(SenderChestBlock.CHARGING)) {
            animated = animated.setValue(SenderChestBlock.CHARGING, true);
        }
        if (animated.hasProperty(SenderChestBlock.UPGRADING)) {
            animated = animated.setValue(SenderChestBlock.UPGRADING, true);
        }
        synchronizeVisualBlockState(level, animated, state, true);
        level.blockEvent(this.worldPosition, animated.getBlock(), EVENT_UPGRADE_LIGHTNING, 1);
        level.playSound(null, this.worldPosition, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.90F, 1.14F);
        level.playSound(null, this.worldPosition, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 1.066F, 1.08F);
        scheduleNextServerWake(level);
    }

    /**
     * Reached through handleScheduledServerTick. Ends the animation once the level clock reaches
     * the stored end time.
     */
    private void tickUpgradeAnimation(final ServerLevel level) {
        if (level.getGameTime() >= this.upgradeAnimationEndGameTime) {
            endUpgradeAnimation(level);
        }
    }

    /**
     * Clears both block flags, fires lightning phase 2 and plays the closing sounds. No further
     * wake is needed for the animation.
     */
    private void endUpgradeAnimation(final ServerLevel level) {
        this.upgradeAnimating = false;
        this.upgradeAnimationStartGameTime = 0L;
        this.upgradeAnimationEndGameTime = 0L;
        final BlockState state = level.getBlockState(this.worldPosition);
        BlockState idle = state;
        if (idle.hasProperty(SenderChestBlock.CHARGING)) {
            idle = idle.setValue(SenderChestBlock.CHARGING, false);
        }
        if (idle.hasProperty(SenderChestBlock.UPGRADING)) {
            idle = idle.setValue(SenderChestBlock.UPGRADING, false);
        }
        synchronizeVisualBlockState(level, idle, state, true);
        level.blockEvent(this.worldPosition, idle.getBlock(), EVENT_UPGRADE_LIGHTNING, 2);
        level.playSound(null, this.worldPosition, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 1.144F, 0.96F);
        level.playSound(null, this.worldPosition, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 0.98F);
    }

    /**
     * Accepts only 1..4. Unlike the upgrade path, it consumes nothing, runs no animation and
     * ignores the remote-swap rule.
     */
    public boolean setLinkRankForTesting(final int requestedRank) {
        if (requestedRank < 1 || requestedRank > 4) {
            return false;
        }
        if (this.linkRank == requestedRank) {
            return true;
        }
        this.linkRank = requestedRank;
        setChangedAndNotify();
        return true;
    }

    public boolean allowsRemoteSwaps() {
        return allowRemoteSwaps;
    }

    /**
     * A no-op when the value is unchanged. Otherwise the change is saved, sent to clients and
     * mirrored into the registry entry.
     */
    public void setAllowRemoteSwaps(final boolean allowRemoteSwaps) {
        if (this.allowRemoteSwaps == allowRemoteSwaps) {
            return;
        }
        this.allowRemoteSwaps = allowRemoteSwaps;
        setChangedAndNotify();
        if (this.level instanceof ServerLevel serverLevel) {
            SenderChestRegistry.get(serverLevel.getServer())
                .updateRemoteSwaps(getOrCreateSenderChestId(), allowRemoteSwaps);
        }
    }

    /**
     * Returns COOLDOWN when not on a server and UPGRADING during an animation. The 100-tick
     * cooldown starts only after a toggle has happened.
     */
    public RemoteSwapToggleResult tryToggleRemoteSwaps() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return RemoteSwapToggleResult.COOLDOWN;
        }
        if (this.upgradeAnimating) {
            return RemoteSwapToggleResult.UPGRADING;
        }
        final long now = serverLevel.getGameTime();
        if (now < this.nextRemoteSwapToggleGameTime) {
            return RemoteSwapToggleResult.COOLDOWN;
        }
        setAllowRemoteSwaps(!this.allowRemoteSwaps);
        this.nextRemoteSwapToggleGameTime = now + REMOTE_SWAP_TOGGLE_COOLDOWN_TICKS;
        return this.allowRemoteSwaps ? RemoteSwapToggleResult.ENABLED : RemoteSwapToggleResult.DISABLED;
    }

    /**
     * A successful acquire starts a new 40-tick window on the chest's level clock. For example,
     * acquiring at time 1000 means the next acquire succeeds at 1040.
     */
    public boolean tryAcquireManualSendRequest(final ServerLevel sourceLevel) {
        final long now = sourceLevel.getGameTime();
        if (now < this.nextManualSendRequestGameTime) {
            return false;
        }
        this.nextManualSendRequestGameTime = now + MANUAL_SEND_REQUEST_COOLDOWN_TICKS;
        return true;
    }

    /**
     * Uses the overworld clock with a 5-tick window, so redstone requests at most every 5 ticks in
     * every dimension.
     */
    public boolean tryAcquireRedstoneSendRequest(final ServerLevel sourceLevel) {
        final long now = sourceLevel.getServer().overworld().getGameTime();
        if (now < this.nextRedstoneSendRequestGameTime) {
            return false;
        }
        this.nextRedstoneSendRequestGameTime = now + REDSTONE_SEND_REQUEST_COOLDOWN_TICKS;
        return true;
    }

    /**
     * Same pattern for refreshing the connections screen: 40 ticks on the level clock.
     */
    public boolean tryAcquireConnectionsRefresh(final ServerLevel sourceLevel) {
        final long now = sourceLevel.getGameTime();
        if (now < this.nextConnectionsRefreshGameTime) {
            return false;
        }
        this.nextConnectionsRefreshGameTime = now + UI_REFRESH_COOLDOWN_TICKS;
        return true;
    }

    /**
     * Same pattern for refreshing the access screen: 40 ticks on the level clock.
     */
    public boolean tryAcquireAccessRefresh(final ServerLevel sourceLevel) {
        final long now = sourceLevel.getGameTime();
        if (now < this.nextAccessRefreshGameTime) {
            return false;
        }
        this.nextAccessRefreshGameTime = now + UI_REFRESH_COOLDOWN_TICKS;
        return true;
    }

    /**
     * Sums ender pearls in slots 27..36 and caps the total at 160, which is ten stacks of 16.
     */
    public int getPearlCount() {
        int total = 0;
        for (int slot = PEARL_START; slot < PEARL_END; slot++) {
            final ItemStack stack = getItem(slot);
            if (stack.is(Items.ENDER_PEARL)) {
                total += stack.getCount();
            }
        }
        return Math.min(160, total);
    }

    /**
     * Adds up to the free capacity under 160. It first tops up existing pearl stacks to 16, then
     * fills empty slots, and returns the number added. For example, with 150 stored as nine full
     * stacks and one stack of 6, a request for 20 is cut to 10, and all 10 go onto the stack of 6.
     */
    public int addPearls(final int requested) {
        final int toAdd = Math.min(Math.max(0, requested), 160 - getPearlCount());
        int remaining = toAdd;
        if (remaining <= 0) {
            return 0;
        }

        for (int slot = PEARL_START; slot < PEARL_END && remaining > 0; slot++) {
            final ItemStack stack = getItem(slot);
            if (stack.is(Items.ENDER_PEARL) && stack.getCount() < 16) {
                final int add = Math.min(16 - stack.getCount(), remaining);
                stack.grow(add);
                // The grown stack is written back through setItem.
                setItem(slot, stack);
                remaining -= add;
            }
        }

        for (int slot = PEARL_START; slot < PEARL_END && remaining > 0; slot++) {
            final ItemStack stack = getItem(slot);
            if (stack.isEmpty()) {
                final int add = Math.min(16, remaining);
                setItem(slot, new ItemStack(Items.ENDER_PEARL, add));
                remaining -= add;
            }
        }

        if (toAdd != remaining) {
            setChangedAndNotify();
        }
        return toAdd - remaining;
    }

    /**
     * Removes from the last pearl slot backwards, limited to the current count, and returns how
     * many were removed. A request of 0 or less removes nothing.
     */
    public int removePearls(final int requested) {
        int remaining = Math.min(Math.max(0, requested), getPearlCount());
        final int target = remaining;

        for (int slot = PEARL_END - 1; slot >= PEARL_START && remaining > 0; slot--) {
            final ItemStack stack = getItem(slot);
            if (stack.is(Items.ENDER_PEARL) && !stack.isEmpty()) {
                final int remove = Math.min(stack.getCount(), remaining);
                stack.shrink(remove);
                setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
                remaining -= remove;
            }
        }

        if (target != remaining) {
            setChangedAndNotify();
        }
        return target - remaining;
    }

    /**
     * Writes everything needed to recreate the chest from an item: both inventories as nested
     * compounds, identity, name, rank, flags, connections and whitelist. Send, lid, animation and
     * cooldown state is not written. getOrCreateSenderChestId guarantees that an id is present.
     */
    public void savePortableData(final CompoundTag tag, final HolderLookup.Provider registries) {
        final CompoundTag packedInventory = new CompoundTag();
        ContainerHelper.saveAllItems(packedInventory, this.items, registries);
        tag.put(PACKED_INVENTORY, packedInventory);

        final CompoundTag packedLinkUpgrade = new CompoundTag();
        ContainerHelper.saveAllItems(packedLinkUpgrade, this.linkUpgradeItems, registries);
        tag.put(LINK_UPGRADE_INVENTORY, packedLinkUpgrade);
        tag.putString(CHEST_ID, this.getOrCreateSenderChestId().toString());
        tag.putString(DISPLAY_NAME, this.senderChestName);
        tag.putInt(LINK_RANK, Math.max(1, Math.min(4, this.linkRank)));
        tag.putBoolean(ALLOW_REMOTE_SWAPS, this.allowRemoteSwaps);
        tag.putBoolean(DIMENSIONAL_UPGRADED, this.dimensionalUpgraded);
        this.saveConnectionData(tag);

        final ListTag whitelist = new ListTag();
        for (final UUID uuid : this.whitelistedPlayers) {
            whitelist.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put(WHITELIST, whitelist);
        final CompoundTag whitelistNames = new CompoundTag();
        for (final UUID uuid : this.whitelistedPlayers) {
            final String name = this.whitelistedPlayerNames.get(uuid);
            if (name != null && !name.isBlank()) {
                whitelistNames.putString(uuid.toString(), name);
            }
        }
        tag.put(WHITELIST_NAMES, whitelistNames);

        final ListTag pendingNames = new ListTag();
        for (final String name : this.pendingWhitelistNames.values()) {
            pendingNames.add(StringTag.valueOf(name));
        }
        tag.put(PENDING_WHITELIST_NAMES, pendingNames);
    }

    /**
     * Mirror of savePortableData. Every field is reset first, so missing keys load as defaults: no
     * id, the default name, rank 1, remote swaps on, no dimensional upgrade and no links.
     */
    public void loadPortableData(final CompoundTag tag, final HolderLookup.Provider registries) {
        this.items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        if (tag.contains(PACKED_INVENTORY, Tag.TAG_COMPOUND)) {
            ContainerHelper.loadAllItems(tag.getCompound(PACKED_INVENTORY), this.items, registries);
        }

        this.linkUpgradeItems = NonNullList.withSize(LINK_UPGRADE_SLOTS, ItemStack.EMPTY);
        if (tag.contains(LINK_UPGRADE_INVENTORY, Tag.TAG_COMPOUND)) {
            ContainerHelper.loadAllItems(tag.getCompound(LINK_UPGRADE_INVENTORY), this.linkUpgradeItems, registries);
            this.sanitizeLinkUpgradeInventory();
        }

        // An unparseable id string also leaves the id null, and a fresh one is created on next
        // use.
        this.senderChestId = null;
        if (tag.contains(CHEST_ID, Tag.TAG_STRING)) {
            try {
                this.senderChestId = UUID.fromString(tag.getString(CHEST_ID));
            } catch (final IllegalArgumentException ignored) {
                this.senderChestId = null;
            }
        }
        this.senderChestName = tag.contains(DISPLAY_NAME, Tag.TAG_STRING)
            ? tag.getString(DISPLAY_NAME)
            : "Senderchest";
        if (this.senderChestName == null || this.senderChestName.isBlank()) {
            this.senderChestName = "Senderchest";
        }
        this.linkRank = tag.contains(LINK_RANK, Tag.TAG_INT)
            ? Math.max(1, Math.min(4, tag.getInt(LINK_RANK)))
            : 1;
        // A missing flag reads as true for remote swaps and as false for the dimensional upgrade.
        this.allowRemoteSwaps = !tag.contains(ALLOW_REMOTE_SWAPS, Tag.TAG_BYTE)
            || tag.getBoolean(ALLOW_REMOTE_SWAPS);
        this.dimensionalUpgraded = tag.contains(DIMENSIONAL_UPGRADED, Tag.TAG_BYTE)
            && tag.getBoolean(DIMENSIONAL_UPGRADED);

        this.loadConnectionData(tag);

        this.whitelistedPlayers.clear();
        this.whitelistedPlayerNames.clear();
        this.pendingWhitelistNames.clear();
        if (tag.contains(WHITELIST, Tag.TAG_LIST)) {
            // Entries that do not parse as a UUID are skipped.
            final ListTag list = tag.getList(WHITELIST, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                try {
                    this.whitelistedPlayers.add(UUID.fromString(list.getString(i)));
                } catch (final IllegalArgumentException ignored) {
                }
            }
        }
        if (tag.contains(WHITELIST_NAMES, Tag.TAG_COMPOUND)) {
            final CompoundTag names = tag.getCompound(WHITELIST_NAMES);
            for (final String rawUuid : names.getAllKeys()) {
                try {
                    final UUID uuid = UUID.fromString(rawUuid);
                    // A name is accepted only for a UUID already in the loaded whitelist.
                    if (this.whitelistedPlayers.contains(uuid)) {
                        this.rememberWhitelistNameInternal(uuid, names.getString(rawUuid));
                    }
                } catch (final IllegalArgumentException ignored) {
                }
            }
        }
        this.loadPendingNames(tag);
        this.setChangedAndNotify();
    }

    /**
     * Claims an unclaimed chest for the placer and records the placer's name. A chest with any
     * whitelisted UUID or pending name is left unchanged. The chest id is created either way.
     */
    public void initializeWhitelist(final Player placer) {
        this.getOrCreateSenderChestId();
        if (this.whitelistedPlayers.isEmpty() && this.pendingWhitelistNames.isEmpty()) {
            this.whitelistedPlayers.add(placer.getUUID());
            this.rememberWhitelistNameInternal(placer.getUUID(), placer.getGameProfile().getName());
            this.setChangedAndNotify();
        }
    }

    /**
     * Unlike the Player overload, this records no name and does not create the chest id.
     */
    public void initializeWhitelist(final UUID placer) {
        if (this.whitelistedPlayers.isEmpty() && this.pendingWhitelistNames.isEmpty()) {
            this.whitelistedPlayers.add(placer);
            this.setChangedAndNotify();
        }
    }

    /**
     * Administrators can use any chest without claiming an unclaimed one for themselves.
     */
    public void claimIfUnclaimed(final Player player) {
        if (!hasAdministrativeOverride(player)) {
            this.initializeWhitelist(player);
        }
    }

    /**
     * A read-only check that passes for administrators, an unclaimed chest, a whitelisted UUID or
     * a name matching a pending invite. Unlike authorize, it never changes the whitelist.
     */
    public boolean canAccess(final Player player) {
        if (hasAdministrativeOverride(player)) {
            return true;
        }
        if (this.whitelistedPlayers.isEmpty() && this.pendingWhitelistNames.isEmpty()) {
            return true;
        }
        if (this.whitelistedPlayers.contains(player.getUUID())) {
            return true;
        }
        return this.isPendingWhitelistName(player.getGameProfile().getName());
    }

    /**
     * Like canAccess, but with side effects. An unclaimed chest is claimed by the caller, a
     * whitelisted player's current name is refreshed, and a pending invite matching the caller's
     * name becomes a UUID entry. For example, after an invite for "Alex", a player named "alex"
     * passes, the key "alex" is removed and their UUID is added.
     */
    public boolean authorize(final Player player) {
        if (hasAdministrativeOverride(player)) {
            return true;
        }
        if (this.whitelistedPlayers.isEmpty() && this.pendingWhitelistNames.isEmpty()) {
            this.initializeWhitelist(player);
            return true;
        }

        final UUID liveUuid = player.getUUID();
        final String liveName = player.getGameProfile().getName();
        if (this.whitelistedPlayers.contains(liveUuid)) {
            if (this.rememberWhitelistNameInternal(liveUuid, liveName)) {
                this.setChangedAndNotify();
            }
            return true;
        }

        // A blank live name can never match an invite.
        final String normalized = normalizePlayerName(liveName);
        if (!normalized.isEmpty() && this.pendingWhitelistNames.containsKey(normalized)) {
            this.pendingWhitelistNames.remove(normalized);
            this.whitelistedPlayers.add(liveUuid);
            this.rememberWhitelistNameInternal(liveUuid, liveName);
            this.setChangedAndNotify();
            return true;
        }

        return false;
    }

    public boolean isWhitelisted(final UUID player) {
        return this.whitelistedPlayers.contains(player);
    }

    /**
     * A read-only view of the live set, so it reflects later changes.
     */
    public Set<UUID> getWhitelistedPlayers() {
        return Collections.unmodifiableSet(this.whitelistedPlayers);
    }

    /**
     * Returns the names as entered, not their normalized keys, in a snapshot copy.
     */
    public Set<String> getPendingWhitelistNames() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(this.pendingWhitelistNames.values()));
    }

    @Nullable
    public String getWhitelistedDisplayName(final UUID uuid) {
        return this.whitelistedPlayerNames.get(uuid);
    }

    /**
     * Matching is case-insensitive and ignores surrounding spaces.
     */
    public boolean isPendingWhitelistName(final String name) {
        final String normalized = normalizePlayerName(name);
        return !normalized.isEmpty() && this.pendingWhitelistNames.containsKey(normalized);
    }

    @Nullable
    public UUID getWhitelistedUuidByName(final String name) {
        return this.findWhitelistUuidByName(name);
    }

    /**
     * Ignored for UUIDs that are not whitelisted, so this cannot add names for strangers.
     */
    public void rememberWhitelistName(final UUID player, final String name) {
        if (!this.whitelistedPlayers.contains(player)) {
            return;
        }
        if (this.rememberWhitelistNameInternal(player, name)) {
            this.setChangedAndNotify();
        }
    }

    /**
     * Refuses to remove the last whitelisted UUID, so this method never turns a claimed chest back
     * into an unclaimed one that anyone can open. Pending names do not count toward that minimum.
     */
    public WhitelistChange removeFromWhitelist(final UUID player) {
        if (!this.whitelistedPlayers.contains(player)) {
            return WhitelistChange.ALREADY_DENIED;
        }
        if (this.whitelistedPlayers.size() <= 1) {
            return WhitelistChange.REJECTED_LAST_PLAYER;
        }
        this.whitelistedPlayers.remove(player);
        this.whitelistedPlayerNames.remove(player);
        this.setChangedAndNotify();
        return WhitelistChange.REMOVED;
    }

    /**
     * Rejects invalid names and names already known, either as a remembered whitelisted name or as
     * a pending invite. Both comparisons are case-insensitive.
     */
    public WhitelistChange addPendingWhitelistName(final String rawName) {
        final String clean = cleanPendingPlayerName(rawName);
        if (clean.isEmpty()) {
            return WhitelistChange.INVALID_NAME;
        }
        if (this.findWhitelistUuidByName(clean) != null || this.isPendingWhitelistName(clean)) {
            return WhitelistChange.ALREADY_ALLOWED;
        }
        this.pendingWhitelistNames.put(normalizePlayerName(clean), clean);
        this.setChangedAndNotify();
        return WhitelistChange.ADDED_PENDING;
    }

    /**
     * Any case of the name removes the invite, because the lookup uses the normalized key.
     */
    public WhitelistChange removePendingWhitelistName(final String rawName) {
        final String normalized = normalizePlayerName(rawName);
        if (normalized.isEmpty() || !this.pendingWhitelistNames.containsKey(normalized)) {
            return WhitelistChange.ALREADY_DENIED;
        }
        this.pendingWhitelistNames.remove(normalized);
        this.setChangedAndNotify();
        return WhitelistChange.REMOVED_PENDING;
    }

    /**
     * Adds the UUID and drops any pending invite with the same normalized name. For an existing
     * member, it only refreshes the name and drops a redundant invite.
     */
    public WhitelistChange addToWhitelist(final UUID player, final String name) {
        if (this.whitelistedPlayers.contains(player)) {
            this.rememberWhitelistName(player, name);
            if (this.pendingWhitelistNames.remove(normalizePlayerName(name)) != null) {
                this.setChangedAndNotify();
            }
            return WhitelistChange.ALREADY_ALLOWED;
        }
        this.pendingWhitelistNames.remove(normalizePlayerName(name));
        this.whitelistedPlayers.add(player);
        this.rememberWhitelistNameInternal(player, name);
        this.setChangedAndNotify();
        return WhitelistChange.ADDED;
    }

    /**
     * Linear scan over whitelisted UUIDs, comparing normalized remembered names. It returns the
     * first match in insertion order.
     */
    @Nullable
    private UUID findWhitelistUuidByName(final String name) {
        final String normalized = normalizePlayerName(name);
        if (normalized.isEmpty()) {
            return null;
        }
        for (final UUID uuid : this.whitelistedPlayers) {
            final String stored = this.whitelistedPlayerNames.get(uuid);
            if (stored != null && normalizePlayerName(stored).equals(normalized)) {
                return uuid;
            }
        }
        return null;
    }

    /**
     * Returns whether the stored name changed. Null or blank names are ignored, so a known name is
     * never erased.
     */
    private boolean rememberWhitelistNameInternal(final UUID uuid, final String name) {
        final String clean = name == null ? "" : name.trim();
        if (clean.isEmpty()) {
            return false;
        }
        final String previous = this.whitelistedPlayerNames.put(uuid, clean);
        return !clean.equals(previous);
    }

    /**
     * Returns the trimmed name, or an empty string when the input is null, blank, longer than 16
     * characters or contains an ISO control character.
     */
    private static String cleanPendingPlayerName(final String name) {
        if (name == null) {
            return "";
        }
        final String clean = name.trim();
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
     * Names that differ only in case collapse to one key, and the last one read supplies the
     * displayed value.
     */
    private void loadPendingNames(final CompoundTag tag) {
        if (!tag.contains(PENDING_WHITELIST_NAMES, Tag.TAG_LIST)) {
            return;
        }
        final ListTag list = tag.getList(PENDING_WHITELIST_NAMES, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            final String clean = cleanPendingPlayerName(list.getString(i));
            if (!clean.isEmpty()) {
                this.pendingWhitelistNames.put(normalizePlayerName(clean), clean);
            }
        }
    }

    /**
     * Trimmed and lower-cased with Locale.ROOT, so matching does not depend on the server's
     * default locale. Null becomes an empty string.
     */
    private static String normalizePlayerName(final String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * True only when the player's open menu is one of the four menu types and reports that it
     * belongs to this chest.
     */
    private boolean isOwnSenderChestMenu(final Player player) {
        final AbstractContainerMenu menu = player.containerMenu;
        if (menu instanceof SenderChestMenu senderMenu) {
            return senderMenu.isForSenderChest(this);
        }
        if (menu instanceof SenderChestConnectionsMenu connectionsMenu) {
            return connectionsMenu.isForSenderChest(this);
        }
        if (menu instanceof SenderChestAccessMenu accessMenu) {
            return accessMenu.isForSenderChest(this);
        }
        if (menu instanceof SenderChestUpgradesMenu upgradesMenu) {
            return upgradesMenu.isForSenderChest(this);
        }
        return false;
    }

    // Keep internal UI movement from being treated as an unrelated lid interaction.
    private void switchInternalMenu(final ServerPlayer player, final Runnable openReplacement) {
        // A player not already in one of this chest's menus opens the new one normally, so
        // startOpen counts them as an opener.
        if (!isOwnSenderChestMenu(player)) {
            openReplacement.run();
            return;
        }

        final UUID playerId = player.getUUID();
        // While the player is marked, startOpen and stopOpen ignore them, so closing the old menu
        // and opening the new one leave the count unchanged.
        this.internalMenuSwitchPlayers.add(playerId);
        try {
            openReplacement.run();
        } finally {
            this.internalMenuSwitchPlayers.remove(playerId);
            // If the replacement did not end up as one of this chest's menus, the opener carried
            // across the switch is released here instead.
            if (!isOwnSenderChestMenu(player) && this.level != null
                && !this.level.isClientSide() && this.openersCounter.getOpenerCount() > 0) {
                this.openersCounter.decrementOpeners(player, this.level, this.worldPosition, this.getBlockState());
            }
        }
    }

    /**
     * Each menu opener authorizes first, which may also claim the chest or turn a pending invite
     * into a whitelist entry.
     */
    public void openAccessMenu(final ServerPlayer player) {
        if (!authorize(player)) {
            return;
        }

        switchInternalMenu(player, () -> player.openMenu(new SimpleMenuProvider(
            (containerId, inventory, ignored) -> new SenderChestAccessMenu(containerId, inventory, this),
            Component.translatable("container.senderchest.access")
        )));
    }

    /**
     * The main menu is this block entity itself acting as the menu provider, through createMenu.
     */
    public void openMainMenu(final ServerPlayer player) {
        if (authorize(player)) {
            switchInternalMenu(player, () -> player.openMenu(this));
        }
    }

    public void openConnectionsMenu(final ServerPlayer player) {
        if (!authorize(player)) {
            return;
        }

        switchInternalMenu(player, () -> player.openMenu(new SimpleMenuProvider(
            (containerId, inventory, ignored) -> new SenderChestConnectionsMenu(containerId, inventory, this),
            Component.translatable("container.senderchest.connections")
        )));
    }

    public void openUpgradesMenu(final ServerPlayer player) {
        if (!authorize(player)) {
            return;
        }

        switchInternalMenu(player, () -> player.openMenu(new SimpleMenuProvider(
            (containerId, inventory, ignored) -> new SenderChestUpgradesMenu(containerId, inventory, this),
            Component.translatable("container.senderchest.upgrades")
        )));
    }

    /**
     * True for any UUID link or selection, or for a complete legacy position link.
     */
    public boolean isLinked() {
        return !this.linkedChestIds.isEmpty()
            || this.linkedChestId != null
            || (this.linkedDimension != null && this.linkedPos != null);
    }

    /**
     * Normalizing first means the returned selection is always a member of the link list, or null.
     */
    @Nullable
    public UUID getLinkedChestId() {
        this.normalizeSelectedDestination();
        return this.linkedChestId;
    }

    /**
     * Returns an immutable snapshot in insertion order.
     */
    public List<UUID> getLinkedChestIds() {
        this.normalizeSelectedDestination();
        return List.copyOf(this.linkedChestIds);
    }

    public int getConnectionCount() {
        return this.linkedChestIds.size();
    }

    // Rank 1 allows a single link; each upgrade increases simultaneous connections.
    public int getMaxConnections() {
        // The per-rank limits are 1, 5, 10 and 20, with the rank clamped to 1..4 first.
        return switch (Math.max(1, Math.min(4, this.linkRank))) {
            case 1 -> 1;
            case 2 -> 5;
            case 3 -> 10;
            default -> 20;
        };
    }

    public boolean hasConnectionCapacity() {
        return this.linkedChestIds.size() < this.getMaxConnections();
    }

    @Nullable
    public UUID getSelectedDestinationId() {
        this.normalizeSelectedDestination();
        return this.linkedChestId;
    }

    /**
     * Position of the selection in insertion order, or -1 when there are no links.
     */
    public int getSelectedDestinationIndex() {
        this.normalizeSelectedDestination();
        if (this.linkedChestId == null) {
            return -1;
        }
        int index = 0;
        for (final UUID id : this.linkedChestIds) {
            if (id.equals(this.linkedChestId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Maps an index in insertion order to its UUID and defers to trySelectDestination, so the
     * cooldown applies.
     */
    public DestinationSelectResult trySelectDestinationByIndex(final int index) {
        if (index < 0 || index >= this.linkedChestIds.size()) {
            return DestinationSelectResult.INVALID;
        }
        int cursor = 0;
        for (final UUID id : this.linkedChestIds) {
            if (cursor++ == index) {
                return this.trySelectDestination(id);
            }
        }
        return DestinationSelectResult.INVALID;
    }

    /**
     * Checks run in order: membership, unchanged, server side, cooldown. Choosing the current
     * destination returns UNCHANGED without starting the 40-tick cooldown.
     */
    public DestinationSelectResult trySelectDestination(@Nullable final UUID requested) {
        if (requested == null || !this.linkedChestIds.contains(requested)) {
            return DestinationSelectResult.INVALID;
        }
        if (requested.equals(this.linkedChestId)) {
            return DestinationSelectResult.UNCHANGED;
        }
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return DestinationSelectResult.INVALID;
        }
        final long now = serverLevel.getGameTime();
        if (now < this.nextDestinationSelectGameTime) {
            return DestinationSelectResult.COOLDOWN;
        }
        this.linkedChestId = requested;
        this.nextDestinationSelectGameTime = now + DESTINATION_SELECT_COOLDOWN_TICKS;
        this.setChangedAndNotify();
        return DestinationSelectResult.SELECTED;
    }

    /**
     * Unlike trySelectDestinationByIndex, this applies no cooldown and needs no server level.
     */
    public boolean selectDestinationByIndex(final int index) {
        if (index < 0 || index >= this.linkedChestIds.size()) {
            return false;
        }
        int cursor = 0;
        for (final UUID id : this.linkedChestIds) {
            if (cursor++ == index) {
                if (!id.equals(this.linkedChestId)) {
                    this.linkedChestId = id;
                    this.setChangedAndNotify();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Cooldown-free selection by UUID, used by setLink after a link is added.
     */
    public boolean selectDestination(final UUID id) {
        if (id == null || !this.linkedChestIds.contains(id)) {
            return false;
        }
        if (!id.equals(this.linkedChestId)) {
            this.linkedChestId = id;
            this.setChangedAndNotify();
        }
        return true;
    }

    // Position-only links are migrated by their authoritative UUID; the UUID is the only routing identity.
    @Nullable
    public UUID resolveLinkedChestId(final MinecraftServer server) {
        // Migration runs only when there is no UUID link or selection at all, and it may load the
        // target's chunk.
        if (this.linkedChestIds.isEmpty() && this.linkedChestId == null) {
            this.migrateLegacyLink(server);
        }
        this.normalizeSelectedDestination();
        return this.linkedChestId;
    }

    @Nullable
    public ResourceKey<Level> getLinkedDimension() {
        return this.linkedDimension;
    }

    @Nullable
    public BlockPos getLinkedPos() {
        return this.linkedPos;
    }

    /**
     * A null id always returns false.
     */
    public boolean isLinkedTo(final UUID senderChestId) {
        return senderChestId != null && this.linkedChestIds.contains(senderChestId);
    }

    /**
     * Matches only the legacy position form, and only while no UUID link exists.
     */
    public boolean isLinkedTo(final ResourceKey<Level> dimension, final BlockPos pos) {
        return this.linkedChestIds.isEmpty()
            && this.linkedChestId == null
            && this.linkedDimension != null
            && this.linkedPos != null
            && this.linkedDimension.equals(dimension)
            && this.linkedPos.equals(pos);
    }

    /**
     * Refuses null and this chest's own id. An existing link returns true without using capacity.
     * A new link needs a free slot, becomes the selection if none is set, and discards any legacy
     * position link.
     */
    public boolean addLink(final UUID senderChestId) {
        if (senderChestId == null || senderChestId.equals(this.getOrCreateSenderChestId())) {
            return false;
        }
        if (this.linkedChestIds.contains(senderChestId)) {
            this.normalizeSelectedDestination();
            return true;
        }
        if (!this.hasConnectionCapacity()) {
            return false;
        }
        this.linkedChestIds.add(senderChestId);
        if (this.linkedChestId == null) {
            this.linkedChestId = senderChestId;
        }
        this.linkedDimension = null;
        this.linkedPos = null;
        this.setChangedAndNotify();
        return true;
    }

    /**
     * The link is selected only when addLink accepted it.
     */
    public void setLink(final UUID senderChestId) {
        if (this.addLink(senderChestId)) {
            this.selectDestination(senderChestId);
        }
    }

    // Clears the full routing list; tryRemoveConnection removes a single connection.
    public void clearLink() {
        this.linkedChestIds.clear();
        this.linkedChestId = null;
        this.linkedDimension = null;
        this.linkedPos = null;
        this.setChangedAndNotify();
    }

    /**
     * Removes one link without touching the registry or the peer. If it was the selection, the
     * selection moves to the first remaining link.
     */
    private boolean removeLinkLocal(final UUID senderChestId) {
        if (senderChestId == null || !this.linkedChestIds.remove(senderChestId)) {
            return false;
        }
        if (senderChestId.equals(this.linkedChestId)) {
            this.linkedChestId = null;
        }
        this.linkedDimension = null;
        this.linkedPos = null;
        this.normalizeSelectedDestination();
        this.setChangedAndNotify();
        return true;
    }

    /**
     * Drops every peer the registry lists as disconnected from this id, and clears the legacy
     * position only when something was removed.
     */
    private void applyDisconnectedLinks(final SenderChestRegistry registry) {
        if (this.senderChestId == null || this.linkedChestIds.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (final UUID peerId : registry.getDisconnectedPeers(this.senderChestId)) {
            changed |= this.linkedChestIds.remove(peerId);
            if (peerId.equals(this.linkedChestId)) {
                this.linkedChestId = null;
            }
        }
        if (changed) {
            this.linkedDimension = null;
            this.linkedPos = null;
            this.normalizeSelectedDestination();
            this.setChangedAndNotify();
        }
    }

    // A busy gate prevents a peer from disappearing while either endpoint is mid-transaction.
    public ConnectionRemoveResult tryRemoveConnection(final MinecraftServer server, @Nullable final UUID requested) {
        // Only an existing link can be removed.
        if (requested == null || !this.linkedChestIds.contains(requested)) {
            return ConnectionRemoveResult.INVALID;
        }

        // Refused while this chest animates an upgrade or when it is not on a server.
        if (!(this.level instanceof ServerLevel) || this.upgradeAnimating) {
            return ConnectionRemoveResult.BUSY;
        }
        final UUID selfId = this.getOrCreateSenderChestId();
        final SenderChestRegistry registry = SenderChestRegistry.get(server);
        // A charging endpoint is marked busy in the registry, so removal waits until both sides
        // are idle.
        if (registry.isBusy(selfId) || registry.isBusy(requested)) {
            return ConnectionRemoveResult.BUSY;
        }

        // The registry match is the authority; coordinate mismatches are treated as already gone.
        final SenderChestRegistry.Entry entry = registry.getEntry(requested);
        SenderChestBlockEntity loadedPeer = null;
        if (entry != null) {
            final ServerLevel peerLevel = server.getLevel(entry.dimension());
            // Only a peer whose chunk is already loaded is inspected, and no chunk is forced here.
            // An unloaded peer drops the link through applyDisconnectedLinks when it next
            // registers.
            if (peerLevel != null && peerLevel.hasChunkAt(entry.pos())
                && peerLevel.getBlockEntity(entry.pos()) instanceof SenderChestBlockEntity peer
                && requested.equals(peer.getSenderChestId())) {
                loadedPeer = peer;
                if (peer.isUpgradeAnimating()) {
                    return ConnectionRemoveResult.BUSY;
                }
            }
        }

        // The disconnect is recorded in the registry before the local lists change, so either side
        // that misses the direct update still learns of it.
        registry.markDisconnected(selfId, requested);
        this.removeLinkLocal(requested);
        if (loadedPeer != null) {
            loadedPeer.removeLinkLocal(selfId);
            // Players viewing the peer's connections menu get a refreshed list.
            for (final ServerPlayer observer : server.getPlayerList().getPlayers()) {
                if (observer.containerMenu instanceof SenderChestConnectionsMenu menu
                    && menu.isForSenderChest(loadedPeer)) {
                    menu.refreshDisplay(server);
                }
            }
        }
        return ConnectionRemoveResult.REMOVED;
    }

    /**
     * Keeps linkedChestId valid: unchanged while it is still a member, otherwise the first link in
     * insertion order, or null when there are no links.
     */
    private void normalizeSelectedDestination() {
        if (this.linkedChestId != null && this.linkedChestIds.contains(this.linkedChestId)) {
            return;
        }
        this.linkedChestId = this.linkedChestIds.isEmpty() ? null : this.linkedChestIds.iterator().next();
    }

    /**
     * Writes the full list and the selection. The legacy position pair is written only when no
     * UUID links exist. Values that are absent have their keys removed from the tag.
     */
    private void saveConnectionData(final CompoundTag tag) {
        this.normalizeSelectedDestination();
        final ListTag links = new ListTag();
        for (final UUID id : this.linkedChestIds) {
            links.add(StringTag.valueOf(id.toString()));
        }
        tag.put(LINK_CHEST_IDS, links);
        if (this.linkedChestId != null) {
            tag.putString(SELECTED_LINK_CHEST_ID, this.linkedChestId.toString());
            // Also written under the legacy single-link key that loading falls back to.
            tag.putString(LINK_CHEST_ID, this.linkedChestId.toString());
        } else {
            tag.remove(SELECTED_LINK_CHEST_ID);
            tag.remove(LINK_CHEST_ID);
        }
        if (this.linkedChestIds.isEmpty() && this.linkedDimension != null && this.linkedPos != null) {
            tag.putString(LINK_DIMENSION, this.linkedDimension.location().toString());
            tag.putLong(LINK_POS, this.linkedPos.asLong());
        } else {
            tag.remove(LINK_DIMENSION);
            tag.remove(LINK_POS);
        }
    }

    /**
     * Reads at most 20 UUIDs, the rank-4 limit. Falls back to the single legacy key when the list
     * is missing or empty, then restores the selection from the selected key or the legacy key. A
     * position link is kept only when no UUID was loaded.
     */
    private void loadConnectionData(final CompoundTag tag) {
        this.linkedChestIds.clear();
        this.linkedChestId = null;
        this.linkedDimension = null;
        this.linkedPos = null;

        if (tag.contains(LINK_CHEST_IDS, Tag.TAG_LIST)) {
            final ListTag links = tag.getList(LINK_CHEST_IDS, Tag.TAG_STRING);
            for (int i = 0; i < links.size() && this.linkedChestIds.size() < 20; i++) {
                try {
                    this.linkedChestIds.add(UUID.fromString(links.getString(i)));
                } catch (final IllegalArgumentException ignored) {
                }
            }
        }
        if (this.linkedChestIds.isEmpty() && tag.contains(LINK_CHEST_ID, Tag.TAG_STRING)) {
            try {
                this.linkedChestIds.add(UUID.fromString(tag.getString(LINK_CHEST_ID)));
            } catch (final IllegalArgumentException ignored) {
            }
        }
        if (tag.contains(SELECTED_LINK_CHEST_ID, Tag.TAG_STRING)) {
            try {
                final UUID selected = UUID.fromString(tag.getString(SELECTED_LINK_CHEST_ID));
                if (this.linkedChestIds.contains(selected)) {
                    this.linkedChestId = selected;
                }
            } catch (final IllegalArgumentException ignored) {
                this.linkedChestId = null;
            }
        }
        if (this.linkedChestId == null && tag.contains(LINK_CHEST_ID, Tag.TAG_STRING)) {
            try {
                final UUID legacySelected = UUID.fromString(tag.getString(LINK_CHEST_ID));
                if (this.linkedChestIds.contains(legacySelected)) {
                    this.linkedChestId = legacySelected;
                }
            } catch (final IllegalArgumentException ignored) {
                this.linkedChestId = null;
            }
        }
        this.normalizeSelectedDestination();
        if (this.linkedChestIds.isEmpty() && tag.contains(LINK_DIMENSION, Tag.TAG_STRING) && tag.contains(LINK_POS, Tag.TAG_LONG)) {
            final ResourceLocation id = ResourceLocation.tryParse(tag.getString(LINK_DIMENSION));
            if (id != null) {
                this.linkedDimension = ResourceKey.create(Registries.DIMENSION, id);
                this.linkedPos = BlockPos.of(tag.getLong(LINK_POS));
            }
        }
    }

    /**
     * Converts a position link into a UUID link by loading the target chunk and registering the
     * chest found there. If that chest still points back at this chest's position, the reverse
     * link is added too. Returns false, keeping the position, when the dimension or the chest is
     * not found.
     */
    private boolean migrateLegacyLink(final MinecraftServer server) {
        this.normalizeSelectedDestination();
        if (!this.linkedChestIds.isEmpty()) {
            return true;
        }
        if (this.linkedDimension == null || this.linkedPos == null) {
            return false;
        }
        final ServerLevel targetLevel = server.getLevel(this.linkedDimension);
        if (targetLevel == null) {
            return false;
        }
        targetLevel.getChunkAt(this.linkedPos);
        if (!(targetLevel.getBlockEntity(this.linkedPos) instanceof SenderChestBlockEntity target)) {
            return false;
        }
        target.registerPlacedIdentity(targetLevel, null);
        final UUID targetId = target.getOrCreateSenderChestId();
        this.linkedChestIds.add(targetId);
        this.linkedChestId = targetId;
        this.linkedDimension = null;
        this.linkedPos = null;
        this.setChangedAndNotify();
        final Level ownLevel = this.getLevel();
        if (ownLevel != null && target.linkedChestIds.isEmpty() && target.isLinkedTo(ownLevel.dimension(), this.worldPosition)) {
            target.addLink(this.getOrCreateSenderChestId());
        }
        return true;
    }

    /**
     * Registry entry of the destination after resolving the selection, or null when nothing is
     * selected.
     */
    @Nullable
    private SenderChestRegistry.Entry linkedRegistryEntry(final MinecraftServer server) {
        final UUID selected = this.resolveLinkedChestId(server);
        return selected == null ? null : SenderChestRegistry.get(server).getEntry(selected);
    }

    // UUID linking avoids coordinate ambiguity and keeps rename/coordinate updates independent from links.
    public static boolean pair(final SenderChestBlockEntity first, final SenderChestBlockEntity second) {
        // Rejects self-pairing, animating chests, non-server levels, two chests at one position,
        // and cross-dimension pairs unless both carry the dimensional upgrade.
        if (first == second) {
            return false;
        }
        if (first.upgradeAnimating || second.upgradeAnimating) {
            return false;
        }
        if (!(first.getLevel() instanceof ServerLevel firstLevel) || !(second.getLevel() instanceof ServerLevel secondLevel)) {
            return false;
        }
        final boolean crossDimensional = !firstLevel.dimension().equals(secondLevel.dimension());
        if (!crossDimensional && first.getBlockPos().equals(second.getBlockPos())) {
            return false;
        }
        if (crossDimensional && (!first.dimensionalUpgraded || !second.dimensionalUpgraded)) {
            return false;
        }

        // Registering first settles both ids. If a live duplicate were found, a chest would
        // receive its new id before being linked.
        first.registerPlacedIdentity(firstLevel, null);
        second.registerPlacedIdentity(secondLevel, null);

        final UUID firstId = first.getOrCreateSenderChestId();
        final UUID secondId = second.getOrCreateSenderChestId();
        // Re-linking an existing truthful pair must remain idempotent even when both lists are full.
        if (first.isLinkedTo(secondId) && second.isLinkedTo(firstId)) {
            // Re-pairing clears any recorded disconnect between the two chests.
            SenderChestRegistry.get(firstLevel.getServer()).clearDisconnected(firstId, secondId);
            return true;
        }

        // Capacity is checked for each side that still needs a slot before either list is changed.
        final boolean firstNeedsSlot = !first.isLinkedTo(secondId);
        final boolean secondNeedsSlot = !second.isLinkedTo(firstId);
        if ((firstNeedsSlot && !first.hasConnectionCapacity()) || (secondNeedsSlot && !second.hasConnectionCapacity())) {
            return false;
        }

        final boolean firstAdded = first.addLink(secondId);
        final boolean secondAdded = second.addLink(firstId);
        if (firstAdded && secondAdded) {
            SenderChestRegistry.get(firstLevel.getServer()).clearDisconnected(firstId, secondId);
            return true;
        }
        // Roll back a one-sided add so pairing never creates permanently unconfirmed links.
        if (firstAdded && !secondAdded) {
            // The one-sided link is removed directly rather than through removeLinkLocal, so no
            // registry disconnect is recorded.
            first.linkedChestIds.remove(secondId);
            first.normalizeSelectedDestination();
            first.setChangedAndNotify();
        }
        if (secondAdded && !firstAdded) {
            second.linkedChestIds.remove(firstId);
            second.normalizeSelectedDestination();
            second.setChangedAndNotify();
        }
        return false;
    }

    /**
     * Starts a send to the selected destination. After the upgrade and charging guards and
     * validateSend, the target is loaded and the mutual link rechecked, and one fuel pearl is
     * spent. Both chests then enter one transaction sharing an end time on the overworld clock.
     * Cross-dimensional sends first place chunk tickets at both endpoints.
     */
    public SendResult trySend(final ServerLevel sourceLevel) {
        if (this.upgradeAnimating) {
            return SendResult.UPGRADING;
        }
        recoverStaleChargingState(sourceLevel, "source send preflight");
        if (this.sendCharging) {
            return SendResult.CHARGING;
        }

        final SendResult invalid = this.validateSend(sourceLevel, false);
        if (invalid != null) {
            return invalid;
        }
        final SenderChestBlockEntity target = this.getLinkedChest(sourceLevel);
        if (target == null) {
            return SendResult.TARGET_MISSING;
        }

        final UUID sourceId = this.getOrCreateSenderChestId();
        final UUID targetId = target.getOrCreateSenderChestId();
        // Revalidate after the destination chunk may have forced entity/block-entity materialization.
        if (this.linkedChestId == null
            || !this.linkedChestId.equals(targetId)
            || !target.isLinkedTo(sourceId)) {
            return SendResult.LINK_MISMATCH;
        }
        if (!this.consumeOneFuelPearl()) {
            return SendResult.NO_FUEL;
        }

        this.setChangedAndNotify();
        if (!(target.getLevel() instanceof ServerLevel targetLevel)) {
            return SendResult.TARGET_MISSING;
        }
        final UUID transactionId = UUID.randomUUID();
        // Both endpoints share this end time. For example, a send started at overworld time 5000
        // is due at 5100, whichever dimension ticks first.
        final long endTime = sourceLevel.getServer().overworld().getGameTime() + SEND_CHARGE_TICKS;
        final boolean crossDimensional = !sourceLevel.dimension().equals(targetLevel.dimension());
        if (crossDimensional) {
            this.acquireDimensionalSendTicket(sourceLevel, transactionId);
            target.acquireDimensionalSendTicket(targetLevel, transactionId);
            Senderchest.LOGGER.info(
                "Dimensional Senderchest send {} START {} {} -> {} {} (temporary endpoint tickets acquired)",
                shortId(transactionId), sourceLevel.dimension().location(), this.worldPosition,
                targetLevel.dimension().location(), target.worldPosition
            );
        }
        // This chest becomes the initiator that performs the swap, and the target becomes the
        // passive side that waits.
        this.beginCharge(sourceLevel, true, endTime, transactionId, targetId);
        target.beginCharge(targetLevel, false, endTime, transactionId, sourceId);
        this.scheduleNextServerWake(sourceLevel);
        target.scheduleNextServerWake(targetLevel);
        sourceLevel.playSound(null, this.worldPosition, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.78F, 1.18F);
        targetLevel.playSound(null, target.worldPosition, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.78F, 1.18F);
        return SendResult.STARTED;
    }

    /**
     * Shared preconditions for starting (false) and completing (true) a send, returning null when
     * all pass. Registry facts are checked before the target chunk is loaded, then the same rules
     * are checked against the live target, together with the mutual link and the absence of sender
     * chest cargo. Completion also needs a matching partner, while a start needs an idle target.
     */
    @Nullable
    private SendResult validateSend(final ServerLevel sourceLevel, final boolean completingInitiatedCharge) {
        final long gameTime = sourceLevel.getServer().overworld().getGameTime();
        if (gameTime < this.nextSendGameTime) {
            return SendResult.COOLDOWN;
        }
        if (!this.isLinked()) {
            return SendResult.NOT_LINKED;
        }
        if (this.linkedChestIds.isEmpty() && this.linkedChestId == null && !this.migrateLegacyLink(sourceLevel.getServer())) {
            return SendResult.TARGET_MISSING;
        }
        if (completingInitiatedCharge
            && (!this.sendCharging || !this.sendChargeInitiator || this.sendTransactionId == null || this.sendTransactionPartnerId == null)) {
            return SendResult.TRANSACTION_INVALID;
        }

        // Completion uses the committed partner rather than the current selection, so changing the
        // selection mid-charge does not redirect the swap.
        final UUID targetId = completingInitiatedCharge
            ? this.sendTransactionPartnerId
            : this.resolveLinkedChestId(sourceLevel.getServer());
        if (targetId == null || !this.linkedChestIds.contains(targetId)) {
            return SendResult.LINK_MISMATCH;
        }
        final SenderChestRegistry.Entry entry = SenderChestRegistry.get(sourceLevel.getServer()).getEntry(targetId);
        if (entry == null) {
            return SendResult.TARGET_PACKED;
        }
        // Cross-dimensional sends need the upgrade on both ends. The far end is judged first by
        // its registry entry, without loading it.
        final boolean crossDimensional = !sourceLevel.dimension().equals(entry.dimension());
        if (crossDimensional && (!this.dimensionalUpgraded || !entry.dimensionalUpgraded())) {
            return SendResult.DIMENSION_BLOCKED;
        }
        if (!entry.allowRemoteSwaps()) {
            return SendResult.REMOTE_SWAPS_DISABLED;
        }
        // Fuel is checked only for a start, because the pearl was already spent when the charge
        // began.
        if (!completingInitiatedCharge && !this.hasFuelPearl()) {
            return SendResult.NO_FUEL;
        }

        final SenderChestBlockEntity target = this.getChestById(sourceLevel, targetId);
        if (target == null) {
            return SendResult.TARGET_MISSING;
        }
        if (!target.allowsRemoteSwaps()) {
            return SendResult.REMOTE_SWAPS_DISABLED;
        }
        // Refreshes the registry's copy of the target's flag from the live chest before refusing.
        if (crossDimensional && (!this.dimensionalUpgraded || !target.isDimensionalUpgraded())) {
            SenderChestRegistry.get(sourceLevel.getServer())
                .updateDimensionalUpgrade(target.getOrCreateSenderChestId(), target.isDimensionalUpgraded());
            return SendResult.DIMENSION_BLOCKED;
        }
        final UUID sourceId = this.getOrCreateSenderChestId();
        final UUID actualTargetId = target.getOrCreateSenderChestId();
        if (!targetId.equals(actualTargetId) || !target.isLinkedTo(sourceId)) {
            return SendResult.LINK_MISMATCH;
        }
        if (this.containsSenderChestCargo() || target.containsSenderChestCargo()) {
            return SendResult.SENDER_CHEST_CARGO_BLOCKED;
        }
        if (completingInitiatedCharge) {
            return this.hasMatchingTransactionPartner(target, sourceId, targetId) ? null : SendResult.TRANSACTION_INVALID;
        }
        // Clears a stale CHARGING block state on an idle target. The busy test that follows reads
        // the sendCharging field.
        if (target.getLevel() instanceof ServerLevel targetLevel) {
            target.recoverStaleChargingState(targetLevel, "destination send preflight");
        }
        return target.sendCharging ? SendResult.CHARGING : null;
    }

    /**
     * True only when this side is the charging initiator and the target is the charging passive
     * side, with the same transaction id and end time on both and each naming the other as
     * partner.
     */
    private boolean hasMatchingTransactionPartner(
        final SenderChestBlockEntity target,
        final UUID sourceId,
        final UUID targetId
    ) {
        return this.sendCharging
            && this.sendChargeInitiator
            && this.sendTransactionId != null
            && this.sendTransactionPartnerId != null
            && this.sendTransactionPartnerId.equals(targetId)
            && target.sendCharging
            && !target.sendChargeInitiator
            && target.sendTransactionId != null
            && this.sendTransactionId.equals(target.sendTransactionId)
            && target.sendTransactionPartnerId != null
            && target.sendTransactionPartnerId.equals(sourceId)
            && target.sendChargeEndGameTime == this.sendChargeEndGameTime;
    }

    /**
     * Revalidates, then swaps the 27 cargo slots through copies of both sides, so writing one side
     * cannot change what the other receives. Only a cross-dimensional send converts horns, and
     * only in the outgoing copy. Both endpoints then get a 40-tick cooldown on the overworld
     * clock.
     */
    private SendResult completeSend(final ServerLevel sourceLevel) {
        final SendResult invalid = this.validateSend(sourceLevel, true);
        if (invalid != null) {
            return invalid;
        }
        final UUID committedTargetId = this.sendTransactionPartnerId;
        if (committedTargetId == null) {
            return SendResult.TRANSACTION_INVALID;
        }

        final SenderChestBlockEntity target = this.getChestById(sourceLevel, committedTargetId);
        if (target == null) {
            return SendResult.TARGET_MISSING;
        }

        final NonNullList<ItemStack> sourceCargo = copyCargo(this);
        final NonNullList<ItemStack> targetCargo = copyCargo(target);
        final ServerLevel targetLevel = target.getLevel() instanceof ServerLevel sl ? sl : null;
        final boolean crossDimensional = targetLevel != null && !sourceLevel.dimension().equals(targetLevel.dimension());
        final int convertedHorns = crossDimensional ? applyHornRitualToOutgoingCargo(sourceCargo) : 0;
        writeCargo(this, targetCargo);
        writeCargo(target, sourceCargo);
        if (convertedHorns > 0 && targetLevel != null) {
            Senderchest.LOGGER.info(
                "Senderchest horn ritual converted {} Dragon Horn(s) {} {} -> {} {} (Respawn Anchor catalyst preserved)",
                convertedHorns, sourceLevel.dimension().location(), this.worldPosition,
                targetLevel.dimension().location(), target.worldPosition
            );
        }
        final long gameTime = sourceLevel.getServer().overworld().getGameTime();
        this.nextSendGameTime = gameTime + SEND_COOLDOWN_TICKS;
        target.nextSendGameTime = gameTime + SEND_COOLDOWN_TICKS;
        this.setChangedAndNotify();
        target.setChangedAndNotify();
        return SendResult.SUCCESS;
    }

    // Runs on the block's scheduled server tick.
    public void handleScheduledServerTick(final ServerLevel serverLevel) {
        // The first tick after a load or a pack registers the identity and migrates any legacy
        // link.
        if (!this.registryRegisteredThisLoad) {
            this.registerPlacedIdentity(serverLevel, null);
            this.migrateLegacyLink(serverLevel.getServer());
        }
        // Send and resync deadlines use the overworld clock, so endpoints in different dimensions
        // agree on them.
        final long globalNow = serverLevel.getServer().overworld().getGameTime();
        if (this.postLoadVisualResyncPending && globalNow >= this.postLoadVisualResyncGameTime) {
            this.postLoadVisualResyncPending = false;
            this.postLoadVisualResyncGameTime = 0L;
            this.resendAuthoritativeVisualState(serverLevel, "post-load recovery");
        }
        if (this.serverLidMotionActive) {
            this.tickServerLidMotion(serverLevel);
        }
        if (this.upgradeAnimating) {
            this.tickUpgradeAnimation(serverLevel);
        }
        // Both endpoints reach this at the same end time, and finishScheduledSend decides which
        // side acts.
        if (this.sendCharging && globalNow >= this.sendChargeEndGameTime) {
            this.finishScheduledSend(serverLevel);
        }
        // Reschedules for the earliest pending deadline. With nothing pending, no further tick is
        // scheduled.
        this.scheduleNextServerWake(serverLevel);
    }

    /**
     * The passive side keeps charging while the initiator still matches, and otherwise ends its
     * own charge. The initiator completes the swap, then ends its own charge and the passive one,
     * logs cross-dimensional outcomes, and plays a success or failure sound.
     */
    private void finishScheduledSend(final ServerLevel serverLevel) {
        if (!this.sendCharging) {
            return;
        }
        if (!this.sendChargeInitiator) {
            // The passive endpoint keeps waiting only while the initiator still holds the matching transaction.
            final UUID expectedInitiatorId = this.sendTransactionPartnerId;
            final SenderChestBlockEntity initiator = expectedInitiatorId == null
                ? null
                : this.getChestById(serverLevel, expectedInitiatorId);
            final UUID passiveId = this.getOrCreateSenderChestId();
            final UUID initiatorId = initiator == null ? null : initiator.getSenderChestId();
            if (initiator != null && initiatorId != null
                && initiator.hasMatchingTransactionPartner(this, initiatorId, passiveId)) {
                return;
            }
            this.endCharge(serverLevel);
            return;
        }

        final UUID transactionPartnerId = this.sendTransactionPartnerId;
        final UUID finishingTransactionId = this.sendTransactionId;
        // The target's location is captured here, before endCharge clears the partner id, so the
        // log line can still name it.
        final SenderChestRegistry.Entry finishingTargetEntry = transactionPartnerId == null
            ? null
            : SenderChestRegistry.get(serverLevel.getServer()).getEntry(transactionPartnerId);
        final SenderChestBlockEntity target = transactionPartnerId == null
            ? null
            : this.getChestById(serverLevel, transactionPartnerId);
        final SenderChestBlockEntity.SendResult result = this.completeSend(serverLevel);
        final ServerLevel resolvedTargetLevel = target != null && target.getLevel() instanceof ServerLevel sl ? sl : null;
        final ResourceKey<Level> finishingTargetDimension = resolvedTargetLevel != null
            ? resolvedTargetLevel.dimension()
            : finishingTargetEntry == null ? null : finishingTargetEntry.dimension();
        final BlockPos resolvedTargetPos = target != null
            ? target.getBlockPos()
            : finishingTargetEntry == null ? null : finishingTargetEntry.pos();
        this.endCharge(serverLevel);
        // The target is ended only while it is still the passive side, so a target charging as an
        // initiator is not touched.
        if (target != null && target.sendCharging && !target.sendChargeInitiator && resolvedTargetLevel != null) {
            target.endCharge(resolvedTargetLevel);
        }
        if (finishingTransactionId != null && finishingTargetDimension != null
            && !serverLevel.dimension().equals(finishingTargetDimension)) {
            Senderchest.LOGGER.info(
                "Dimensional Senderchest send {} {} {} {} -> {} {}",
                shortId(finishingTransactionId), result,
                serverLevel.dimension().location(), this.worldPosition,
                finishingTargetDimension.location(), resolvedTargetPos
            );
        }
        if (result == SendResult.SUCCESS) {
            serverLevel.playSound(null, this.worldPosition, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 0.88F);
            if (target != null && target.getLevel() instanceof ServerLevel targetLevel) {
                targetLevel.playSound(null, target.getBlockPos(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 1.08F);
            }
        } else {
            serverLevel.playSound(null, this.worldPosition, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.7F, 0.82F);
        }
    }

    // Clears a CHARGING block state left behind without an active send or upgrade.
    private boolean recoverStaleChargingState(final ServerLevel level, final String context) {
        // Any live send or upgrade makes the CHARGING flag legitimate.
        if (this.sendCharging || this.upgradeAnimating) {
            return false;
        }

        final BlockState worldState = level.getBlockState(this.worldPosition);
        final boolean worldCharging = worldState.hasProperty(SenderChestBlock.CHARGING)
            && worldState.getValue(SenderChestBlock.CHARGING);
        final BlockState cachedState = this.getBlockState();
        final boolean cachedCharging = cachedState.hasProperty(SenderChestBlock.CHARGING)
            && cachedState.getValue(SenderChestBlock.CHARGING);
        if (!worldCharging && !cachedCharging) {
            return false;
        }

        // Only the world state is rewritten. When only the cached copy was charging,
        // synchronizeVisualBlockState copies the world state back into the cache and resends it.
        final BlockState recovered = worldCharging
            ? worldState.setValue(SenderChestBlock.CHARGING, false)
            : worldState;
        this.synchronizeVisualBlockState(level, recovered, worldState, true);
        this.schedulePostLoadVisualResync(level);
        final UUID id = this.senderChestId;
        if (id != null) {
            // Clears a busy flag that no live charge backs.
            SenderChestRegistry.get(level.getServer()).setBusy(id, false);
        }
        this.setChanged();
        Senderchest.LOGGER.info(
            "Senderchest {} recovered stale CHARGING state at {} {} during {} "
                + "(world={}, cached={})",
            id == null ? "unassigned" : shortId(id), level.dimension().location(),
            this.worldPosition, context, worldCharging, cachedCharging
        );
        return true;
    }

    /**
     * Records the transaction, marks the registry busy, and tells tracking clients to show the
     * glow until endGameTime. None of these fields is saved, which is why onLoad clears CHARGING.
     */
    private void beginCharge(
        final ServerLevel level,
        final boolean initiator,
        final long endGameTime,
        final UUID transactionId,
        final UUID partnerId
    ) {
        this.sendCharging = true;
        this.sendChargeInitiator = initiator;
        this.sendChargeEndGameTime = endGameTime;
        this.sendTransactionId = transactionId;
        this.sendTransactionPartnerId = partnerId;
        SenderChestRegistry.get(level.getServer()).setBusy(this.getOrCreateSenderChestId(), true);
        this.sendClientSendVisualState(level, true, endGameTime);
        this.setChanged();
    }

    /**
     * The ticket must be released first, because release needs sendTransactionId, which is cleared
     * on the next lines.
     */
    private void endCharge(final ServerLevel level) {
        this.releaseDimensionalSendTicket(level);
        this.sendCharging = false;
        this.sendChargeInitiator = false;
        this.sendChargeEndGameTime = 0L;
        this.sendTransactionId = null;
        this.sendTransactionPartnerId = null;
        SenderChestRegistry.get(level.getServer()).setBusy(this.getOrCreateSenderChestId(), false);
        this.sendClientSendVisualState(level, false, 0L);
        this.setChanged();
    }

    /**
     * Sends to players tracking this chunk. The current overworld time is the stamp clients use to
     * discard older updates, and inactive messages carry an end time of 0.
     */
    private void sendClientSendVisualState(
        final ServerLevel level,
        final boolean active,
        final long endGameTime
    ) {
        final long serverNow = level.getServer().overworld().getGameTime();
        PacketDistributor.sendToPlayersTrackingChunk(
            level,
            new ChunkPos(this.worldPosition),
            new SendVisualStatePayload(
                level.dimension().location(),
                this.worldPosition,
                active,
                serverNow,
                active ? endGameTime : 0L
            )
        );
    }

    // Applies the desired visual state only while the block is still this chest, then resyncs clients.
    private void synchronizeVisualBlockState(
        final ServerLevel level,
        final BlockState desiredState,
        final BlockState previousState,
        final boolean forceResend
    ) {
        final BlockState authoritativeBefore = level.getBlockState(this.worldPosition);
        // Does nothing if the position now holds a different block.
        if (!desiredState.is(authoritativeBefore.getBlock())) {
            return;
        }

        if (desiredState != authoritativeBefore) {
            level.setBlock(this.worldPosition, desiredState, Block.UPDATE_ALL);
        }

        // The world state is read again, so the cache stores exactly what the level holds.
        final BlockState authoritativeAfter = level.getBlockState(this.worldPosition);
        if (!authoritativeAfter.is(this.getBlockState().getBlock())) {
            return;
        }
        this.setBlockState(authoritativeAfter);
        // forceResend sends the update even when the stored state equals previousState.
        if (forceResend || authoritativeAfter != previousState) {
            level.sendBlockUpdated(this.worldPosition, previousState, authoritativeAfter, Block.UPDATE_ALL);
        }
    }

    /**
     * Sets the resync to 20 overworld ticks ahead and wakes in time for it.
     */
    private void schedulePostLoadVisualResync(final ServerLevel level) {
        this.postLoadVisualResyncPending = true;
        this.postLoadVisualResyncGameTime =
            level.getServer().overworld().getGameTime() + POST_LOAD_VISUAL_RESYNC_DELAY_TICKS;
        this.scheduleNextServerWake(level);
    }

    /**
     * Uses the smallest pending delay, at least 1 tick: 1 while unregistered or while the lid
     * moves, otherwise the time left until the resync, the send end (overworld clock) or the
     * upgrade end (level clock). For example, a send ending at 5100 when the overworld is at 5040
     * gives a 60-tick wake.
     */
    private void scheduleNextServerWake(final ServerLevel level) {
        final BlockState state = level.getBlockState(this.worldPosition);
        if (!state.is(this.getBlockState().getBlock())) {
            return;
        }

        final long globalNow = level.getServer().overworld().getGameTime();
        final long localNow = level.getGameTime();
        long delay = Long.MAX_VALUE;
        if (!this.registryRegisteredThisLoad) {
            delay = 1L;
        }
        if (this.postLoadVisualResyncPending) {
            delay = Math.min(delay, Math.max(1L, this.postLoadVisualResyncGameTime - globalNow));
        }
        if (this.serverLidMotionActive) {
            delay = Math.min(delay, 1L);
        }
        if (this.sendCharging) {
            delay = Math.min(delay, Math.max(1L, this.sendChargeEndGameTime - globalNow));
        }
        if (this.upgradeAnimating) {
            delay = Math.min(delay, Math.max(1L, this.upgradeAnimationEndGameTime - localNow));
        }
        if (delay != Long.MAX_VALUE) {
            // The long delay is clamped to int range, because scheduleTick takes an int.
            scheduleServerWake(level, (int) Math.min(Integer.MAX_VALUE, delay));
        }
    }

    /**
     * Skips scheduling when the position no longer holds this chest's block. The delay is never
     * below 1.
     */
    private void scheduleServerWake(final ServerLevel level, final int delayTicks) {
        final BlockState state = level.getBlockState(this.worldPosition);
        if (state.is(this.getBlockState().getBlock())) {
            level.scheduleTick(this.worldPosition, state.getBlock(), Math.max(1, delayTicks));
        }
    }

    /**
     * Resends the current world state unchanged and logs the send and upgrade flags, for clients
     * whose copy may differ.
     */
    private void resendAuthoritativeVisualState(final ServerLevel level, final String context) {
        final BlockState authoritative = level.getBlockState(this.worldPosition);
        if (!authoritative.is(this.getBlockState().getBlock())) {
            return;
        }
        this.setBlockState(authoritative);
        level.sendBlockUpdated(this.worldPosition, authoritative, authoritative, Block.UPDATE_ALL);
        Senderchest.LOGGER.info(
            "Senderchest {} resent authoritative visual state at {} {} after {} "
                + "(charging={}, upgrading={})",
            this.senderChestId == null ? "unassigned" : shortId(this.senderChestId),
            level.dimension().location(), this.worldPosition, context,
            authoritative.hasProperty(SenderChestBlock.CHARGING)
                && authoritative.getValue(SenderChestBlock.CHARGING),
            authoritative.hasProperty(SenderChestBlock.UPGRADING)
                && authoritative.getValue(SenderChestBlock.UPGRADING)
        );
    }

    /**
     * Replaces any ticket this chest already holds, adds a radius-1 region ticket keyed by the
     * transaction id, and loads the chunk now. trySend calls this before beginCharge, so a release
     * here uses the previous transaction id.
     */
    private void acquireDimensionalSendTicket(final ServerLevel level, final UUID transactionId) {
        if (this.sendChunkTicketHeld) {
            this.releaseDimensionalSendTicket(level);
        }
        final ChunkPos chunkPos = new ChunkPos(this.worldPosition);
        level.getChunkSource().addRegionTicket(
            DIMENSIONAL_SEND_TICKET,
            chunkPos,
            DIMENSIONAL_SEND_TICKET_DISTANCE,
            transactionId,
            true
        );
        this.sendChunkTicketHeld = true;
        level.getChunkAt(this.worldPosition);
    }

    /**
     * Must pass the same type, chunk, distance and id that acquisition used.
     */
    private void releaseDimensionalSendTicket(final ServerLevel level) {
        if (this.sendChunkTicketHeld && this.sendTransactionId != null) {
            level.getChunkSource().removeRegionTicket(
                DIMENSIONAL_SEND_TICKET,
                new ChunkPos(this.worldPosition),
                DIMENSIONAL_SEND_TICKET_DISTANCE,
                this.sendTransactionId,
                true
            );
        }
        this.sendChunkTicketHeld = false;
    }

    /**
     * The first 8 characters of the UUID, used in log lines only.
     */
    private static String shortId(final UUID id) {
        final String value = id.toString();
        return value.substring(0, Math.min(8, value.length()));
    }

    /**
     * Resolves the selection, migrating a legacy link if needed, then loads the destination chest
     * through getChestById.
     */
    @Nullable
    private SenderChestBlockEntity getLinkedChest(final ServerLevel sourceLevel) {
        final UUID targetId = this.resolveLinkedChestId(sourceLevel.getServer());
        return targetId == null ? null : this.getChestById(sourceLevel, targetId);
    }

    /**
     * Resolves only ids in this chest's link list, through the registry location, loading that
     * chunk if needed. When the dimension is gone or the block there is not a chest with that id,
     * the entry is dropped and null returned, and a different chest found there registers its own
     * id. A found target is registered and migrated if it has not been yet.
     */
    @Nullable
    private SenderChestBlockEntity getChestById(final ServerLevel sourceLevel, final UUID targetId) {
        if (targetId == null || !this.linkedChestIds.contains(targetId)) {
            return null;
        }
        final SenderChestRegistry registry = SenderChestRegistry.get(sourceLevel.getServer());
        final SenderChestRegistry.Entry entry = registry.getEntry(targetId);
        if (entry == null) {
            return null;
        }
        final ServerLevel targetLevel = sourceLevel.getServer().getLevel(entry.dimension());
        if (targetLevel == null) {
            registry.removePlacedIfMatches(targetId, entry.dimension(), entry.pos());
            return null;
        }
        targetLevel.getChunkAt(entry.pos());
        if (targetLevel.getBlockEntity(entry.pos()) instanceof SenderChestBlockEntity target) {
            final UUID actualId = target.getSenderChestId();
            if (actualId != null && targetId.equals(actualId)) {
                if (!target.registryRegisteredThisLoad) {
                    target.registerPlacedIdentity(targetLevel, null);
                }
                if (target.linkedChestIds.isEmpty() && target.linkedDimension != null && target.linkedPos != null) {
                    target.migrateLegacyLink(sourceLevel.getServer());
                }
                return target;
            }
            registry.removePlacedIfMatches(targetId, entry.dimension(), entry.pos());
            if (!target.registryRegisteredThisLoad) {
                target.registerPlacedIdentity(targetLevel, null);
            }
            return null;
        }
        registry.removePlacedIfMatches(targetId, entry.dimension(), entry.pos());
        return null;
    }

    /**
     * Advances the vanilla lid animation and lifts the local player if the lid rose. It then
     * updates the render handoffs and the send deadline and mirrors the effective glow into the
     * local CHARGING flag. While glowing, it emits one vapor particle above each of four lid
     * corners.
     */
    public static void clientTick(final Level level, final BlockPos pos, final BlockState state, final SenderChestBlockEntity chest) {
        final float oldLidProgress = chest.chestLidController.getOpenness(1.0F);
        chest.chestLidController.tickLid();
        final float newLidProgress = chest.chestLidController.getOpenness(1.0F);
        if (newLidProgress > oldLidProgress) {
            final double oldLift = LID_LIFT_BLOCKS * easeLidProgress(oldLidProgress);
            final double newLift = LID_LIFT_BLOCKS * easeLidProgress(newLidProgress);
            // Only the local player is moved here. The server moves all entities in
            // tickServerLidMotion.
            chest.pushEntitiesWithOpeningLid(level, oldLift, newLift, true);
        }
        chest.refreshClientLidRenderHandoff(level);
        final boolean sendVisualActive = chest.refreshClientSendVisualDeadline(level);
        final boolean upgrading = state.hasProperty(SenderChestBlock.UPGRADING) && state.getValue(SenderChestBlock.UPGRADING);
        final boolean visualCharging = sendVisualActive || upgrading;
        final boolean lidCustomRender = chest.isClientLidRenderActive();
        // On the client, CHARGING also stays set while the lid is visibly open, not only during a
        // send or an upgrade.
        chest.reconcileClientChargingRenderFlag(level, pos, state, visualCharging || lidCustomRender);
        if (!visualCharging) {
            return;
        }

        // Corners are inset 0.105 from each block edge.
        final double[][] corners = new double[][] {
            {0.105D, 0.105D},
            {0.895D, 0.105D},
            {0.105D, 0.895D},
            {0.895D, 0.895D}
        };
        for (final double[] corner : corners) {
            // Horizontal jitter spans plus or minus 0.014, and vertical speed spans 0.058 to 0.090
            // blocks per tick.
            final double jitterX = (level.random.nextDouble() - 0.5D) * 0.028D;
            final double jitterZ = (level.random.nextDouble() - 0.5D) * 0.028D;
            final double speedY = 0.058D + level.random.nextDouble() * 0.032D;
            level.addParticle(
                ModParticles.AETHER_VAPOR.get(),
                pos.getX() + corner[0] + jitterX,
                pos.getY() + 1.015D,
                pos.getZ() + corner[1] + jitterZ,
                jitterX * 0.10D,
                speedY,
                jitterZ * 0.10D
            );
        }
    }

    /**
     * Ignores stamps older than the last one applied, and an activation carrying the same stamp as
     * an already applied deactivation. Deactivating starts the 2-tick handoff. An activation whose
     * end has already passed on the client is dropped at once, and the stamp is raised to that
     * end, so a late copy of it cannot restore the glow.
     */
    public void applyClientSendVisualState(
        final boolean active,
        final long serverStamp,
        final long endGameTime
    ) {
        if (serverStamp < this.clientSendVisualServerStamp) {
            return;
        }
        if (serverStamp == this.clientSendVisualServerStamp && !this.clientSendVisualActive && active) {
            return;
        }
        final boolean wasActive = this.clientSendVisualActive;
        this.clientSendVisualServerStamp = serverStamp;
        this.clientSendVisualEndGameTime = active ? endGameTime : 0L;
        this.clientSendVisualActive = active;
        if (active) {
            this.clientSendVisualHandoffEndGameTime = 0L;
        } else if (wasActive) {
            this.beginClientSendVisualHandoff();
        }
        // Drop a visual whose end time has already passed on the client.
        if (this.level != null && this.level.isClientSide() && this.clientSendVisualActive
            && (this.clientSendVisualEndGameTime <= 0L
            || this.level.getGameTime() >= this.clientSendVisualEndGameTime)) {
            final long expiredEnd = this.clientSendVisualEndGameTime;
            this.clientSendVisualActive = false;
            this.clientSendVisualServerStamp = Math.max(this.clientSendVisualServerStamp, expiredEnd);
            this.clientSendVisualEndGameTime = 0L;
            this.clientSendVisualHandoffEndGameTime = 0L;
        }
    }

    /**
     * The end time is checked on every read, so the glow stops even before the next client tick
     * clears the flag.
     */
    public boolean isClientSendVisualActive() {
        if (!this.clientSendVisualActive) {
            return false;
        }
        return this.level == null || this.clientSendVisualEndGameTime > this.level.getGameTime();
    }

    /**
     * Expires an active glow whose end time has passed and starts its handoff. It also ends a
     * finished handoff, then returns the remaining active flag.
     */
    private boolean refreshClientSendVisualDeadline(final Level level) {
        if (this.clientSendVisualActive
            && (this.clientSendVisualEndGameTime <= 0L
            || level.getGameTime() >= this.clientSendVisualEndGameTime)) {
            this.clientSendVisualActive = false;
            this.clientSendVisualServerStamp = Math.max(this.clientSendVisualServerStamp, this.clientSendVisualEndGameTime);
            this.clientSendVisualEndGameTime = 0L;
            this.beginClientSendVisualHandoff();
        }
        if (this.clientSendVisualHandoffEndGameTime > 0L
            && level.getGameTime() >= this.clientSendVisualHandoffEndGameTime) {
            this.clientSendVisualHandoffEndGameTime = 0L;
        }
        return this.clientSendVisualActive;
    }

    /**
     * Only extends the handoff, never shortens it. It has no effect outside the client.
     */
    private void beginClientSendVisualHandoff() {
        if (this.level != null && this.level.isClientSide()) {
            this.clientSendVisualHandoffEndGameTime = Math.max(
                this.clientSendVisualHandoffEndGameTime,
                this.level.getGameTime() + CLIENT_SEND_RENDER_HANDOFF_TICKS
            );
        }
    }

    /**
     * True only on the client, and only before the handoff end time.
     */
    public boolean isClientSendVisualHandoffActive() {
        return this.level != null
            && this.level.isClientSide()
            && this.clientSendVisualHandoffEndGameTime > this.level.getGameTime();
    }

    // Mirrors the client-side visual charging flag into the locally stored block state.
    private void reconcileClientChargingRenderFlag(
        final Level level,
        final BlockPos pos,
        final BlockState state,
        final boolean desiredCharging
    ) {
        if (!level.isClientSide() || !state.hasProperty(SenderChestBlock.CHARGING)) {
            return;
        }
        final boolean currentCharging = state.getValue(SenderChestBlock.CHARGING);
        if (currentCharging == desiredCharging) {
            return;
        }

        final BlockState desired = state.setValue(SenderChestBlock.CHARGING, desiredCharging);
        // Uses UPDATE_CLIENTS only, which changes the client's local copy. The cache is refreshed
        // only when setBlock reports a change.
        if (level.setBlock(pos, desired, Block.UPDATE_CLIENTS)) {
            this.setBlockState(level.getBlockState(pos));
        }
    }

    /**
     * Vanilla-style fill formula over the cargo slots only, ignoring fuel: the average fullness
     * times 14, floored, plus 1 when any slot is occupied. For example, 27 full stacks give 15,
     * and a single stack of 32 out of 64 gives floor(0.5 / 27 * 14) = 0, plus 1, so 1.
     */
    public int getCargoComparatorSignal() {
        float fullness = 0.0F;
        int nonEmpty = 0;
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            final ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) {
                final int limit = Math.min(getMaxStackSize(), stack.getMaxStackSize());
                if (limit > 0) {
                    fullness += (float) stack.getCount() / limit;
                }
                nonEmpty++;
            }
        }
        fullness /= CARGO_SLOTS;
        return (int) Math.floor(fullness * 14.0F) + (nonEmpty > 0 ? 1 : 0);
    }

    /**
     * True if any pearl slot holds at least one ender pearl.
     */
    private boolean hasFuelPearl() {
        for (int slot = PEARL_START; slot < PEARL_END; slot++) {
            if (getItem(slot).is(Items.ENDER_PEARL)) {
                return true;
            }
        }
        return false;
    }

    // Converts Ender Trigon dragon horns into Enderdragon horns when a Respawn Anchor travels in the same cargo.
    private static int applyHornRitualToOutgoingCargo(final NonNullList<ItemStack> outgoingCargo) {
        // Works on the outgoing copy and replaces each horn stack count for count, leaving any
        // anchor in place. This happens only if the replacement item is registered under exactly
        // that id. The new stacks carry none of the original stacks' components.
        boolean hasRespawnAnchor = false;
        int eligibleHornCount = 0;
        for (final ItemStack stack : outgoingCargo) {
            if (!stack.isEmpty() && stack.is(Items.RESPAWN_ANCHOR)) {
                hasRespawnAnchor = true;
            }
            if (isNormalEnderTrigonDragonHorn(stack)) {
                eligibleHornCount += stack.getCount();
            }
        }
        if (!hasRespawnAnchor || eligibleHornCount <= 0) {
            return 0;
        }

        // The item registry returns a default item for an unknown id, so the key is compared back
        // to confirm a real match.
        final Item enderdragonHorn = BuiltInRegistries.ITEM.get(ENDERDRAGON_HORN_ID);
        if (enderdragonHorn == null || !ENDERDRAGON_HORN_ID.equals(BuiltInRegistries.ITEM.getKey(enderdragonHorn))) {
            Senderchest.LOGGER.warn(
                "Senderchest horn ritual skipped: {} is not registered; Dragon Horn cargo will transfer unchanged",
                ENDERDRAGON_HORN_ID
            );
            return 0;
        }

        int converted = 0;
        for (int slot = 0; slot < outgoingCargo.size(); slot++) {
            final ItemStack stack = outgoingCargo.get(slot);
            if (!isNormalEnderTrigonDragonHorn(stack)) {
                continue;
            }
            final int count = stack.getCount();
            outgoingCargo.set(slot, new ItemStack(enderdragonHorn, count));
            converted += count;
        }
        return converted;
    }

    // Matches the Ender Trigon item class by name, then falls back to a dragon_horn item in an Ender Trigon namespace.
    private static boolean isNormalEnderTrigonDragonHorn(final ItemStack stack) {
        // Null and empty stacks never match.
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (ENDER_TRIGON_DRAGON_HORN_CLASS.equals(stack.getItem().getClass().getName())) {
            return true;
        }
        final ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null || !"dragon_horn".equals(id.getPath())) {
            return false;
        }
        final String namespace = id.getNamespace();
        return namespace.contains("endertrigon") || namespace.contains("ender_trigon");
    }

    /**
     * Takes one pearl from the first non-empty pearl slot, lowest index first. removePearls, by
     * contrast, starts from the last slot. The caller notifies afterwards.
     */
    private boolean consumeOneFuelPearl() {
        for (int slot = PEARL_START; slot < PEARL_END; slot++) {
            final ItemStack stack = getItem(slot);
            if (stack.is(Items.ENDER_PEARL) && !stack.isEmpty()) {
                stack.shrink(1);
                if (stack.isEmpty()) {
                    setItem(slot, ItemStack.EMPTY);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Deep-copies each cargo slot, so later writes to the chest do not alter the copy.
     */
    private static NonNullList<ItemStack> copyCargo(final SenderChestBlockEntity chest) {
        final NonNullList<ItemStack> copy = NonNullList.withSize(CARGO_SLOTS, ItemStack.EMPTY);
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            copy.set(slot, chest.getItem(slot).copy());
        }
        return copy;
    }

    /**
     * Writes into items directly with fresh copies, bypassing setItem and its placement checks.
     * Callers notify afterwards.
     */
    private static void writeCargo(final SenderChestBlockEntity chest, final NonNullList<ItemStack> cargo) {
        for (int slot = 0; slot < CARGO_SLOTS; slot++) {
            chest.items.set(slot, cargo.get(slot).copy());
        }
    }

    /**
     * Marks the chest for saving, updates comparators, and resends block data, so clients see the
     * change.
     */
    private void setChangedAndNotify() {
        setChanged();
        if (this.level != null) {
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Adds the send glow and the opener count to the update tag, so a client that starts tracking
     * mid-send sees both. Stamps use the overworld clock, as live updates do.
     */
    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final CompoundTag tag = super.getUpdateTag(registries);
        if (this.level instanceof ServerLevel serverLevel) {
            final long serverNow = serverLevel.getServer().overworld().getGameTime();
            tag.putBoolean(CLIENT_SEND_VISUAL_ACTIVE, this.sendCharging);
            tag.putLong(CLIENT_SEND_VISUAL_STAMP, serverNow);
            tag.putLong(CLIENT_SEND_VISUAL_END, this.sendCharging ? this.sendChargeEndGameTime : 0L);
            tag.putInt(CLIENT_LID_OPEN_COUNT, this.openersCounter.getOpenerCount());
        }
        return tag;
    }

    /**
     * Update-tag visuals go through the same stamp filtering as network payloads.
     */
    @Override
    public void handleUpdateTag(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        if (tag.contains(CLIENT_SEND_VISUAL_STAMP, Tag.TAG_LONG)) {
            this.applyClientSendVisualState(
                tag.getBoolean(CLIENT_SEND_VISUAL_ACTIVE),
                tag.getLong(CLIENT_SEND_VISUAL_STAMP),
                tag.getLong(CLIENT_SEND_VISUAL_END)
            );
        }
        if (tag.contains(CLIENT_LID_OPEN_COUNT, Tag.TAG_INT)) {
            this.chestLidController.shouldBeOpen(tag.getInt(CLIENT_LID_OPEN_COUNT) > 0);
        }
    }

    /**
     * Loads the same fields as loadPortableData, except that cargo and fuel slots sit at the top
     * level of the tag instead of under PACKED_INVENTORY.
     */
    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        // The display name comes from senderChestName, not from a vanilla custom name.
        tag.remove("CustomName");
        super.loadAdditional(tag, registries);
        this.items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, this.items, registries);
        this.linkUpgradeItems = NonNullList.withSize(LINK_UPGRADE_SLOTS, ItemStack.EMPTY);
        if (tag.contains(LINK_UPGRADE_INVENTORY, Tag.TAG_COMPOUND)) {
            ContainerHelper.loadAllItems(tag.getCompound(LINK_UPGRADE_INVENTORY), this.linkUpgradeItems, registries);
            this.sanitizeLinkUpgradeInventory();
        }
        this.senderChestId = null;
        if (tag.contains(CHEST_ID, Tag.TAG_STRING)) {
            try {
                this.senderChestId = UUID.fromString(tag.getString(CHEST_ID));
            } catch (final IllegalArgumentException ignored) {
                this.senderChestId = null;
            }
        }
        this.senderChestName = tag.contains(DISPLAY_NAME, Tag.TAG_STRING)
            ? tag.getString(DISPLAY_NAME)
            : "Senderchest";
        if (this.senderChestName == null || this.senderChestName.isBlank()) {
            this.senderChestName = "Senderchest";
        }
        this.linkRank = tag.contains(LINK_RANK, Tag.TAG_INT)
            ? Math.max(1, Math.min(4, tag.getInt(LINK_RANK)))
            : 1;
        this.allowRemoteSwaps = !tag.contains(ALLOW_REMOTE_SWAPS, Tag.TAG_BYTE)
            || tag.getBoolean(ALLOW_REMOTE_SWAPS);
        this.dimensionalUpgraded = tag.contains(DIMENSIONAL_UPGRADED, Tag.TAG_BYTE)
            && tag.getBoolean(DIMENSIONAL_UPGRADED);
        this.loadConnectionData(tag);
        this.whitelistedPlayers.clear();
        this.whitelistedPlayerNames.clear();
        this.pendingWhitelistNames.clear();
        if (tag.contains(WHITELIST, Tag.TAG_LIST)) {
            final ListTag list = tag.getList(WHITELIST, Tag.TAG_STRING);
            for (int i = 0; i < list.size(); i++) {
                try {
                    this.whitelistedPlayers.add(UUID.fromString(list.getString(i)));
                } catch (final IllegalArgumentException ignored) {
                }
            }
        }
        if (tag.contains(WHITELIST_NAMES, Tag.TAG_COMPOUND)) {
            final CompoundTag names = tag.getCompound(WHITELIST_NAMES);
            for (final String rawUuid : names.getAllKeys()) {
                try {
                    final UUID uuid = UUID.fromString(rawUuid);
                    if (this.whitelistedPlayers.contains(uuid)) {
                        this.rememberWhitelistNameInternal(uuid, names.getString(rawUuid));
                    }
                } catch (final IllegalArgumentException ignored) {
                }
            }
        }
        this.loadPendingNames(tag);
    }

    /**
     * The vanilla custom name that super writes is removed, because the display name lives in
     * senderChestName.
     */
    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.remove("CustomName");
        ContainerHelper.saveAllItems(tag, this.items, registries);
        final CompoundTag linkUpgradeTag = new CompoundTag();
        ContainerHelper.saveAllItems(linkUpgradeTag, this.linkUpgradeItems, registries);
        tag.put(LINK_UPGRADE_INVENTORY, linkUpgradeTag);
        tag.putString(CHEST_ID, this.getOrCreateSenderChestId().toString());
        tag.putString(DISPLAY_NAME, this.senderChestName);
        tag.putInt(LINK_RANK, Math.max(1, Math.min(4, this.linkRank)));
        tag.putBoolean(ALLOW_REMOTE_SWAPS, this.allowRemoteSwaps);
        tag.putBoolean(DIMENSIONAL_UPGRADED, this.dimensionalUpgraded);
        this.saveConnectionData(tag);
        final ListTag whitelist = new ListTag();
        for (final UUID uuid : this.whitelistedPlayers) {
            whitelist.add(StringTag.valueOf(uuid.toString()));
        }
        tag.put(WHITELIST, whitelist);
        final CompoundTag whitelistNames = new CompoundTag();
        for (final UUID uuid : this.whitelistedPlayers) {
            final String name = this.whitelistedPlayerNames.get(uuid);
            if (name != null && !name.isBlank()) {
                whitelistNames.putString(uuid.toString(), name);
            }
        }
        tag.put(WHITELIST_NAMES, whitelistNames);
        final ListTag pendingNames = new ListTag();
        for (final String name : this.pendingWhitelistNames.values()) {
            pendingNames.add(StringTag.valueOf(name));
        }
        tag.put(PENDING_WHITELIST_NAMES, pendingNames);
    }

    /**
     * True while at least one player counts as viewing one of this chest's menus.
     */
    public boolean hasOpeners() {
        return this.openersCounter.getOpenerCount() > 0;
    }

    /**
     * If the lid is already at the target end, motion stops at once. Otherwise a wake on the next
     * tick starts per-tick stepping.
     */
    private void beginServerLidTransition(final ServerLevel level, final boolean opening) {
        this.serverLidTargetOpen = opening;
        if ((opening && this.serverLidProgress >= 1.0F)
            || (!opening && this.serverLidProgress <= 0.0F)) {
            this.serverLidMotionActive = false;
            return;
        }

        this.serverLidMotionActive = true;
        scheduleServerWake(level, 1);
    }

    /**
     * Steps 0.1 per tick toward the target, and only upward steps push entities. For example,
     * going from 0.4 to 0.5 raises the lift from 0.5 × 0.352 = 0.176 to 0.25 blocks.
     */
    private void tickServerLidMotion(final ServerLevel level) {
        final float oldProgress = this.serverLidProgress;
        if (this.serverLidTargetOpen) {
            this.serverLidProgress = Math.min(1.0F, this.serverLidProgress + SERVER_LID_PROGRESS_STEP);
        } else {
            this.serverLidProgress = Math.max(0.0F, this.serverLidProgress - SERVER_LID_PROGRESS_STEP);
        }

        if (this.serverLidProgress > oldProgress) {
            final double oldLift = LID_LIFT_BLOCKS * easeLidProgress(oldProgress);
            final double newLift = LID_LIFT_BLOCKS * easeLidProgress(this.serverLidProgress);
            this.pushEntitiesWithOpeningLid(level, oldLift, newLift, false);
        }

        final boolean reachedTarget = this.serverLidTargetOpen
            ? this.serverLidProgress >= 1.0F
            : this.serverLidProgress <= 0.0F;
        if (reachedTarget) {
            this.serverLidMotionActive = false;
        }
    }

    /**
     * Smoothstep 3t² − 2t³ with t clamped to 0..1. It maps 0 to 0, 0.5 to 0.5 and 1 to 1, with
     * zero slope at both ends.
     */
    private static double easeLidProgress(final float progress) {
        final double t = Math.max(0.0D, Math.min(1.0D, progress));
        return t * t * (3.0D - 2.0D * t);
    }

    // Lifts entities resting on the lid as it rises; SHULKER_BOX movement resolves collisions.
    private void pushEntitiesWithOpeningLid(final Level level, final double oldLift, final double newLift, final boolean clientLocalPlayerOnly) {
        // A lowering or unchanged lid never moves anything.
        if (newLift <= oldLift) {
            return;
        }

        final double minX = this.worldPosition.getX() + LID_FOOTPRINT_MIN;
        final double maxX = this.worldPosition.getX() + LID_FOOTPRINT_MAX;
        final double minZ = this.worldPosition.getZ() + LID_FOOTPRINT_MIN;
        final double maxZ = this.worldPosition.getZ() + LID_FOOTPRINT_MAX;
        final double closedTop = this.worldPosition.getY() + CLOSED_LID_TOP;
        final double newTop = closedTop + newLift;
        // The volume spans the whole block footprint, from just below the closed top to just above
        // the new top.
        final AABB supportVolume = new AABB(
            minX,
            closedTop - LID_ENTITY_SUPPORT_TOLERANCE,
            minZ,
            maxX,
            newTop + LID_ENTITY_PUSH_EPSILON,
            maxZ
        );

        final List<Entity> entities = level.getEntities((Entity) null, supportVolume);
        for (final Entity entity : entities) {
            if (clientLocalPlayerOnly) {
                if (!(entity instanceof Player player) || !player.isLocalPlayer()) {
                    continue;
                }
            }
            if (entity.isSpectator() || entity.getPistonPushReaction() == PushReaction.IGNORE) {
                continue;
            }

            final AABB entityBox = entity.getBoundingBox();
            // Entities whose feet are below that band, such as ones standing beside the chest, are
            // skipped.
            if (entityBox.minY < closedTop - LID_ENTITY_SUPPORT_TOLERANCE) {
                continue;
            }

            // Moves each entity up by exactly the overlap plus the epsilon. For example, feet at
            // the closed top with a new lift of 0.25 give a move of 0.2501.
            final double penetration = newTop - entityBox.minY;
            if (penetration <= 0.0D) {
                continue;
            }

            entity.move(
                MoverType.SHULKER_BOX,
                new Vec3(0.0D, penetration + LID_ENTITY_PUSH_EPSILON, 0.0D)
            );
        }
    }

    /**
     * Counts an opener only on the server and only for a non-spectator that is not mid internal
     * switch.
     */
    @Override
    public void startOpen(final Player player) {
        if (this.isRemoved() || player.isSpectator() || this.level == null || this.level.isClientSide()) {
            return;
        }
        if (this.internalMenuSwitchPlayers.contains(player.getUUID())) {
            return;
        }

        this.openersCounter.incrementOpeners(player, this.level, this.worldPosition, this.getBlockState());
    }

    /**
     * Mirror of startOpen, with the same exclusions.
     */
    @Override
    public void stopOpen(final Player player) {
        if (this.isRemoved() || player.isSpectator() || this.level == null || this.level.isClientSide()) {
            return;
        }
        if (this.internalMenuSwitchPlayers.contains(player.getUUID())) {
            return;
        }

        this.openersCounter.decrementOpeners(player, this.level, this.worldPosition, this.getBlockState());
    }

    // Revalidates openers so players who no longer view this chest's menus stop holding the lid open.
    public void recheckOpeners() {
        // Skipped when there is nothing to recheck. Otherwise the counter uses isOwnContainer to
        // drop players who left this chest's menus.
        if (this.level == null || this.level.isClientSide() || this.openersCounter.getOpenerCount() <= 0) {
            return;
        }

        this.openersCounter.recheckOpeners(this.level, this.worldPosition, this.getBlockState());
    }

    /**
     * Event 1 sets the lid target, and event 2 passes the lightning phase to
     * UpgradeLightningStrikeTracker on the client. Both return true, so they are treated as
     * handled.
     */
    @Override
    public boolean triggerEvent(final int id, final int value) {
        if (id == EVENT_SET_OPEN_COUNT) {
            this.chestLidController.shouldBeOpen(value > 0);
            return true;
        }
        if (id == EVENT_UPGRADE_LIGHTNING) {
            if (this.level != null && this.level.isClientSide()) {
                UpgradeLightningStrikeTracker.record(this.level, this.worldPosition, value);
            }
            return true;
        }
        return super.triggerEvent(id, value);
    }

    @Override
    public float getOpenNess(final float partialTick) {
        return this.chestLidController.getOpenness(partialTick);
    }

    /**
     * On the client, returns the rendered lid openness; on the server, the simulated lid progress.
     */
    public float getPhysicalLidProgressForCollision() {
        // Both sides therefore use the same 0..1 lid progress for collision.
        return this.level != null && this.level.isClientSide()
            ? this.chestLidController.getOpenness(1.0F)
            : this.serverLidProgress;
    }

    /**
     * A lid counts as rendering once its openness exceeds 0.0001.
     */
    public boolean isClientLidRenderActive() {
        return this.level != null
            && this.level.isClientSide()
            && this.chestLidController.getOpenness(1.0F) > 0.0001F;
    }

    /**
     * Tracks the falling edge: when the lid becomes fully closed, the handoff runs 2 more ticks,
     * and any reopening cancels it.
     */
    private void refreshClientLidRenderHandoff(final Level level) {
        if (!level.isClientSide()) {
            return;
        }
        final boolean activeNow = this.chestLidController.getOpenness(1.0F) > 0.0001F;
        if (activeNow) {
            this.clientLidRenderHandoffEndGameTime = 0L;
        } else if (this.clientLidRenderWasActive) {
            this.clientLidRenderHandoffEndGameTime = level.getGameTime() + CLIENT_LID_RENDER_HANDOFF_TICKS;
        } else if (this.clientLidRenderHandoffEndGameTime > 0L
            && level.getGameTime() >= this.clientLidRenderHandoffEndGameTime) {
            this.clientLidRenderHandoffEndGameTime = 0L;
        }
        this.clientLidRenderWasActive = activeNow;
    }

    /**
     * False while the lid is still open. Once the handoff end passes, the end time is cleared on
     * read.
     */
    public boolean isClientLidRenderHandoffActive() {
        if (this.level == null || !this.level.isClientSide() || this.isClientLidRenderActive()) {
            return false;
        }
        if (this.clientLidRenderHandoffEndGameTime <= 0L) {
            return false;
        }
        if (this.level.getGameTime() >= this.clientLidRenderHandoffEndGameTime) {
            this.clientLidRenderHandoffEndGameTime = 0L;
            return false;
        }
        return true;
    }

    /**
     * Requires this exact object to still be the block entity at its position, and the player to
     * be within 8 blocks (64 squared) of the block centre.
     */
    @Override
    public boolean stillValid(final Player player) {
        if (this.level == null || this.level.getBlockEntity(this.worldPosition) != this) {
            return false;
        }
        return player.distanceToSqr(this.worldPosition.getX() + 0.5D, this.worldPosition.getY() + 0.5D, this.worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    private static int[] createCargoSlotArray() {
        final int[] slots = new int[CARGO_SLOTS];
        for (int i = 0; i < CARGO_SLOTS; i++) {
            slots[i] = i;
        }
        return slots;
    }

    /**
     * STARTED means a charge began and SUCCESS means the swap happened. The other values name the
     * first check that failed.
     */
    public enum SendResult {
        STARTED,
        CHARGING,
        UPGRADING,
        SUCCESS,
        COOLDOWN,
        NOT_LINKED,
        NO_FUEL,
        TARGET_MISSING,
        TARGET_PACKED,
        REMOTE_SWAPS_DISABLED,
        SENDER_CHEST_CARGO_BLOCKED,
        LINK_MISMATCH,
        TRANSACTION_INVALID,
        DIMENSION_BLOCKED
    }

    public enum LinkUpgradeResult {
        STARTED,
        BUSY,
        REMOTE_SWAPS_ON,
        MISSING_INGREDIENTS,
        MAX_RANK,
        DENIED
    }

    public enum DimensionalUpgradeResult {
        STARTED,
        BUSY,
        REMOTE_SWAPS_ON,
        MISSING_INGREDIENTS,
        ALREADY_INSTALLED,
        DENIED
    }

    public enum RemoteSwapToggleResult {
        ENABLED,
        DISABLED,
        COOLDOWN,
        UPGRADING
    }

    public enum DestinationSelectResult {
        SELECTED,
        UNCHANGED,
        COOLDOWN,
        INVALID
    }

    public enum ConnectionRemoveResult {
        REMOVED,
        BUSY,
        INVALID
    }

    public enum WhitelistChange {
        ADDED,
        ADDED_PENDING,
        REMOVED,
        REMOVED_PENDING,
        ALREADY_ALLOWED,
        ALREADY_DENIED,
        REJECTED_LAST_PLAYER,
        INVALID_NAME
    }

    /**
     * IItemHandler over cargo slots 0..26 with normal stacking rules. It refuses sender chest
     * items on insert, and any out-of-range slot throws.
     */
    private final class CargoItemHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return CARGO_SLOTS;
        }

        @Override
        public ItemStack getStackInSlot(final int slot) {
            validateCargoSlot(slot);
            return getItem(slot);
        }

        @Override
        public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate) {
            validateCargoSlot(slot);
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            if (isSenderChestItem(stack)) {
                return stack;
            }

            final ItemStack existing = getItem(slot);
            // The room left is the smaller of the container limit and the item's own limit, minus
            // what is already there. For example, 10 ender pearls already in the slot leave room
            // for 6 more.
            int slotLimit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
            if (!existing.isEmpty()) {
                if (!ItemStack.isSameItemSameComponents(existing, stack)) {
                    return stack;
                }
                slotLimit -= existing.getCount();
                if (slotLimit <= 0) {
                    return stack;
                }
            }

            final int inserted = Math.min(slotLimit, stack.getCount());
            if (!simulate && inserted > 0) {
                if (existing.isEmpty()) {
                    // Stores a copy, so the caller's stack is never kept.
                    items.set(slot, stack.copyWithCount(inserted));
                } else {
                    existing.grow(inserted);
                }
                setChangedAndNotify();
            }
            if (inserted >= stack.getCount()) {
                return ItemStack.EMPTY;
            }
            // Returns the part that did not fit as a new stack, leaving the caller's stack
            // unchanged.
            return stack.copyWithCount(stack.getCount() - inserted);
        }

        @Override
        public ItemStack extractItem(final int slot, final int amount, final boolean simulate) {
            validateCargoSlot(slot);
            if (amount <= 0) {
                return ItemStack.EMPTY;
            }

            final ItemStack existing = getItem(slot);
            if (existing.isEmpty()) {
                return ItemStack.EMPTY;
            }

            // Extraction takes at most what the slot holds, and a full extraction clears the slot
            // to EMPTY.
            final int extracted = Math.min(amount, existing.getCount());
            final ItemStack result = existing.copyWithCount(extracted);
            if (!simulate) {
                if (extracted == existing.getCount()) {
                    items.set(slot, ItemStack.EMPTY);
                } else {
                    existing.shrink(extracted);
                }
                setChangedAndNotify();
            }
            return result;
        }

        @Override
        public int getSlotLimit(final int slot) {
            validateCargoSlot(slot);
            return getMaxStackSize();
        }

        @Override
        public boolean isItemValid(final int slot, final ItemStack stack) {
            validateCargoSlot(slot);
            return !isSenderChestItem(stack);
        }

        /**
         * Throws for any index outside 0..26, including the fuel slots.
         */
        private void validateCargoSlot(final int slot) {
            if (slot < 0 || slot >= CARGO_SLOTS) {
                throw new RuntimeException("Senderchest cargo slot " + slot + " not in valid range [0," + CARGO_SLOTS + ")");
            }
        }
    }
}
