// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// A payload goes through its StreamCodec into bytes and back, then to its registered handler on the other side.
public final class PacketDistributor {
    private static MinecraftServer server;

    private PacketDistributor() {
    }

    // Host-only: the server the local client is connected to.
    public static void connect(MinecraftServer connectedServer) {
        server = connectedServer;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        deliver(payload, server.getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID()));
    }

    // The local client is the only one tracking: it gets the payload while its player is in that level.
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload) {
        Player receiver = Minecraft.getInstance().player;
        if (level.players().stream().anyMatch(player -> player.getUUID().equals(receiver.getUUID()))) {
            deliver(payload, receiver);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration<CustomPacketPayload> registration =
                (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.get(payload.type());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        registration.handler().handle(registration.codec().decode(buf), new Context(receiver));
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
