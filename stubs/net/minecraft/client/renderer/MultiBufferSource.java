// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Host-only: keeps every vertex written, grouped by render type, so a frame can be read back.
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new Collector(this.vertices.computeIfAbsent(renderType, type -> new ArrayList<>()));
        }

        public Map<RenderType, List<Vertex>> getVertices() {
            return this.vertices;
        }
    }

    // What a frame is read back by: position, alpha and light (colour, uv, overlay and normal are not kept).
    final class Vertex {
        public float x;
        public float y;
        public float z;
        public int alpha;
        public int light;
    }

    final class Collector implements VertexConsumer {
        private final List<Vertex> vertices;
        private Vertex current;

        Collector(List<Vertex> vertices) {
            this.vertices = vertices;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            this.current = new Vertex();
            this.current.x = x;
            this.current.y = y;
            this.current.z = z;
            this.vertices.add(this.current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            this.current.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.current.light = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
