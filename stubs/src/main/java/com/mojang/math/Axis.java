// Stand-in for Minecraft's Axis: rotations about a fixed axis, computed with JOML.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /**
     * Only YP; Minecraft's Axis also has XN, XP, YN, ZN and ZP.
     */
    Axis YP = rad -> new Quaternionf().rotationY(rad);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
