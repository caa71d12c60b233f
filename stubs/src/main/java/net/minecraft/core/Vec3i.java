// Stand-in for Minecraft's Vec3i: an integer 3-vector, only the members this project calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public class Vec3i {
    protected int x, y, z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public double distSqr(Vec3i o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Squared distance from the block's centre to the point. */
    public double distToCenterSqr(Vec3 p) {
        double dx = x + 0.5 - p.x, dy = y + 0.5 - p.y, dz = z + 0.5 - p.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public String toShortString() { return x + ", " + y + ", " + z; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Vec3i v && x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override
    public String toString() { return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}"; }
}
