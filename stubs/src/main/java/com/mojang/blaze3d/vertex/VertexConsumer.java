// Stand-in for Minecraft's VertexConsumer: takes vertex attributes in a chain; nothing is stored.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        return addVertex(x, y, z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    /**
     * These setters drop their values and return this; in the game each implementation stores
     * them.
     */
    default VertexConsumer setColor(int argb) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    default VertexConsumer setLight(int packedLight) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }
}
