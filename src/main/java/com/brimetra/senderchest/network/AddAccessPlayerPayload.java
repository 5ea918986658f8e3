/*
 * Carries a player name typed on the client to the server, tagged with the id of the menu it was
 * entered in. The server applies it only to that menu, and only while it is still open.
 */
package com.brimetra.senderchest.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AddAccessPlayerPayload(int containerId, String playerName) implements CustomPacketPayload {
    public static final Type<AddAccessPlayerPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("senderchest", "add_access_player"));

    /**
     * Writes the container id as a variable-length int and then the name as UTF-8. Decoding reads
     * them back in the same order into the constructor.
     */
    public static final StreamCodec<FriendlyByteBuf, AddAccessPlayerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AddAccessPlayerPayload::containerId,
            ByteBufCodecs.STRING_UTF8, AddAccessPlayerPayload::playerName,
            AddAccessPlayerPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
