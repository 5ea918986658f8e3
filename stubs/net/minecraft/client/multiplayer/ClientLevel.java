// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

// The client's copy of one server level, kept up to date as the ServerLevel.Watcher the client registers.
public class ClientLevel extends Level implements ServerLevel.Watcher {
    private final Minecraft minecraft;
    private final ServerLevel source;

    // Host-only form of the constructor: the mirror of a server level.
    public ClientLevel(Minecraft minecraft, ServerLevel source) {
        super(source.dimension(), true);
        this.minecraft = minecraft;
        this.source = source;
    }

    public void tick() {
        this.setGameTime(this.source.getGameTime());
    }

    // The game's random sampling: 667 positions within 16 blocks and 667 within 32 get animateTick each tick.
    public void animateTick(int posX, int posY, int posZ) {
        for (int i = 0; i < 667; i++) {
            this.doAnimateTick(posX, posY, posZ, 16);
            this.doAnimateTick(posX, posY, posZ, 32);
        }
    }

    private void doAnimateTick(int posX, int posY, int posZ, int range) {
        BlockPos pos = new BlockPos(posX + this.random.nextInt(range) - this.random.nextInt(range),
                posY + this.random.nextInt(range) - this.random.nextInt(range),
                posZ + this.random.nextInt(range) - this.random.nextInt(range));
        BlockState state = this.getBlockState(pos);
        state.getBlock().animateTick(state, this, pos, this.random);
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        this.minecraft.particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // Host-only: the block entities to render.
    public List<BlockEntity> getBlockEntities() {
        List<BlockEntity> list = new ArrayList<>();
        for (BlockEntity blockEntity : this.blockEntities.values()) {
            if (!blockEntity.isRemoved()) {
                list.add(blockEntity);
            }
        }
        return list;
    }

    // A block update from the server; a block turning to air shows its break effects.
    @Override
    public void blockChanged(ServerLevel level, BlockPos pos, BlockState state) {
        if (level != this.source) {
            return;
        }
        BlockState old = this.getBlockState(pos);
        this.setBlock(pos, state, Block.UPDATE_CLIENTS);
        if (state.isAir() && !old.isAir()) {
            this.minecraft.particleEngine.destroy(pos, old);
        }
    }

    // Block entity data from the server, as when its chunk is sent.
    @Override
    public void blockEntityChanged(ServerLevel level, BlockPos pos, @Nullable CompoundTag updateTag) {
        if (level != this.source) {
            return;
        }
        BlockEntity blockEntity = this.getBlockEntity(pos);
        BlockState state = this.getBlockState(pos);
        if (blockEntity == null && state.getBlock() instanceof BaseEntityBlock block) {
            blockEntity = block.newBlockEntity(pos, state);
            if (blockEntity != null) {
                this.setBlockEntity(blockEntity);
            }
        }
        if (blockEntity != null && updateTag != null) {
            blockEntity.handleUpdateTag(updateTag, this.registryAccess());
        }
    }

    @Override
    public void blockEvent(ServerLevel level, BlockPos pos, Block block, int type, int data) {
        if (level != this.source) {
            return;
        }
        BlockState state = this.getBlockState(pos);
        if (state.is(block)) {
            state.triggerEvent(this, pos, type, data);
        }
    }
}
