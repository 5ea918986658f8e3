/*
 * Provides a storage block whose state lives in a SenderChestBlockEntity, which links to other
 * such blocks and sends its cargo when powered. Pairing is a two-use ender-pearl flow. The pending
 * first chest is kept in the player's persistent data between uses. A separate timed relink
 * confirmation is kept there too and refreshed on the action bar by the player tick handler.
 * Breaking writes the block entity's portable data into the dropped item under one custom-data
 * key, and placing that item reads it back before whitelist and identity setup. Collision follows
 * the lid through a precomputed table, and a rising redstone edge triggers a send.
 */
package com.brimetra.senderchest.block;

import com.mojang.serialization.MapCodec;
import com.brimetra.senderchest.blockentity.ModBlockEntities;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.particle.ModParticles;
import com.brimetra.senderchest.registry.SenderChestRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Block half of the chest. Per-position state lives in SenderChestBlockEntity, looked up by
 * position on each call. When no such entity is present, the methods fall back to the closed
 * shape, a zero signal or no action.
 */
public final class SenderChestBlock extends BaseEntityBlock {
    /**
     * Key inside the item's custom-data tag where writePortableData stores the block entity's
     * portable data, and where setPlacedBy and hasPortableMachineData look for it.
     */
    private static final String PORTABLE_DATA_ROOT = "ofon_senderchest";

    /**
     * True only when the stack's custom data holds a compound, not some other tag type, under the
     * portable root key. A stack without custom data gives false.
     */
    static boolean hasPortableMachineData(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return false;
        }

        CompoundTag root = customData.copyTag();
        return root.contains(PORTABLE_DATA_ROOT, Tag.TAG_COMPOUND);
    }

    public static final MapCodec<SenderChestBlock> CODEC = simpleCodec(SenderChestBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    /**
     * While true, the block's model is not drawn; see getRenderShape.
     */
    public static final BooleanProperty CHARGING = BooleanProperty.create("charging");
    public static final BooleanProperty UPGRADING = BooleanProperty.create("upgrading");
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Player persistent-data keys for the pending first chest of an ender-pearl pairing: the
     * dimension id as a string and the position packed with BlockPos.asLong.
     */
    private static final String PAIR_DIMENSION = "SenderchestPairDimension";
    private static final String PAIR_POS = "SenderchestPairPos";
    private static final String PAIR_FIRST_RELINK_APPROVED = "SenderchestPairFirstRelinkApproved";
    /**
     * Keys for a timed relink confirmation: the chest's dimension and position, plus the game time
     * up to which a repeated action confirms.
     */
    private static final String RELINK_CONFIRM_DIMENSION = "SenderchestRelinkConfirmDimension";
    private static final String RELINK_CONFIRM_POS = "SenderchestRelinkConfirmPos";
    private static final String RELINK_CONFIRM_UNTIL = "SenderchestRelinkConfirmUntil";
    /**
     * Length of that window; at 20 game ticks per second, 160 ticks is eight seconds.
     */
    private static final long RELINK_CONFIRM_WINDOW_TICKS = 160L;
    /**
     * Outline shape in pixel units: inset half a pixel on the sides and bottom, and ending at
     * 15.25, a quarter pixel short of full height.
     */
    private static final VoxelShape SHAPE = Block.box(0.5D, 0.5D, 0.5D, 15.5D, 15.25D, 15.5D);
    /**
     * The lower body up to 11 pixels and the lid slab from 11 to 15.25 together cover the same
     * space as SHAPE; only the lid slab is moved as the lid opens.
     */
    private static final VoxelShape OPEN_BASE_COLLISION = Block.box(0.5D, 0.5D, 0.5D, 15.5D, 11.0D, 15.5D);
    private static final VoxelShape CLOSED_LID_COLLISION = Block.box(0.5D, 11.0D, 0.5D, 15.5D, 15.25D, 15.5D);
    /**
     * Eleven collision shapes indexed by lid step 0 to 10, built once at class load. It must stay
     * after the three shapes above, because static initializers run in order and the builder reads
     * them.
     */
    private static final VoxelShape[] LID_COLLISION_BY_STEP = createLidCollisionShapes();
    // Vertical range above the block that must be free of collisions for the lid to open.
    private static final double OPEN_CLEARANCE_MIN_Y = 1.0D;
    /**
     * Measured from the block's base, so the range starts at the top face and ends just under half
     * a block above it.
     */
    private static final double OPEN_CLEARANCE_MAX_Y = 1.478125D;

    /**
     * Step 0 is the closed SHAPE. Each later step joins the fixed base with the lid slab raised by
     * half a block times a smoothstep of step/10. Example: step 5 gives progress 0.5, eased
     * 0.25*(3-1)=0.5, lift 0.25 blocks; step 10 gives eased 1 and lift 0.5.
     */
    private static VoxelShape[] createLidCollisionShapes() {
        VoxelShape[] shapes = new VoxelShape[11];
        shapes[0] = SHAPE;
        for (int step = 1; step <= 10; step++) {
            double progress = step / 10.0D;
            // Smoothstep 3p²−2p³ is flat at both ends, so the lid moves slowly near closed and
            // near fully open; at step 1 the eased value is only 0.01*2.8=0.028.
            double eased = progress * progress * (3.0D - 2.0D * progress);
            double lift = 0.5D * eased;
            shapes[step] = Shapes.or(OPEN_BASE_COLLISION, CLOSED_LID_COLLISION.move(0.0D, lift, 0.0D));
        }
        return shapes;
    }

    /**
     * Default state: unpowered, not charging, not upgrading, facing north, one value for each of
     * the four properties registered in createBlockStateDefinition.
     */
    public SenderChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(POWERED, false)
                .setValue(CHARGING, false)
                .setValue(UPGRADING, false)
                .setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property passed to setValue in this class must be registered here, since setValue
        // throws for a property the state does not have.
        builder.add(POWERED, CHARGING, UPGRADING, FACING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return state.getValue(CHARGING) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Selection and outline always use the closed shape, whatever the lid is doing; only the
        // collision shape follows the lid.
        return SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The lid progress float is scaled to tenths, rounded and clamped to 0..10, so no value
        // can index past the table. Example: progress 0.34 gives round(3.4)=3, smoothstep
        // 0.09*2.4=0.216, so the lid slab sits 0.108 blocks higher.
        if (level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest) {
            float progress = senderChest.getPhysicalLidProgressForCollision();
            int step = Math.max(0, Math.min(10, Math.round(progress * 10.0F)));
            return LID_COLLISION_BY_STEP[step];
        }
        // Without a matching block entity at pos, the closed shape is used.
        return SHAPE;
    }

    @Override
    public PushReaction getPistonPushReaction(BlockState state) {
        // Pistons can neither push nor pull this block, so its block entity never moves by piston.
        return PushReaction.BLOCK;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the placing player: the opposite of the direction the player looks horizontally.
        // The flags below are set false again even though the default state already has them
        // false.
        Direction facing = context.getHorizontalDirection().getOpposite();
        return this.defaultBlockState()
                .setValue(FACING, facing)
                .setValue(POWERED, false)
                .setValue(CHARGING, false)
                .setValue(UPGRADING, false);
    }

    /**
     * Position one step clockwise from facing, seen from above; onRemove removes a matching
     * extension block there. Example: facing north gives the block to the east.
     */
    private static BlockPos getLegacyExtensionPos(BlockPos anchorPos, Direction facing) {
        return anchorPos.relative(facing.getClockWise());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SenderChestBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the client gets a per-tick ticker. On the server the ticker is null, so server-side
        // block entity work here arrives through scheduled ticks handled in tick().
        return level.isClientSide
                ? createTickerHelper(type, ModBlockEntities.SENDER_CHEST.get(),
                SenderChestBlockEntity::clientTick)
                : null;
    }

    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.tick(state, level, pos, random);
        if (level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest) {
            senderChest.handleScheduledServerTick(level);
            senderChest.recheckOpeners();
        }
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest) {
            CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            boolean restoredPortableMachine = false;
            if (customData != null) {
                CompoundTag root = customData.copyTag();
                if (root.contains(PORTABLE_DATA_ROOT, Tag.TAG_COMPOUND)) {
                    senderChest.loadPortableData(root.getCompound(PORTABLE_DATA_ROOT), level.registryAccess());
                    restoredPortableMachine = true;
                }
            }
            senderChest.initializeWhitelist(player);
            if (!restoredPortableMachine) {
                senderChest.initializeFreshDefaultName(player);
            }
            if (level instanceof ServerLevel serverLevel) {
                // The registry call gets the ServerPlayer when the placer is one, otherwise null.
                senderChest.registerPlacedIdentity(serverLevel, player instanceof ServerPlayer serverPlayer ? serverPlayer : null);
            }
        }
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // A new ArrayList, so the list can be changed below whatever list type super returns.
        List<ItemStack> drops = new ArrayList<>(super.getDrops(state, params));
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
                instanceof SenderChestBlockEntity senderChest) {
            if (senderChest.isCreativePortableDropHandled()) {
                drops.removeIf(drop -> drop.is(this.asItem()));
                return drops;
            }

            for (ItemStack drop : drops) {
                if (drop.is(this.asItem())) {
                    writePortableData(drop, senderChest);
                }
            }
        }
        return drops;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide && player.isCreative()
                && level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest
                && senderChest.claimCreativePortableDrop()) {
            ItemStack packedMachine = createPortableMachineItem(senderChest);
            boolean stored = player.getInventory().add(packedMachine);
            player.getInventory().setChanged();
            if (!stored && !packedMachine.isEmpty()) {
                ItemEntity fallback = new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.5D,
                        pos.getZ() + 0.5D, packedMachine);
                fallback.setDefaultPickUpDelay();
                level.addFreshEntity(fallback);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * Break-event check that can cancel the break; it ignores other blocks and non-server levels.
     * Unless the player is in creative with an administrative override, an unowned chest is first
     * claimed by the breaker, and the player must then be whitelisted or pending by name. Then a
     * chest holding sender-chest cargo cannot be broken. A creative player also needs an empty
     * slot.
     */
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();

        if (!(event.getState().getBlock() instanceof SenderChestBlock)) {
            return;
        }

        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (level.getBlockEntity(event.getPos()) instanceof SenderChestBlockEntity senderChest) {
            boolean adminCreativeOverride = player.isCreative()
                    && SenderChestBlockEntity.hasAdministrativeOverride(player);
            if (!adminCreativeOverride) {
                senderChest.claimIfUnclaimed(player);
                boolean trusted = senderChest.isWhitelisted(player.getUUID())
                        || senderChest.isPendingWhitelistName(player.getGameProfile().getName());
                if (!trusted) {
                    event.setCanceled(true);
                    // The client may already show the block as broken, so the unchanged state is
                    // resent to clients.
                    level.sendBlockUpdated(event.getPos(), event.getState(), event.getState(), Block.UPDATE_ALL);
                    player.displayClientMessage(
                            Component.translatable("message.senderchest.break_access_denied"),
                            true);
                    return;
                }
            }
            // Checked for every breaker, admins included, so a chest holding sender-chest cargo is
            // never broken through this event.
            if (senderChest.containsSenderChestCargo()) {
                event.setCanceled(true);
                player.displayClientMessage(
                        Component.translatable("message.senderchest.break_nested_senderchest"),
                        true);
                return;
            }
            // getFreeSlot returns -1 when no slot is empty. The creative break path puts the
            // packed machine into the inventory, so creative players with no empty slot are
            // refused.
            if (player.isCreative() && player.getInventory().getFreeSlot() < 0) {
                event.setCanceled(true);
                player.displayClientMessage(
                        Component.translatable("message.senderchest.break_inventory_full"),
                        true);
            }
        }
    }

    /**
     * Builds one item of this block's item type with the block entity's data written in;
     * playerWillDestroy uses this for creative breaks.
     */
    public static ItemStack createPortableMachineItem(SenderChestBlockEntity senderChest) {
        ItemStack stack = new ItemStack(senderChest.getBlockState().getBlock().asItem());
        writePortableData(stack, senderChest);
        return stack;
    }

    /**
     * Keeps any other keys in the stack's custom data and replaces only the portable root key with
     * a fresh compound from savePortableData. The block entity must be in a level, since its
     * registry access is used. A non-blank name other than "Senderchest" in any case becomes the
     * item name. Example: "Farm" gives "Senderchest — Farm", while "SENDERCHEST" or a blank name
     * leaves the item's name unchanged.
     */
    private static void writePortableData(ItemStack stack, SenderChestBlockEntity senderChest) {
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag root = existing != null ? existing.copyTag() : new CompoundTag();
        CompoundTag portable = new CompoundTag();
        senderChest.savePortableData(portable, senderChest.getLevel().registryAccess());
        root.put(PORTABLE_DATA_ROOT, portable);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        String customName = senderChest.getSenderChestName();
        if (customName != null && !customName.isBlank()
                && !customName.equalsIgnoreCase("Senderchest")) {
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("Senderchest — " + customName));
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        if (!stack.is(Items.ENDER_PEARL)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (level.isClientSide) {
            // The client only reports success; all checks and changes run on the server.
            return ItemInteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return ItemInteractionResult.FAIL;
        }

        if (!(level.getBlockEntity(pos) instanceof SenderChestBlockEntity current)) {
            return ItemInteractionResult.FAIL;
        }
        // An unowned chest is claimed by this player before the access check, so authorize runs
        // against that claim.
        current.claimIfUnclaimed(player);
        if (!current.authorize(player)) {
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.access_denied"), true);
            return ItemInteractionResult.SUCCESS;
        }
        if (current.isUpgradeAnimating()) {
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.upgrade_busy"), true);
            return ItemInteractionResult.SUCCESS;
        }

        CompoundTag data = serverPlayer.getPersistentData();
        // A pending first chest exists only when both keys are present.
        boolean hasPendingFirst = data.contains(PAIR_DIMENSION) && data.contains(PAIR_POS);

        // First step: remember this chest, reset the approval flag and drop any relink
        // confirmation. The message shows this chest's current and maximum connection counts.
        if (!hasPendingFirst) {
            data.putString(PAIR_DIMENSION, serverLevel.dimension().location().toString());
            data.putLong(PAIR_POS, pos.asLong());
            data.putBoolean(PAIR_FIRST_RELINK_APPROVED, false);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_first_multi",
                    current.getConnectionCount(), current.getMaxConnections()), true);
            return ItemInteractionResult.SUCCESS;
        }

        // BlockPos.of unpacks the long written by asLong. tryParse returns null for a malformed
        // dimension id, which is reported as an invalid pair.
        ResourceLocation firstDimensionId = ResourceLocation.tryParse(data.getString(PAIR_DIMENSION));
        BlockPos firstPos = BlockPos.of(data.getLong(PAIR_POS));
        if (firstDimensionId == null) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_invalid"), true);
            return ItemInteractionResult.SUCCESS;
        }

        ResourceKey<Level> firstDimension = ResourceKey.create(Registries.DIMENSION, firstDimensionId);
        // The stored dimension may not exist on this server, in which case getLevel returns null.
        ServerLevel firstLevel = serverPlayer.server.getLevel(firstDimension);
        if (firstLevel == null) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_invalid"), true);
            return ItemInteractionResult.SUCCESS;
        }

        // Equal coordinates count as the same chest only within one dimension. The same-chest case
        // keeps the pending first chest, so the player can still pick a different second one.
        boolean crossDimensional = !firstDimension.equals(serverLevel.dimension());
        if (!crossDimensional && firstPos.equals(pos)) {
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_same"), true);
            return ItemInteractionResult.SUCCESS;
        }

        // Loads the first chest's chunk so its block entity can be read even when it is far away
        // or in another dimension.
        firstLevel.getChunkAt(firstPos);
        if (!(firstLevel.getBlockEntity(firstPos) instanceof SenderChestBlockEntity first)) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_missing"), true);
            return ItemInteractionResult.SUCCESS;
        }
        // The first chest may also be unowned; it is claimed the same way as the current chest
        // before both are checked.
        first.claimIfUnclaimed(player);
        if (first.isUpgradeAnimating() || current.isUpgradeAnimating()) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.upgrade_busy"), true);
            return ItemInteractionResult.SUCCESS;
        }
        if (!first.authorize(player) || !current.authorize(player)) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.access_denied"), true);
            return ItemInteractionResult.SUCCESS;
        }
        // Cross-dimensional links need the dimensional upgrade on both chests.
        if (crossDimensional && (!first.isDimensionalUpgraded() || !current.isDimensionalUpgraded())) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_dimension_blocked"), true);
            return ItemInteractionResult.SUCCESS;
        }

        // Already linked in both directions: nothing new is paired, but the registry's
        // clearDisconnected is still called for the two ids before the message.
        if (first.isLinkedTo(current.getOrCreateSenderChestId())
                && current.isLinkedTo(first.getOrCreateSenderChestId())) {
            SenderChestRegistry.get(serverPlayer.server).clearDisconnected(
                    first.getOrCreateSenderChestId(),
                    current.getOrCreateSenderChestId());
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            serverPlayer.displayClientMessage(
                    Component.translatable("message.senderchest.pair_already_linked"),
                    true);
            return ItemInteractionResult.SUCCESS;
        }

        UUID firstId = first.getOrCreateSenderChestId();
        UUID currentId = current.getOrCreateSenderChestId();
        // A one-sided link only needs a free connection slot on the side that lacks it. Example:
        // first lists current but current does not list first, so only current's capacity is
        // checked.
        boolean firstNeedsSlot = !first.isLinkedTo(currentId);
        boolean currentNeedsSlot = !current.isLinkedTo(firstId);
        if ((firstNeedsSlot && !first.hasConnectionCapacity())
                || (currentNeedsSlot && !current.hasConnectionCapacity())) {
            clearPendingPair(data);
            clearRelinkConfirmation(data);
            // Names the first chest when it is the one short of capacity, otherwise the current
            // one, so the counts shown belong to a chest that actually blocked the link.
            SenderChestBlockEntity full = firstNeedsSlot && !first.hasConnectionCapacity() ? first : current;
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_capacity_full",
                    full.getConnectionCount(), full.getMaxConnections()), true);
            return ItemInteractionResult.SUCCESS;
        }

        // The relink confirmation is dropped before pairing whatever the outcome; the pending pair
        // is cleared in both branches below.
        clearRelinkConfirmation(data);
        if (SenderChestBlockEntity.pair(first, current)) {
            clearPendingPair(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_success"), true);
            // The sound plays at each chest in its own level, so it is heard at both ends even
            // across dimensions.
            firstLevel.playSound(null, firstPos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.75F, 1.15F);
            serverLevel.playSound(null, pos, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 0.75F, 1.15F);
        } else {
            clearPendingPair(data);
            serverPlayer.displayClientMessage(Component.translatable("message.senderchest.pair_invalid"), true);
        }

        return ItemInteractionResult.SUCCESS;
    }

    /**
     * Confirms when the stored dimension and position match this chest and the game time is at or
     * before the stored deadline; the record is then cleared and true returned. Otherwise it
     * records this chest with deadline now plus the window, shows the prompt and returns false.
     * Example: a call at time 1000 stores 1160; a repeat on the same chest at 1100 confirms, while
     * at 1161 it starts a new window.
     */
    private static boolean consumeRelinkConfirmation(ServerPlayer player, ServerLevel level, BlockPos pos, CompoundTag data) {
        ResourceLocation dimension = level.dimension().location();
        long now = level.getGameTime();
        ResourceLocation pendingDimension = data.contains(RELINK_CONFIRM_DIMENSION)
                ? ResourceLocation.tryParse(data.getString(RELINK_CONFIRM_DIMENSION))
                : null;
        BlockPos pendingPos = data.contains(RELINK_CONFIRM_POS)
                ? BlockPos.of(data.getLong(RELINK_CONFIRM_POS))
                : null;
        // With no record, pendingDimension is null and the equals check fails, so the zero default
        // from getLong never confirms.
        long until = data.getLong(RELINK_CONFIRM_UNTIL);

        boolean confirmed = dimension.equals(pendingDimension)
                && pos.equals(pendingPos)
                && now <= until;

        if (confirmed) {
            clearRelinkConfirmation(data);
            // An empty action-bar message replaces the prompt that onPlayerTick keeps showing.
            player.displayClientMessage(Component.empty(), true);
            return true;
        }

        data.putString(RELINK_CONFIRM_DIMENSION, dimension.toString());
        data.putLong(RELINK_CONFIRM_POS, pos.asLong());
        data.putLong(RELINK_CONFIRM_UNTIL, now + RELINK_CONFIRM_WINDOW_TICKS);
        player.displayClientMessage(Component.translatable("message.senderchest.relink_confirm"), true);
        return false;
    }

    /**
     * Keeps the relink prompt on the action bar while a confirmation is pending. It acts only for
     * server players and only on every tenth tick of the player's own tick count. Once the game
     * time passes the deadline, the record is removed and the bar blanked; before that, the prompt
     * is shown again.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (player.level().isClientSide()) {
            return;
        }

        // Runs the check twice a second at 20 ticks per second instead of every tick.
        if (player.tickCount % 10 != 0) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.contains(RELINK_CONFIRM_UNTIL)) {
            return;
        }

        long now = player.serverLevel().getGameTime();
        long until = data.getLong(RELINK_CONFIRM_UNTIL);
        if (now > until) {
            clearRelinkConfirmation(data);
            player.displayClientMessage(Component.empty(), true);
            return;
        }

        player.displayClientMessage(Component.translatable("message.senderchest.relink_confirm"), true);
    }

    /**
     * Removes all three confirmation keys together, so no partial record is left.
     */
    private static void clearRelinkConfirmation(CompoundTag data) {
        data.remove(RELINK_CONFIRM_DIMENSION);
        data.remove(RELINK_CONFIRM_POS);
        data.remove(RELINK_CONFIRM_UNTIL);
    }

    /**
     * Removes the pending first chest together with its approval flag; the pending state ends as
     * soon as either of the first two keys is gone.
     */
    private static void clearPendingPair(CompoundTag data) {
        data.remove(PAIR_DIMENSION);
        data.remove(PAIR_POS);
        data.remove(PAIR_FIRST_RELINK_APPROVED);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hitResult) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            if (level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest) {
                senderChest.claimIfUnclaimed(player);
                if (!senderChest.authorize(player)) {
                    serverPlayer.displayClientMessage(
                            Component.translatable("message.senderchest.access_denied"),
                            true);
                } else if (senderChest.hasOpeners() || hasOpeningClearance(level, pos)) {
                    serverPlayer.openMenu(senderChest);
                }
            }
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Tests a box inset half a pixel per side, from the top face up to just under half a block
     * above it; any block collision shape inside it counts as blocked. With the lid raised, the
     * chest's own collision reaches into this box (lid top at full lift 15.25/16 + 0.5 ≈ 1.45).
     * With the lid closed, only blocks above can fail the test.
     */
    private static boolean hasOpeningClearance(Level level, BlockPos pos) {
        AABB clearance = new AABB(
                pos.getX() + 0.03125D,
                pos.getY() + OPEN_CLEARANCE_MIN_Y,
                pos.getZ() + 0.03125D,
                pos.getX() + 0.96875D,
                pos.getY() + OPEN_CLEARANCE_MAX_Y,
                pos.getZ() + 0.96875D
        );
        return !level.getBlockCollisions(null, clearance).iterator().hasNext();
    }

    @Nullable
    @Override
    public MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Returns the block entity itself when it implements MenuProvider, otherwise null.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof MenuProvider provider ? provider : null;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos,
                                   boolean movedByPiston) {
        if (!level.isClientSide) {
            boolean poweredNow = level.hasNeighborSignal(pos);
            boolean poweredBefore = state.getValue(POWERED);
            if (poweredNow != poweredBefore) {
                level.setBlock(pos, state.setValue(POWERED, poweredNow), Block.UPDATE_ALL);

                if (poweredNow && level instanceof ServerLevel serverLevel) {
                    triggerSend(serverLevel, pos);
                }
            }
        }

        super.neighborChanged(state, level, pos, neighborBlock, fromPos, movedByPiston);
    }

    /**
     * tryAcquireRedstoneSendRequest runs first, so when it refuses, trySend is never called.
     */
    static void triggerSend(ServerLevel level, BlockPos anchorPos) {
        if (level.getBlockEntity(anchorPos) instanceof SenderChestBlockEntity senderChest
                && senderChest.tryAcquireRedstoneSendRequest(level)) {
            senderChest.trySend(level);
        }
    }

    @Override
    protected void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!oldState.is(newState.getBlock())) {
            Direction facing = oldState.getValue(FACING);
            BlockPos extensionPos = getLegacyExtensionPos(pos, facing);
            BlockState extensionState = level.getBlockState(extensionPos);
            if (extensionState.is(ModBlocks.SENDER_CHEST_EXTENSION.get())
                    && extensionState.getValue(SenderChestExtensionBlock.FACING) == facing) {
                level.removeBlock(extensionPos, false);
            }

            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof SenderChestBlockEntity senderChest) {
                if (level instanceof ServerLevel serverLevel) {
                    senderChest.markPackedIdentity(serverLevel);
                }
                // Lets neighbouring comparators update now that this cargo block is gone.
                level.updateNeighbourForOutputSignal(pos, this);
            }
        }

        super.onRemove(oldState, level, pos, newState, movedByPiston);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.animateTick(state, level, pos, random);

        // 72% chance of one mote, and 16% of those get a second, about 0.72 + 0.72*0.16 ≈ 0.84
        // motes per call on average.
        int count = random.nextFloat() < 0.72F ? 1 : 0;

        if (count > 0 && random.nextFloat() < 0.16F) {
            count++;
        }

        for (int i = 0; i < count; i++) {
            double x = pos.getX() + 0.5D;
            // Height from 0.12 to 1.30 above the block base.
            double y = pos.getY() + 0.12D + random.nextDouble() * 1.18D;
            double z = pos.getZ() + 0.5D;

            // Face 0 is the −z side, 1 the +z side, 2 the −x side, any other value the +x side.
            // The outset of 0.61 to 0.79 keeps motes outside the 0.5 half-width, and lateral
            // spreads them up to ±0.63 along that side.
            int face = random.nextInt(4);
            double lateral = (random.nextDouble() - 0.5D) * 1.26D;
            double outset = 0.61D + random.nextDouble() * 0.18D;

            if (face == 0) {
                x += lateral;
                z -= outset;
            } else if (face == 1) {
                x += lateral;
                z += outset;
            } else if (face == 2) {
                x -= outset;
                z += lateral;
            } else {
                x += outset;
                z += lateral;
            }

            // Drift of at most ±0.004 per horizontal axis and 0.003 to 0.010 upward.
            double dx = (random.nextDouble() - 0.5D) * 0.008D;
            double dy = 0.003D + random.nextDouble() * 0.007D;
            double dz = (random.nextDouble() - 0.5D) * 0.008D;

            level.addParticle(ModParticles.AETHER_MOTE.get(), x, y, z, dx, dy, dz);
        }
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        // Comparators always read this block; the signal level comes from the block entity's
        // cargo.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof SenderChestBlockEntity senderChest) {
            return senderChest.getCargoComparatorSignal();
        }

        // Zero when no sender chest block entity is present.
        return 0;
    }
}
