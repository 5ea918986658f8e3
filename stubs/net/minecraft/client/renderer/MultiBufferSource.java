// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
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
            return Collections.unmodifiableMap(this.vertices);
        }
    }

    final class Vertex {
        public float x;
        public float y;
        public float z;
        public int red;
        public int green;
        public int blue;
        public int alpha;
        public float u;
        public float v;
        public int overlay;
        public int light;
        public float normalX;
        public float normalY;
        public float normalZ;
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
            this.current.red = red;
            this.current.green = green;
            this.current.blue = blue;
            this.current.alpha = alpha;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.current.u = u;
            this.current.v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            this.current.overlay = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            this.current.light = u | v << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            this.current.normalX = x;
            this.current.normalY = y;
            this.current.normalZ = z;
            return this;
        }
    }
}
