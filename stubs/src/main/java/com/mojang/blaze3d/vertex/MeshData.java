// Stand-in for Minecraft's MeshData: a built mesh's draw state (no vertex bytes kept).
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {
    private final DrawState drawState;

    public MeshData(DrawState drawState) {
        this.drawState = drawState;
    }

    public DrawState drawState() {
        return drawState;
    }

    @Override
    public void close() {
    }

    public record DrawState(VertexFormat format, int vertexCount, VertexFormat.Mode mode) {}
}
