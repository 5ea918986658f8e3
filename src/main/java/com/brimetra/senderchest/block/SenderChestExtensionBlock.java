/*
 * Acts as the side half of a two-block sender chest, handing interactions, redstone sends, removal
 * and comparator reads to the main chest beside it. The anchor is found one step counter-clockwise
 * from the extension's FACING, and interactions are forwarded only when that position holds a
 * SenderChestBlock with the same facing; otherwise default behavior applies. POWERED records the
 * last seen signal so only a rising edge triggers a send. Removing the extension destroys a
 * matching anchor, and comparators read the anchor's cargo signal.
 */
package com.brimetra.senderchest.block;

import com.mojang.serialization.MapCodec;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class SenderChestExtensionBlock extends Block {
    /**
     * simpleCodec rebuilds the block from its properties alone.
     */
    public static final MapCodec<SenderChestExtensionBlock> CODEC = simpleCodec(SenderChestExtensionBlock::new);
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Measured in pixels, the box spans x 0 to 15, y 0 to 15 and z 1 to 15, and the same box is
     * returned for every state and facing.
     */
    private static final VoxelShape SHAPE = Block.box(0.0D, 0.0D, 1.0D, 15.0D, 15.0D, 15.0D);

    public SenderChestExtensionBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default is unpowered, so the first signal the block sees counts as a rising edge.
        registerDefaultState(this.stateDefinition.any().setValue(POWERED, false).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWERED, FACING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    // The main sender chest sits counter-clockwise of the extension, relative to its facing.
    private static BlockPos getAnchorPos(BlockPos extensionPos, BlockState state) {
        // Example: facing NORTH gives WEST, so the anchor is pos.west(); facing EAST gives NORTH.
        return extensionPos.relative(state.getValue(FACING).getCounterClockWise());
    }

    private static BlockState getAnchorState(Level level, BlockPos anchorPos) {
        return level.getBlockState(anchorPos);
    }

    @Override
    protected ItemInteractionResult useItemOn(
        ItemStack stack,
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        InteractionHand hand,
        BlockHitResult hitResult
    ) {
        BlockPos anchorPos = getAnchorPos(pos, state);
        BlockState anchorState = getAnchorState(level, anchorPos);
        // Requiring the same facing ties the pair together; a sender chest at that spot facing
        // another way is ignored.
        if (anchorState.getBlock() instanceof SenderChestBlock senderChestBlock
            && anchorState.getValue(SenderChestBlock.FACING) == state.getValue(FACING)) {
            // The anchor's own position is passed, so the chest handles the click as if it were
            // clicked directly and its result is returned unchanged.
            return senderChestBlock.useItemOn(stack, anchorState, level, anchorPos, player, hand, hitResult);
        }
        // Passing to the default interaction lets useWithoutItem run next, which applies the same
        // forwarding.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        BlockPos anchorPos = getAnchorPos(pos, state);
        BlockState anchorState = getAnchorState(level, anchorPos);
        if (anchorState.getBlock() instanceof SenderChestBlock senderChestBlock
            && anchorState.getValue(SenderChestBlock.FACING) == state.getValue(FACING)) {
            return senderChestBlock.useWithoutItem(anchorState, level, anchorPos, player, hitResult);
        }
        return InteractionResult.PASS;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos fromPos, boolean movedByPiston) {
        // Redstone state is tracked only on the server; clients skip straight to the superclass.
        if (!level.isClientSide) {
            boolean poweredNow = level.hasNeighborSignal(pos);
            boolean poweredBefore = state.getValue(POWERED);
            // Acting only on a change makes this edge-triggered. Example: stored false, neighbor
            // now powered, so POWERED becomes true and a send fires; later updates while powered
            // compare equal and do nothing; when power drops POWERED is set false without sending.
            if (poweredNow != poweredBefore) {
                // The new POWERED value is stored before the send, so any neighbor update the send
                // causes compares against it.
                level.setBlock(pos, state.setValue(POWERED, poweredNow), Block.UPDATE_ALL);
                if (poweredNow && level instanceof ServerLevel serverLevel) {
                    BlockPos anchorPos = getAnchorPos(pos, state);
                    // A send needs only the sender chest block at the anchor; facing is not
                    // compared on this path.
                    if (serverLevel.getBlockState(anchorPos).is(ModBlocks.SENDER_CHEST.get())) {
                        SenderChestBlock.triggerSend(serverLevel, anchorPos);
                    }
                }
            }
        }
        super.neighborChanged(state, level, pos, neighborBlock, fromPos, movedByPiston);
    }

    @Override
    protected void onRemove(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // setBlock in neighborChanged swaps in a new state of this same block and still calls
        // onRemove; the block check keeps those POWERED toggles from tearing down the anchor.
        if (!oldState.is(newState.getBlock()) && !level.isClientSide) {
            BlockPos anchorPos = getAnchorPos(pos, oldState);
            BlockState anchorState = level.getBlockState(anchorPos);
            if (anchorState.is(ModBlocks.SENDER_CHEST.get())
                && anchorState.getValue(SenderChestBlock.FACING) == oldState.getValue(FACING)) {
                // destroyBlock with true breaks the matching anchor with its drops.
                level.destroyBlock(anchorPos, true);
            }
        }
        // The superclass still runs after the anchor is handled, for every removal.
        super.onRemove(oldState, level, pos, newState, movedByPiston);
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators always query getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The strength comes from the anchor's block entity; the result is 0 when the anchor is
        // not a sender chest or has no SenderChestBlockEntity, and facing is not checked here.
        BlockPos anchorPos = getAnchorPos(pos, state);
        BlockState anchorState = level.getBlockState(anchorPos);
        if (anchorState.is(ModBlocks.SENDER_CHEST.get())
            && level.getBlockEntity(anchorPos) instanceof SenderChestBlockEntity senderChest) {
            return senderChest.getCargoComparatorSignal();
        }
        return 0;
    }
}
