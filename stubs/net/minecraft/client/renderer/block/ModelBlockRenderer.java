// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
            float red, float green, float blue, int packedLight, int packedOverlay) {
        RandomSource random = RandomSource.create(42L);
        for (Direction direction : Direction.values()) {
            this.renderQuads(pose, consumer, model.getQuads(state, direction, random), red, green, blue, packedLight, packedOverlay);
        }
        this.renderQuads(pose, consumer, model.getQuads(state, null, random), red, green, blue, packedLight, packedOverlay);
    }

    private void renderQuads(PoseStack.Pose pose, VertexConsumer consumer, Iterable<BakedQuad> quads,
            float red, float green, float blue, int packedLight, int packedOverlay) {
        int r = (int) (red * 255.0F);
        int g = (int) (green * 255.0F);
        int b = (int) (blue * 255.0F);
        for (BakedQuad quad : quads) {
            float[] v = quad.getVertices();
            Direction face = quad.getDirection();
            for (int i = 0; i < 4; i++) {
                int at = i * 5;
                consumer.addVertex(pose.pose(), v[at], v[at + 1], v[at + 2])
                        .setColor(r, g, b, 255)
                        .setUv(v[at + 3], v[at + 4])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }
}
