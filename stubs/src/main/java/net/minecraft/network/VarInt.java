// Stand-in for Minecraft's VarInt: ints in 7-bit groups, low group first, up to five bytes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private VarInt() {}

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; ; i++) {
            if (i == 5) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) return value;
        }
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return buf.writeByte(value);
    }
}
