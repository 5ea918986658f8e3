// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ModelBlockRenderer {
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model,
            float red, float green, float blue, int packedLight, int packedOverlay) {
        for (BakedQuad quad : model.getQuads()) {
            float[] v = quad.vertices();
            Direction face = quad.direction();
            for (int at = 0; at < 20; at += 5) {
                // Every quad gets the given colour here, while Minecraft colours only tinted quads
                // and draws the others white.
                consumer.addVertex(pose.pose(), v[at], v[at + 1], v[at + 2])
                        .setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), 255)
                        .setUv(v[at + 3], v[at + 4])
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }
}
