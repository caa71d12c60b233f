package net.miterix.conflux.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.VarInt;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/**
 * Small shared stream codecs for types vanilla's {@code ByteBufCodecs} doesn't
 * cover.
 */
public final class PacketCodecs {

    /**
     * Holds only static codecs and is never instantiated.
     */
    private PacketCodecs() {}

    /** A 16-bit char. */
    public static final StreamCodec<ByteBuf, Character> CHAR = StreamCodec.of((b, c) -> b.writeChar(c), b -> b.readChar());

    /** A single byte as an int — small indices. */
    public static final StreamCodec<ByteBuf, Integer> BYTE_INT = StreamCodec.of((b, i) -> b.writeByte(i), b -> (int) b.readByte());

    /** Three doubles, exact (no float quantisation). */
    public static final StreamCodec<ByteBuf, Vec3> VEC3 = StreamCodec.of((b, v) -> {
        // Fields are written x, y, z, and the reader below takes them in that same order.
        b.writeDouble(v.x);
        b.writeDouble(v.y);
        b.writeDouble(v.z);
    }, b -> new Vec3(b.readDouble(), b.readDouble(), b.readDouble()));

    /**
     * Encode an enum by {@code ordinal()} (a single VarInt). Note: enum
     * ordinals are position-sensitive — keep new members appended at the end.
     */
    public static <E extends Enum<E>> StreamCodec<ByteBuf, E> enumOrdinal(Class<E> type) {
        // Read and write share this array, so decoding depends on the sender having the same
        // member order.
        E[] all = type.getEnumConstants();
        // Only the ordinal is sent. An index beyond the array on read throws instead of mapping to
        // some other member.
        return StreamCodec.of((b, e) -> VarInt.write(b, e.ordinal()), b -> all[VarInt.read(b)]);
    }
}
