// Stand-in for Minecraft's BufferUploader: drawing does nothing here.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void draw(MeshData mesh) {
        mesh.close();
    }

    public static void drawWithShader(MeshData mesh) {
        mesh.close();
    }
}
