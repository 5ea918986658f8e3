/*
 * Tells a client the send visual state of the block at a given dimension and position: an active
 * flag plus a server game time and an end game time. The client handler passes all three to the
 * Senderchest block entity there.
 */
package com.brimetra.senderchest.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SendVisualStatePayload(
        ResourceLocation dimension,
        net.minecraft.core.BlockPos pos,
        boolean active,
        long serverGameTime,
        long endGameTime
) implements CustomPacketPayload {
    public static final Type<SendVisualStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("senderchest", "send_visual_state")
    );

    /**
     * Fields are encoded in declaration order. The two game times use variable-length longs, which
     * take fewer bytes for smaller values.
     */
    public static final StreamCodec<FriendlyByteBuf, SendVisualStatePayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, SendVisualStatePayload::dimension,
            net.minecraft.core.BlockPos.STREAM_CODEC, SendVisualStatePayload::pos,
            ByteBufCodecs.BOOL, SendVisualStatePayload::active,
            ByteBufCodecs.VAR_LONG, SendVisualStatePayload::serverGameTime,
            ByteBufCodecs.VAR_LONG, SendVisualStatePayload::endGameTime,
            SendVisualStatePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
