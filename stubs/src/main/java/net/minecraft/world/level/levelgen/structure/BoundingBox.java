// Stand-in for Minecraft's BoundingBox: an inclusive block box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    public boolean isInside(Vec3i p) {
        return p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY
                && p.getZ() >= minZ && p.getZ() <= maxZ;
    }
}
