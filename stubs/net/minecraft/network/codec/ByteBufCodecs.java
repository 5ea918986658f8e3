// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buffer) {
            return buffer.readBoolean();
        }

        @Override
        public void encode(ByteBuf buffer, Boolean value) {
            buffer.writeBoolean(value);
        }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buffer) {
            return (int) readVar(buffer, 5);
        }

        @Override
        public void encode(ByteBuf buffer, Integer value) {
            writeVar(buffer, value & 0xFFFFFFFFL);
        }
    };

    public static final StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buffer) {
            return readVar(buffer, 10);
        }

        @Override
        public void encode(ByteBuf buffer, Long value) {
            writeVar(buffer, value);
        }
    };

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buffer) {
            int length = (int) readVar(buffer, 5);
            if (length < 0 || length > MAX_STRING_LENGTH * 3) {
                throw new IllegalStateException("The received encoded string buffer length is out of range: " + length);
            }
            if (length > buffer.readableBytes()) {
                throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + buffer.readableBytes());
            }
            String text = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
            buffer.skipBytes(length);
            if (text.length() > MAX_STRING_LENGTH) {
                throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + MAX_STRING_LENGTH + ")");
            }
            return text;
        }

        @Override
        public void encode(ByteBuf buffer, String value) {
            if (value.length() > MAX_STRING_LENGTH) {
                throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            writeVar(buffer, bytes.length);
            buffer.writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {
    }

    // Seven bits per byte, high bit set while more bytes follow (the game's VarInt/VarLong layout).
    private static void writeVar(ByteBuf buffer, long value) {
        while ((value & ~0x7FL) != 0L) {
            buffer.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    private static long readVar(ByteBuf buffer, int maxBytes) {
        long value = 0L;
        int count = 0;
        byte current;
        do {
            current = buffer.readByte();
            value |= (long) (current & 0x7F) << count++ * 7;
            if (count > maxBytes) {
                throw new IllegalStateException("VarInt/VarLong too big");
            }
        } while ((current & 0x80) != 0);
        return value;
    }
}
