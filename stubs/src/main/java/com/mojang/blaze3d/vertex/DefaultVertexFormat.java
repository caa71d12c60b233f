// Stand-in for Minecraft's DefaultVertexFormat: the vertex layouts this project names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat POSITION = new VertexFormat("position");
}
