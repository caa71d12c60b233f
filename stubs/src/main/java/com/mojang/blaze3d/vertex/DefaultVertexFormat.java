// Stand-in for Minecraft's DefaultVertexFormat: the vertex layouts this project names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat POSITION = new VertexFormat("position");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex");
}
