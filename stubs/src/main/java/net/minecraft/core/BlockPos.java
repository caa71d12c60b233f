// Stand-in for Minecraft's BlockPos: only the members this project calls, computed as in the game.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeLong(p.asLong()), buf -> of(buf.readLong()));
    // Packing as the game does: 26 bits x, 26 bits z, 12 bits y.
    private static final int XZ_BITS = 26, Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1, Y_MASK = (1L << Y_BITS) - 1;
    private static final int Z_SHIFT = Y_BITS, X_SHIFT = Y_BITS + XZ_BITS;

    public BlockPos(int x, int y, int z) { super(x, y, z); }

    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }

    public static long asLong(int x, int y, int z) {
        return ((x & XZ_MASK) << X_SHIFT) | ((z & XZ_MASK) << Z_SHIFT) | (y & Y_MASK);
    }

    public static int getX(long p) { return (int) (p << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS)); }
    public static int getY(long p) { return (int) (p << (64 - Y_BITS) >> (64 - Y_BITS)); }
    public static int getZ(long p) { return (int) (p << (64 - Z_SHIFT - XZ_BITS) >> (64 - XZ_BITS)); }

    /** The block holding the point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }

    public static BlockPos of(long p) { return new BlockPos(getX(p), getY(p), getZ(p)); }

    public long asLong() { return asLong(x, y, z); }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }

    public BlockPos subtract(Vec3i v) { return offset(-v.getX(), -v.getY(), -v.getZ()); }

    public BlockPos above() { return relative(Direction.UP, 1); }
    public BlockPos above(int n) { return relative(Direction.UP, n); }
    public BlockPos below() { return relative(Direction.DOWN, 1); }
    public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    public BlockPos south() { return relative(Direction.SOUTH, 1); }
    public BlockPos east() { return relative(Direction.EAST, 1); }

    public BlockPos relative(Direction d) { return relative(d, 1); }

    public BlockPos relative(Direction d, int n) {
        return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n);
    }

    public BlockPos immutable() { return this; }

    /** Every position in the box between the two corners, x fastest, then y, then z. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        // This builds the whole list up front, with a new BlockPos for each cell, so every yielded
        // position can be kept as is. The game walks the box lazily with one reused
        // MutableBlockPos, which callers must copy with immutable() to keep. A large box here
        // costs memory for every cell.
        int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
        int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        for (int z = z0; z <= z1; z++)
            for (int y = y0; y <= y1; y++)
                for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
        return out;
    }

    /** A position that can be moved in place; immutable() gives a fixed copy. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }

        public MutableBlockPos move(Direction d) { return move(d, 1); }

        public MutableBlockPos move(Direction d, int n) {
            return set(x + d.getStepX() * n, y + d.getStepY() * n, z + d.getStepZ() * n);
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }

        @Override
        public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
