/*
 * Registers the mod's four custom packets under one protocol version and routes each to a handler.
 * Three packets go from client to server. Each server handler moves to the main thread and acts
 * only if the sender is a server player whose open menu has the expected type and the container id
 * the packet names, so packets aimed at a closed or different menu are dropped. The one
 * client-bound packet updates a matching Senderchest block entity in the client's current
 * dimension.
 */
package com.brimetra.senderchest.network;

import com.brimetra.senderchest.menu.SenderChestAccessMenu;
import com.brimetra.senderchest.menu.SenderChestConnectionsMenu;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetworking {
    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // The version string is shared by all four payloads below. Client and server compare it
        // when they negotiate the channel.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(AddAccessPlayerPayload.TYPE, AddAccessPlayerPayload.STREAM_CODEC, ModNetworking::handleAddAccessPlayer);
        registrar.playToServer(RenameSenderChestPayload.TYPE, RenameSenderChestPayload.STREAM_CODEC, ModNetworking::handleRenameSenderChest);
        registrar.playToServer(RemoveConnectionPayload.TYPE, RemoveConnectionPayload.STREAM_CODEC, ModNetworking::handleRemoveConnection);
        registrar.playToClient(SendVisualStatePayload.TYPE, SendVisualStatePayload.STREAM_CODEC, ModNetworking::handleSendVisualState);
    }

    private static void handleSendVisualState(SendVisualStatePayload payload, net.neoforged.neoforge.network.handling.IPayloadContext context) {
        // The network thread calls this handler. enqueueWork defers the body to the main game
        // thread, where reading the level and its block entities is allowed.
        context.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player clientPlayer = context.player();
            // Ignores the packet unless it reached a client-side player, so the body never runs
            // against a server level.
            if (clientPlayer == null || !clientPlayer.level().isClientSide()) {
                return;
            }
            // The dimension check keeps a state sent for another dimension from being applied to
            // whatever sits at the same coordinates here.
            if (!clientPlayer.level().dimension().location().equals(payload.dimension())) {
                return;
            }
            net.minecraft.world.level.block.entity.BlockEntity blockEntity = clientPlayer.level().getBlockEntity(payload.pos());
            // The position may hold no block entity or a different kind, for example if the chunk
            // is not loaded or the block changed; such packets are ignored.
            if (blockEntity instanceof com.brimetra.senderchest.blockentity.SenderChestBlockEntity senderChest) {
                senderChest.applyClientSendVisualState(payload.active(), payload.serverGameTime(), payload.endGameTime());
            }
        });
    }

    private static void handleRenameSenderChest(RenameSenderChestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }
            if (!(serverPlayer.containerMenu instanceof SenderChestConnectionsMenu menu)) {
                return;
            }
            // containerId ties the request to the menu instance it was typed in. If the player has
            // since closed or swapped menus, the ids differ and the rename is dropped.
            if (menu.containerId != payload.containerId()) {
                return;
            }
            menu.requestRename(serverPlayer, payload.name());
        });
    }

    private static void handleRemoveConnection(RemoveConnectionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }
            if (!(serverPlayer.containerMenu instanceof SenderChestConnectionsMenu menu)) {
                return;
            }
            if (menu.containerId != payload.containerId()) {
                return;
            }
            // A destination id that is not a valid UUID string makes fromString throw. The catch
            // drops such a request without touching the menu.
            try {
                java.util.UUID destinationId = java.util.UUID.fromString(payload.destinationId());
                menu.requestRemoveConnection(serverPlayer, destinationId);
            } catch (IllegalArgumentException ignored) {
            }
        });
    }

    private static void handleAddAccessPlayer(AddAccessPlayerPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            net.minecraft.world.entity.player.Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }
            if (!(serverPlayer.containerMenu instanceof SenderChestAccessMenu menu)) {
                return;
            }
            // Same guard as the other server handlers: the name goes only to the access menu whose
            // id matches the packet.
            if (menu.containerId != payload.containerId()) {
                return;
            }
            menu.requestManualAdd(serverPlayer, payload.playerName());
        });
    }

}
