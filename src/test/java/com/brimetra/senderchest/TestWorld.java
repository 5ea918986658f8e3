package com.brimetra.senderchest;

import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import standin.Host;

/** Starts the mod the way the host does and drives players through the host's entry points. */
public final class TestWorld {
    public final Path worldDir;
    public final Host host;
    public final ServerLevel level;
    public final ServerPlayer dev;

    private TestWorld(Path worldDir) {
        this.worldDir = worldDir;
        // Starting on an existing folder loads whatever the last stop saved there.
        this.host = Host.start(worldDir);
        this.level = host.server.overworld();
        this.dev = host.player;
    }

    public static TestWorld start() {
        try {
            // Each test gets its own temporary folder, so saves never leak between tests.
            return new TestWorld(Files.createTempDirectory("senderchest-test"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server (saving the world) and starts it again from the same folder. */
    public TestWorld restart() {
        // The old instance must not be used after this. Its host has stopped.
        host.stop();
        return new TestWorld(worldDir);
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(host.server, level,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        host.server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** The player, standing two blocks south of pos and facing north, right-clicks the top of the block below pos with the senderchest item. */
    public SenderChestBlockEntity placeChest(ServerPlayer player, BlockPos pos) {
        return placeChest(player, pos, new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get()));
    }

    public SenderChestBlockEntity placeChest(ServerPlayer player, BlockPos pos, ItemStack stack) {
        ServerLevel target = player.serverLevel();
        // Stone below gives the click a surface for the placement.
        target.setBlock(pos.relative(Direction.DOWN), Blocks.STONE.defaultBlockState(), 3);
        player.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 2.5D);
        // Yaw 180 faces north, toward pos, so a placed chest faces SOUTH, back at the player.
        player.setYRot(180.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        useOn(player, pos.relative(Direction.DOWN), Direction.UP);
        return (SenderChestBlockEntity) target.getBlockEntity(pos);
    }

    /** A right-click on the given face of the block at pos with whatever the player holds. */
    public InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        // Hits the centre of the given face: block centre plus half a step along the face normal.
        // For pos (0,63,0) and UP this is (0.5, 64.0, 0.5).
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5D + face.getStepX() * 0.5D,
                pos.getY() + 0.5D + face.getStepY() * 0.5D, pos.getZ() + 0.5D + face.getStepZ() * 0.5D), face, pos, false);
        return player.gameMode.useItemOn(player, player.serverLevel(),
                player.getItemInHand(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND, hit);
    }

    public InteractionResult use(ServerPlayer player, BlockPos pos, ItemStack inHand) {
        player.setItemInHand(InteractionHand.MAIN_HAND, inHand);
        // Always clicks the north face.
        return useOn(player, pos, Direction.NORTH);
    }

    public void tick(int ticks) {
        host.tick(ticks);
    }

    public static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    /** The text of the last message the player was shown. */
    public static String lastMessage(ServerPlayer player) {
        // Returns an empty string when the player has been shown nothing yet.
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1).getString();
    }
}
