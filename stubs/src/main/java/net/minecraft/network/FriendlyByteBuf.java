// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf view with the game's VarInt and string helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * Reads and writes move this view's own indices, not the source's; the game's buffer delegates
     * to the source, so the source's indices move too.
     */
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public int readVarInt() { return VarInt.read(this); }

    /** A position packed into one long. */
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeVarIntArray(int[] a) {
        writeVarInt(a.length);
        for (int v : a) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray(int maxLength) {
        int n = readVarInt();
        if (n > maxLength) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + maxLength);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = readVarInt();
        return a;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, MAX_STRING_LENGTH); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        ByteBufCodecs.stringUtf8(maxLength).encode(this, s);
        return this;
    }

    public String readUtf() { return readUtf(MAX_STRING_LENGTH); }

    public String readUtf(int maxLength) { return ByteBufCodecs.stringUtf8(maxLength).decode(this); }
}
