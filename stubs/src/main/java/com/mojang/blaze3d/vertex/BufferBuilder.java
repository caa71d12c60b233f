// Stand-in for Minecraft's BufferBuilder: counts the vertices added; stores no geometry.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public BufferBuilder addVertex(float x, float y, float z) {
        // Only counts; unlike the game, nothing checks that a vertex got every element of its
        // format.
        vertices++;
        return this;
    }

    @Override
    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        return addVertex(x, y, z);
    }

    /** The mesh, or null when no vertex was added. */
    public MeshData build() {
        return vertices == 0 ? null : buildOrThrow();
    }

    /** The mesh, or an error when no vertex was added (as the game does). */
    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(new MeshData.DrawState(format, vertices, mode));
    }
}
