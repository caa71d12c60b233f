// Stand-in for Minecraft's BoundingBox: an inclusive block box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;

/**
 * Inverted bounds stay as given, enclosing nothing; Minecraft's constructor swaps them.
 */
public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public boolean isInside(Vec3i p) { return isInside(p.getX(), p.getY(), p.getZ()); }

    public boolean isInside(int x, int y, int z) {
        return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
    }

    public boolean intersects(BoundingBox b) {
        return maxX >= b.minX && minX <= b.maxX && maxZ >= b.minZ && minZ <= b.maxZ && maxY >= b.minY && minY <= b.maxY;
    }

    public BlockPos getCenter() {
        return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }
}
