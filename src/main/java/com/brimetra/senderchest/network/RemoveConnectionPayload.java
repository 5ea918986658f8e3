/*
 * Asks the server to remove one connection from the Senderchest connections menu the client has
 * open. The menu is named by its container id and the destination by a UUID in text form. The
 * server handler parses that text and drops the request if it is malformed.
 */
package com.brimetra.senderchest.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RemoveConnectionPayload(int containerId, String destinationId) implements CustomPacketPayload {
    public static final Type<RemoveConnectionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("senderchest", "remove_connection"));

    public static final StreamCodec<FriendlyByteBuf, RemoveConnectionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RemoveConnectionPayload::containerId,
            ByteBufCodecs.STRING_UTF8, RemoveConnectionPayload::destinationId,
            RemoveConnectionPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
