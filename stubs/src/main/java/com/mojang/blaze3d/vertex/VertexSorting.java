// Stand-in for Minecraft's VertexSorting: how quads are ordered before drawing (names only here).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {};
}
