// Stand-in for Minecraft's MultiBufferSource: one vertex buffer per render type; drawing does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps an open buffer per type until endBatch ends it. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> open = new HashMap<>();
        /** Stand-in: the texts drawn into these buffers, in order (the host prints a frame's list). */
        public final List<String> texts = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Every type gets a QUADS buffer in POSITION format here, whatever its own format; the
            // game uses the render type's mode and format.
            return open.computeIfAbsent(type, t -> new BufferBuilder(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION));
        }

        /** Stand-in: the vertices the ended batches would have drawn. */
        public int verticesDrawn;

        public void endBatch(RenderType type) {
            BufferBuilder ended = open.remove(type);
            MeshData mesh = ended == null ? null : ended.build();
            if (mesh != null) verticesDrawn += mesh.drawState().vertexCount();
        }
    }
}
