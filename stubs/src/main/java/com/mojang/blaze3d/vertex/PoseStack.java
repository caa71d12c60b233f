// Stand-in for Minecraft's PoseStack: a stack of pose matrices, computed with JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose)));
    }

    public void popPose() {
        stack.pop();
    }

    public Pose last() {
        return stack.peek();
    }

    public void translate(float x, float y, float z) {
        stack.peek().pose.translate(x, y, z);
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        stack.peek().pose.scale(x, y, z);
    }

    public void mulPose(Quaternionf q) {
        stack.peek().pose.rotate(q);
    }

    /**
     * Only the position matrix: the game's Pose also keeps a normal matrix that scale and mulPose
     * update.
     */
    public record Pose(Matrix4f pose) {}
}
