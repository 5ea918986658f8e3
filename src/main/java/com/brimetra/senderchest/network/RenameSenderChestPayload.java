/*
 * Carries a new name typed on the client to the server, along with the id of the connections menu
 * it came from. The codec writes the id as a variable-length int and then the name as UTF-8, and
 * reads them back in that order.
 */
package com.brimetra.senderchest.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RenameSenderChestPayload(int containerId, String name) implements CustomPacketPayload {
    public static final Type<RenameSenderChestPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("senderchest", "rename_senderchest"));

    public static final StreamCodec<FriendlyByteBuf, RenameSenderChestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RenameSenderChestPayload::containerId,
            ByteBufCodecs.STRING_UTF8, RenameSenderChestPayload::name,
            RenameSenderChestPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
