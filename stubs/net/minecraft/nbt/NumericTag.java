// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A byte, int or long value (the game's ByteTag, IntTag and LongTag); the id says which. */
public final class NumericTag implements Tag {
    private final byte id;
    final long data;

    NumericTag(byte id, long data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        switch (id) {
            case TAG_BYTE -> output.writeByte((int) data);
            case TAG_INT -> output.writeInt((int) data);
            default -> output.writeLong(data);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.id == id && tag.data == data;
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(data) + id;
    }
}
