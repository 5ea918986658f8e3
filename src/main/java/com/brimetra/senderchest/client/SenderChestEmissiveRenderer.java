/*
 * Renders a chest block entity's animated client visuals each frame: render draws the body through
 * renderVisualOnly, then any lightning strikes registered at this block's position.
 * renderVisualOnly reads block-state flags and the block entity's client visual flags to choose
 * one body path: the split base-and-lid standalone models when the lid is open, a plain
 * single-block render during charging or handoffs, or no body draw at all. It then layers
 * full-bright glow quads on the four pillars and the front swirl. Every part shares one PoseStack,
 * so facing rotation, charge jitter and lid lift/spin are pushed and popped around each part, and
 * the lid's glow follows the same transform as the lid model.
 */
package com.brimetra.senderchest.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.blockentity.UpgradeLightningStrikeTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Draws the animated parts of the Sender Chest: the lifting and spinning lid
 * while the chest is open, the body jitter while charging, and the full-bright
 * beacon-style glow on the four corner pillars and the front swirl.
 */
public final class SenderChestEmissiveRenderer implements BlockEntityRenderer<SenderChestBlockEntity> {

    /** Base of the open chest, rendered as a standalone model. */
    public static final ModelResourceLocation OPEN_BASE_MODEL =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    "senderchest", "block/senderchest_open_base"));

    /** Lid-only part of the open model, rendered separately so it can lift/spin live. */
    public static final ModelResourceLocation OPEN_LID_MODEL =
            ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath(
                    "senderchest", "block/senderchest_open_lid"));

    /** Half a block when fully open. */
    private static final double LID_LIFT_BLOCKS = 0.5D;
    /**
     * Total yaw the lid reaches at openness 1, applied through the eased openness; openness 0.5
     * eases to 0.5, so the lid is then turned 135 degrees.
     */
    private static final float LID_OPEN_ROTATION_DEGREES = 270.0F;

    /** Amplitude of the idle hover once the lid is fully open. */
    private static final double LID_HOVER_AMPLITUDE_BLOCKS = 0.025D;
    /** Full hover cycle over two seconds, converted to radians per game tick. */
    private static final double LID_HOVER_RADIANS_PER_TICK = Math.PI * 2.0D / 40.0D;

    /** Beam textures for the pillar sides and caps. */
    private static final ResourceLocation PILLARS_1 = ResourceLocation.fromNamespaceAndPath(
            "senderchest", "textures/block/senderchest1_emissive_pillars.png");
    /**
     * Separate texture for the upward-facing 1x1 caps, so caps need their own buffer apart from
     * the bars.
     */
    private static final ResourceLocation PILLAR_CAPS_1 = ResourceLocation.fromNamespaceAndPath(
            "senderchest", "textures/block/senderchest1_emissive_pillar_caps.png");
    /** Block atlas sprite supplying the bright front swirl. */
    private static final ResourceLocation SENDERCHEST1_SPRITE = ResourceLocation.fromNamespaceAndPath(
            "senderchest", "block/senderchest1");

    /** One block model pixel, in world units. */
    private static final float SC1_PIXEL = 0.0625F;

    /** Small outward offset that keeps the glow quads off the model surface. */
    private static final float SC1_EMISSIVE_NUDGE = 0.001F;
    /** Slightly larger outward offset for the glow quads on the moving lid. */
    private static final float SC1_MOVING_EMISSIVE_NUDGE = 0.003125F;

    /**
     * Beam UVs are inset by one pixel on every side instead of stretching to
     * the full 16px texture.
     * Lower body: model y 0.9 -> 9.9; v 0.03125 -> 0.53125.
     * Upper body: model y 12 -> 16; v 0.59375 -> 0.78125.
     */
    private static final float SC1_U0 = 0.03125F;
    /**
     * U range shared by every glow quad, bolt ribbons included; the caps also reuse these two
     * values as their V range.
     */
    private static final float SC1_U1 = 0.96875F;
    private static final float SC1_LOWER_V_TOP = 0.03125F;
    private static final float SC1_LOWER_V_BOTTOM = 0.53125F;
    private static final float SC1_UPPER_V_TOP = 0.59375F;
    private static final float SC1_UPPER_V_BOTTOM = 0.78125F;

    /** Upgrade lightning: the bolt falls this far onto the lid top, in kinks that narrow to its centre. */
    private static final float SC1_BOLT_HEIGHT = 2.0F;
    /**
     * Straight pieces per bolt; each piece emits two ribbons of eight vertices, so a full bolt is
     * 8 * 2 * 8 = 128 vertices.
     */
    private static final int SC1_BOLT_SEGMENTS = 8;
    /**
     * Largest horizontal offset from the block centre, used at the bolt's top point; it shrinks
     * linearly per kink to zero at the last one, so the bolt always ends at (0.5, 0.5).
     */
    private static final float SC1_BOLT_SPREAD = 0.35F;
    /**
     * Each ribbon extends this far either side of the bolt line, so a segment is 0.08 blocks
     * across.
     */
    private static final float SC1_BOLT_HALF_WIDTH = 0.04F;

    /**
     * The context is not kept; everything the renderer needs is read from the block entity and the
     * client instance on each call.
     */
    public SenderChestEmissiveRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(SenderChestBlockEntity be) {
        // The lid/hover can extend up to ~0.5 block above the block. Give the
        // vanilla culler a modest box so the spinning lid does not disappear when
        // the block origin is off-screen; upgrade lightning reaches two blocks above the lifted lid.
        BlockPos pos = be.getBlockPos();
        // Horizontally the box reaches 0.25 beyond each side for jitter and the spinning lid; the
        // top at y + 3.75 covers the block (1), full lift (0.5) and bolt height (2) with 0.25 to
        // spare.
        return new AABB(pos.getX() - 0.25D, pos.getY() - 0.125D, pos.getZ() - 0.25D,
                pos.getX() + 1.25D, pos.getY() + 3.75D, pos.getZ() + 1.25D);
    }

    @Override
    public void render(SenderChestBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Body first, then lightning; renderVisualOnly pops everything it pushes, so the bolt is
        // drawn in the untransformed block frame and is never jittered or rotated by facing.
        renderVisualOnly(be, partialTick, poseStack, buffers, packedLight, packedOverlay);
        renderUpgradeLightning(be, partialTick, poseStack, buffers);
    }

    /**
     * Draws this chest's live upgrade lightning strikes as a full-bright jagged
     * bolt onto the lid top, kinked by the strike's seed and faded by its alpha.
     */
    private static void renderUpgradeLightning(SenderChestBlockEntity be, float partialTick,
                                               PoseStack poseStack, MultiBufferSource buffers) {
        // Without a level there is no strike list to query, so nothing is drawn.
        Level level = be.getLevel();
        if (level == null) {
            return;
        }
        // The bolt ends at the lid's current top: the same eased lift the lid uses, without the
        // hover term; openness 0 gives 1.0 and openness 1 gives 1.5.
        float lidTop = 1.0F + (float) (LID_LIFT_BLOCKS * smoothStep(0.0D, 1.0D, be.getOpenNess(partialTick)));
        // Every live strike in the level is scanned; only those at this block with alpha still
        // above zero are drawn.
        for (UpgradeLightningStrikeTracker.Strike strike : UpgradeLightningStrikeTracker.live(level)) {
            float alpha = strike.alpha(level, partialTick);
            if (!strike.pos().equals(be.getBlockPos()) || alpha <= 0.0F) {
                continue;
            }
            // The buffer is fetched once per drawn strike; the translucent beacon-beam variant
            // lets the alpha fade show.
            VertexConsumer vc = buffers.getBuffer(RenderType.beaconBeam(PILLARS_1, true));
            PoseStack.Pose pose = poseStack.last();
            // Fade in 0..1 becomes a byte for the vertex colour; 0.5 gives 127.5, which rounds to
            // 128.
            int a = Math.round(alpha * 255.0F);
            // Seeding from the strike gives the same kinks on every frame for that strike, so the
            // bolt keeps its shape while fading; the order of nextFloat calls below must stay
            // fixed for this to hold.
            RandomSource random = RandomSource.create(strike.seed());
            // The start point lies up to 0.35 either side of centre, so x0 and z0 fall in
            // 0.15..0.85.
            float x0 = 0.5F + (random.nextFloat() - 0.5F) * 2.0F * SC1_BOLT_SPREAD;
            float z0 = 0.5F + (random.nextFloat() - 0.5F) * 2.0F * SC1_BOLT_SPREAD;
            float y0 = lidTop + SC1_BOLT_HEIGHT;
            for (int i = 1; i <= SC1_BOLT_SEGMENTS; i++) {
                // Fraction of the way down the bolt: 1/8 for the first kink, exactly 1 for the
                // last.
                float t = (float) i / SC1_BOLT_SEGMENTS;
                // Spread narrows linearly, e.g. 0.35 * 7/8 = 0.30625 at the first kink and 0 at
                // the last.
                float spread = SC1_BOLT_SPREAD * (1.0F - t);
                float x1 = 0.5F + (random.nextFloat() - 0.5F) * 2.0F * spread;
                float z1 = 0.5F + (random.nextFloat() - 0.5F) * 2.0F * spread;
                // Height drops 0.25 blocks per segment, from lidTop + 2 down to lidTop.
                float y1 = lidTop + SC1_BOLT_HEIGHT * (1.0F - t);
                // Two crossed ribbons, each wound both ways, so the segment shows from every side.
                for (int side = 0; side < 2; side++) {
                    // Ribbon 0 is widened along x and ribbon 1 along z, so the two form a cross
                    // when seen from above.
                    float dx = side == 0 ? SC1_BOLT_HALF_WIDTH : 0.0F;
                    float dz = side == 0 ? 0.0F : SC1_BOLT_HALF_WIDTH;
                    // Corners run top-minus, bottom-minus, bottom-plus, top-plus around the
                    // segment from (x0, y0, z0) to (x1, y1, z1).
                    float[][] quad = {{x0 - dx, y0, z0 - dz}, {x1 - dx, y1, z1 - dz}, {x1 + dx, y1, z1 + dz}, {x0 + dx, y0, z0 + dz}};
                    for (int k = 0; k < 8; k++) {
                        // k 0..3 walks the corners forward and k 4..7 walks them back (7 - k gives
                        // 3, 2, 1, 0), emitting each ribbon with both windings.
                        float[] c = quad[k < 4 ? k : 7 - k];
                        // UV follows the slot k % 4, not the corner: slots 0 and 1 take U0, slots
                        // 2 and 3 take U1, and slots 0 and 3 take the top V, so the reversed pass
                        // shows the texture mirrored in U. The normal is always straight up.
                        sc1Vertex(vc, pose, c[0], c[1], c[2], (k % 4) < 2 ? SC1_U0 : SC1_U1,
                                (k % 4 == 0 || k % 4 == 3) ? SC1_LOWER_V_TOP : SC1_LOWER_V_BOTTOM, 0.0F, 1.0F, 0.0F, a);
                    }
                }
                // The segment's end becomes the next segment's start, so the pieces join into one
                // unbroken line.
                x0 = x1;
                y0 = y1;
                z0 = z1;
            }
        }
    }

    /**
     * Accepts any BlockEntity; if it is not a SenderChestBlockEntity, only the state's CHARGING
     * flag drives jitter, openness reads as 0, and the lid path is never taken.
     */
    void renderVisualOnly(BlockEntity be, float partialTick, PoseStack poseStack,
                          MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = be.getBlockState();

        // A state lacking CHARGING or UPGRADING reads that flag as false rather than failing.
        boolean rawCharging = state.hasProperty(SenderChestBlock.CHARGING)
                && state.getValue(SenderChestBlock.CHARGING);
        boolean upgrading = state.hasProperty(SenderChestBlock.UPGRADING)
                && state.getValue(SenderChestBlock.UPGRADING);
        SenderChestBlockEntity senderChest = be instanceof SenderChestBlockEntity machine ? machine : null;
        boolean sendCharging = senderChest != null && senderChest.isClientSendVisualActive();
        // For a chest block entity the state's CHARGING flag is ignored; only the client send
        // visual or UPGRADING count as charging.
        boolean charging = senderChest != null ? sendCharging || upgrading : rawCharging;
        // Handoffs count only when not charging; they select the plain block draw with no jitter.
        boolean sendHandoff = senderChest != null
                && !charging
                && senderChest.isClientSendVisualHandoffActive();
        boolean lidHandoff = senderChest != null
                && !charging
                && senderChest.isClientLidRenderHandoffActive();
        float lidOpen = senderChest == null ? 0.0F : senderChest.getOpenNess(partialTick);
        // The split render needs this exact block and openness above 0.0001, so tiny leftover
        // openness after closing falls back to the other paths.
        boolean lidCustomRender = senderChest != null
                && state.is(ModBlocks.SENDER_CHEST.get())
                && lidOpen > 0.0001F;

        // The NORTH default maps to a rotation of 0 in modelRotation.
        Direction facing = state.hasProperty(SenderChestBlock.FACING)
                ? state.getValue(SenderChestBlock.FACING)
                : Direction.NORTH;

        // This outer push bounds the jitter and the facing transform; the single pop at the end
        // restores the stack before render draws lightning.
        poseStack.pushPose();

        // The whole body jitters only while charging or upgrading; the send and
        // lid handoffs render the block without jitter.
        if (charging && be.getLevel() != null) {
            // Interpolated time in ticks; two unrelated frequencies per axis give an irregular
            // shake of at most 0.0175 + 0.006 = 0.0235 blocks on x and on z.
            double t = be.getLevel().getGameTime() + partialTick;
            double sx = Math.sin(t * 2.73D) * 0.0175D + Math.sin(t * 5.11D) * 0.0060D;
            double sz = Math.cos(t * 3.07D) * 0.0175D + Math.sin(t * 4.47D) * 0.0060D;
            poseStack.translate(sx, 0.0D, sz);
        }

        if (lidCustomRender) {
            // Base and lid get their own pushes, so the facing and lid transforms are undone
            // before the glow pass, which applies them again itself.
            poseStack.pushPose();
            applyFacingTransform(poseStack, facing);
            renderStandaloneBlockPart(OPEN_BASE_MODEL, state, poseStack, buffers, packedLight, packedOverlay);

            poseStack.pushPose();
            // The lid transform stacks on the facing rotation, so the lift and spin run in the
            // rotated frame.
            applyLidLiftSpinTransform(poseStack, be, partialTick, lidOpen);
            renderStandaloneBlockPart(OPEN_LID_MODEL, state, poseStack, buffers, packedLight, packedOverlay);
            poseStack.popPose();
            poseStack.popPose();
        } else if ((charging || sendHandoff || lidHandoff) && be.getLevel() != null) {
            // Draws the whole block as if CHARGING were false; the jitter translation is already
            // on the stack, so the block shakes when charging.
            BlockState visualState = state.setValue(SenderChestBlock.CHARGING, Boolean.FALSE);
            Minecraft.getInstance().getBlockRenderer()
                    .renderSingleBlock(visualState, poseStack, buffers, packedLight, packedOverlay);
        }

        // Facing is now applied straight to the outer pose and stays in effect for every glow quad
        // until the final pop.
        applyFacingTransform(poseStack, facing);

        if (lidCustomRender) {
            // The lower bars and swirl stay with the base; only the upper bars and caps ride the
            // lid transform, with the larger nudge.
            renderSenderchest1LowerPillarEmissives(poseStack, buffers);
            renderSenderchest1FrontSwirlEmissive(poseStack, buffers);

            poseStack.pushPose();
            applyLidLiftSpinTransform(poseStack, be, partialTick, lidOpen);
            renderSenderchest1UpperPillarEmissives(poseStack, buffers, SC1_MOVING_EMISSIVE_NUDGE);
            poseStack.popPose();
        } else {
            // Lid closed: all glow stays fixed in the facing frame with the small nudge, whether
            // or not a body was drawn above.
            renderSenderchest1PillarEmissives(poseStack, buffers);
            renderSenderchest1FrontSwirlEmissive(poseStack, buffers);
        }

        poseStack.popPose();
    }

    private static void applyFacingTransform(PoseStack poseStack, Direction facing) {
        // Vertical pillars and the front swirl stay upright; only horizontal block facing is applied.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        // Rotation uses the negated model angle about the block centre (0.5, 0.5), so EAST turns
        // -90 degrees about Y and the model stays inside its cell.
        poseStack.mulPose(Axis.YP.rotationDegrees(-modelRotation(facing)));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    private static void applyLidLiftSpinTransform(
            PoseStack poseStack, BlockEntity be, float partialTick, float openness) {
        // Openness is clamped to 0..1 and then smoothstepped, so lift and spin start and stop
        // gently; 0.25 eases to 0.15625.
        float clamped = Math.max(0.0F, Math.min(1.0F, openness));
        float eased = clamped * clamped * (3.0F - 2.0F * clamped);

        // Hover fades in only once the lid is nearly fully open.
        double hoverWeight = smoothStep(0.75D, 1.0D, clamped);
        // The hover weight is 0 below openness 0.75 and 1 at full openness; 0.875 gives 0.5.
        double hover = 0.0D;
        if (be.getLevel() != null && hoverWeight > 0.0D) {
            double t = be.getLevel().getGameTime() + partialTick;
            // One sine cycle every 40 ticks, peaking at plus or minus 0.025 blocks times the
            // weight.
            hover = Math.sin(t * LID_HOVER_RADIANS_PER_TICK) * LID_HOVER_AMPLITUDE_BLOCKS * hoverWeight;
        }

        // Order matters: lift first, then spin about the lid centre, all within the facing frame
        // already on the stack; fully open, the lid sits 0.5 higher and turned 270 degrees.
        poseStack.translate(0.0D, LID_LIFT_BLOCKS * eased + hover, 0.0D);
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(LID_OPEN_ROTATION_DEGREES * eased));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    /**
     * Clamped Hermite smoothstep from edge0 to edge1; callers pass distinct edges, and the
     * midpoint between them maps to 0.5.
     */
    private static double smoothStep(double edge0, double edge1, double value) {
        double t = Math.max(0.0D, Math.min(1.0D, (value - edge0) / (edge1 - edge0)));
        return t * t * (3.0D - 2.0D * t);
    }

    private static void renderStandaloneBlockPart(
            ModelResourceLocation modelLocation, BlockState state, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        Minecraft minecraft = Minecraft.getInstance();
        // The standalone model is looked up on each call and drawn into the solid buffer with a
        // white tint and the block's own light and overlay, so these parts are opaque and normally
        // lit, unlike the glow quads.
        BakedModel model = minecraft.getModelManager().getModel(modelLocation);
        VertexConsumer consumer = buffers.getBuffer(RenderType.solid());
        minecraft.getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(), consumer, state, model, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
    }

    /*
     * Model-pixel origins (x, z) of the four corner pillars. Each pillar is
     * 3x3 pixels; its glow bars sit one pixel inside the footprint.
     */
    private static final float[][] SC1_PILLARS = {
            {0.0F, 0.0F},
            {13.0F, 0.0F},
            {0.0F, 13.0F},
            {13.0F, 13.0F},
    };

    /**
     * Closed-lid glow: both bar bands and the caps use the small nudge in one fixed frame.
     */
    private static void renderSenderchest1PillarEmissives(PoseStack poseStack,
                                                          MultiBufferSource buffers) {
        renderSenderchest1LowerPillarEmissives(poseStack, buffers);
        renderSenderchest1UpperPillarEmissives(poseStack, buffers, SC1_EMISSIVE_NUDGE);
    }

    private static void renderSenderchest1LowerPillarEmissives(PoseStack poseStack,
                                                               MultiBufferSource buffers) {
        // Opaque beacon-beam bars on all four pillars, spanning model y 0.9 to 9.9 with the lower
        // V band.
        VertexConsumer barVc = buffers.getBuffer(RenderType.beaconBeam(PILLARS_1, false));
        for (float[] pillar : SC1_PILLARS) {
            renderSenderchest1PillarSegment(poseStack, barVc, pillar[0], pillar[1],
                    0.9F, 9.9F, SC1_LOWER_V_TOP, SC1_LOWER_V_BOTTOM, SC1_EMISSIVE_NUDGE);
        }
    }

    private static void renderSenderchest1UpperPillarEmissives(PoseStack poseStack,
                                                               MultiBufferSource buffers,
                                                               float surfaceNudge) {
        // The nudge comes from the caller, so the moving lid can push its bars and caps further
        // off the surface.
        VertexConsumer barVc = buffers.getBuffer(RenderType.beaconBeam(PILLARS_1, false));
        for (float[] pillar : SC1_PILLARS) {
            renderSenderchest1PillarSegment(poseStack, barVc, pillar[0], pillar[1],
                    12.0F, 16.0F, SC1_UPPER_V_TOP, SC1_UPPER_V_BOTTOM, surfaceNudge);
        }

        // The caps use another texture, so they need their own buffer, fetched after every bar is
        // emitted.
        VertexConsumer capVc = buffers.getBuffer(RenderType.beaconBeam(PILLAR_CAPS_1, false));
        for (float[] pillar : SC1_PILLARS) {
            renderSenderchest1PillarCap(poseStack, capVc, pillar[0], pillar[1], surfaceNudge);
        }
    }

    private static void renderSenderchest1FrontSwirlEmissive(PoseStack poseStack,
                                                             MultiBufferSource buffers) {
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(SENDERCHEST1_SPRITE);
        // Draws nothing unless the lookup returned this exact sprite at 64x64, since the pixel
        // coordinates below assume that size.
        if (!SENDERCHEST1_SPRITE.equals(sprite.contents().name())
                || sprite.contents().width() != 64
                || sprite.contents().height() != 64) {
            return;
        }

        /*
         * Draw the swirl region of the block sprite as a translucent,
         * full-bright quad just in front of the chest face.
         */
        VertexConsumer vc = buffers.getBuffer(
                RenderType.beaconBeam(sprite.atlasLocation(), true));
        PoseStack.Pose pose = poseStack.last();
        // The quad spans model pixels 4..12 in x and 1.5..9.5 in y, at z 0.0615, just short of one
        // pixel (0.0625) toward the north.
        float x0 = 0.25F, x1 = 0.75F;
        float y0 = 0.09375F, y1 = 0.59375F;
        float z = 0.0615F;

        // Half-pixel insets keep sampling inside the 16-pixel region: pixel 0.5 maps to 0.0078 and
        // pixel 15.5 to 0.2422 of the sprite width.
        float u0 = sc1SpriteU(sprite, 0.5F);
        float u1 = sc1SpriteU(sprite, 15.5F);
        // Sprite pixels 32..47 in V.
        float v0 = sc1SpriteV(sprite, 32.5F);
        float v1 = sc1SpriteV(sprite, 47.5F);

        // Same corner order as sc1QuadNorth, so this face points along -z before the facing
        // rotation turns it.
        sc1Vertex(vc, pose, x1, y0, z, u1, v1, 0.0F, 0.0F, -1.0F);
        sc1Vertex(vc, pose, x0, y0, z, u0, v1, 0.0F, 0.0F, -1.0F);
        sc1Vertex(vc, pose, x0, y1, z, u0, v0, 0.0F, 0.0F, -1.0F);
        sc1Vertex(vc, pose, x1, y1, z, u1, v0, 0.0F, 0.0F, -1.0F);
    }

    private static float sc1SpriteU(TextureAtlasSprite sprite, float pixelX) {
        // Maps a pixel coordinate to atlas U by linear interpolation across the sprite's U bounds.
        float local = pixelX / sprite.contents().width();
        return sprite.getU0() + (sprite.getU1() - sprite.getU0()) * local;
    }

    private static float sc1SpriteV(TextureAtlasSprite sprite, float pixelY) {
        // The V counterpart; pixel 32.5 of 64 lands 0.5078 of the way from V0 to V1.
        float local = pixelY / sprite.contents().height();
        return sprite.getV0() + (sprite.getV1() - sprite.getV0()) * local;
    }

    /**
     * Draws a one-pixel-wide glow bar on each side of a 3x3 pillar, between
     * the given model heights, pushed outward by the surface nudge.
     */
    private static void renderSenderchest1PillarSegment(PoseStack poseStack, VertexConsumer vc,
                                                        float minXPx, float minZPx,
                                                        float minYPx, float maxYPx,
                                                        float vTop, float vBottom,
                                                        float surfaceNudge) {
        // Footprint is 3 pixels and the bar is its middle pixel; a pillar at 13 spans 0.8125..1.0
        // and its bar 0.875..0.9375.
        float minX = minXPx * SC1_PIXEL;
        float maxX = (minXPx + 3.0F) * SC1_PIXEL;
        float minZ = minZPx * SC1_PIXEL;
        float maxZ = (minZPx + 3.0F) * SC1_PIXEL;
        float barMinX = (minXPx + 1.0F) * SC1_PIXEL;
        float barMaxX = (minXPx + 2.0F) * SC1_PIXEL;
        float barMinZ = (minZPx + 1.0F) * SC1_PIXEL;
        float barMaxZ = (minZPx + 2.0F) * SC1_PIXEL;
        // For the lower band, 0.9..9.9 pixels becomes 0.05625..0.61875 blocks.
        float minY = minYPx * SC1_PIXEL;
        float maxY = maxYPx * SC1_PIXEL;

        // One bar per side of the pillar.
        sc1QuadNorth(poseStack, vc, barMinX, barMaxX, minY, maxY,
                minZ - surfaceNudge, vTop, vBottom);
        sc1QuadSouth(poseStack, vc, barMinX, barMaxX, minY, maxY,
                maxZ + surfaceNudge, vTop, vBottom);
        // West and east bars take the z range and sit on the x faces; each face moves out along
        // its own normal, subtracting the nudge on the min side and adding it on the max side.
        sc1QuadWest(poseStack, vc, barMinZ, barMaxZ, minY, maxY,
                minX - surfaceNudge, vTop, vBottom);
        sc1QuadEast(poseStack, vc, barMinZ, barMaxZ, minY, maxY,
                maxX + surfaceNudge, vTop, vBottom);
    }

    private static void renderSenderchest1PillarCap(PoseStack poseStack, VertexConsumer vc,
                                                    float minXPx, float minZPx, float surfaceNudge) {
        // 1x1 upward-facing cap in the middle of the pillar at model y 17.
        float x0 = (minXPx + 1.0F) * SC1_PIXEL;
        float x1 = (minXPx + 2.0F) * SC1_PIXEL;
        float z0 = (minZPx + 1.0F) * SC1_PIXEL;
        float z1 = (minZPx + 2.0F) * SC1_PIXEL;
        // The cap sits at 1.0625 blocks, one pixel above the 16-pixel top where the upper bars
        // end, plus the nudge.
        float y = 17.0F * SC1_PIXEL + surfaceNudge;
        PoseStack.Pose pose = poseStack.last();

        // U0 and U1 double as V, so the whole inset texture maps onto the 1x1 square.
        sc1Vertex(vc, pose, x0, y, z1, SC1_U0, SC1_U1, 0.0F, 1.0F, 0.0F);
        sc1Vertex(vc, pose, x1, y, z1, SC1_U1, SC1_U1, 0.0F, 1.0F, 0.0F);
        sc1Vertex(vc, pose, x1, y, z0, SC1_U1, SC1_U0, 0.0F, 1.0F, 0.0F);
        sc1Vertex(vc, pose, x0, y, z0, SC1_U0, SC1_U0, 0.0F, 1.0F, 0.0F);
    }

    // North-facing quad at z, normal (0,0,-1).
    private static void sc1QuadNorth(PoseStack poseStack, VertexConsumer vc,
                                     float x0, float x1, float y0, float y1,
                                     float z, float vTop, float vBottom) {
        PoseStack.Pose pose = poseStack.last();
        // The bottom edge takes vBottom and the top edge vTop, so the bar texture stands upright;
        // the other three side quads follow the same rule.
        sc1Vertex(vc, pose, x1, y0, z, SC1_U1, vBottom, 0.0F, 0.0F, -1.0F);
        sc1Vertex(vc, pose, x0, y0, z, SC1_U0, vBottom, 0.0F, 0.0F, -1.0F);
        sc1Vertex(vc, pose, x0, y1, z, SC1_U0, vTop, 0.0F, 0.0F, -1.0F);
        sc1Vertex(vc, pose, x1, y1, z, SC1_U1, vTop, 0.0F, 0.0F, -1.0F);
    }

    // South-facing quad at z, normal (0,0,+1).
    private static void sc1QuadSouth(PoseStack poseStack, VertexConsumer vc,
                                     float x0, float x1, float y0, float y1,
                                     float z, float vTop, float vBottom) {
        PoseStack.Pose pose = poseStack.last();
        sc1Vertex(vc, pose, x0, y0, z, SC1_U0, vBottom, 0.0F, 0.0F, 1.0F);
        sc1Vertex(vc, pose, x1, y0, z, SC1_U1, vBottom, 0.0F, 0.0F, 1.0F);
        sc1Vertex(vc, pose, x1, y1, z, SC1_U1, vTop, 0.0F, 0.0F, 1.0F);
        sc1Vertex(vc, pose, x0, y1, z, SC1_U0, vTop, 0.0F, 0.0F, 1.0F);
    }

    // West-facing quad at x, normal (-1,0,0).
    private static void sc1QuadWest(PoseStack poseStack, VertexConsumer vc,
                                    float z0, float z1, float y0, float y1,
                                    float x, float vTop, float vBottom) {
        PoseStack.Pose pose = poseStack.last();
        sc1Vertex(vc, pose, x, y0, z0, SC1_U0, vBottom, -1.0F, 0.0F, 0.0F);
        sc1Vertex(vc, pose, x, y0, z1, SC1_U1, vBottom, -1.0F, 0.0F, 0.0F);
        sc1Vertex(vc, pose, x, y1, z1, SC1_U1, vTop, -1.0F, 0.0F, 0.0F);
        sc1Vertex(vc, pose, x, y1, z0, SC1_U0, vTop, -1.0F, 0.0F, 0.0F);
    }

    // East-facing quad at x, normal (+1,0,0).
    private static void sc1QuadEast(PoseStack poseStack, VertexConsumer vc,
                                    float z0, float z1, float y0, float y1,
                                    float x, float vTop, float vBottom) {
        PoseStack.Pose pose = poseStack.last();
        sc1Vertex(vc, pose, x, y0, z1, SC1_U1, vBottom, 1.0F, 0.0F, 0.0F);
        sc1Vertex(vc, pose, x, y0, z0, SC1_U0, vBottom, 1.0F, 0.0F, 0.0F);
        sc1Vertex(vc, pose, x, y1, z0, SC1_U0, vTop, 1.0F, 0.0F, 0.0F);
        sc1Vertex(vc, pose, x, y1, z1, SC1_U1, vTop, 1.0F, 0.0F, 0.0F);
    }

    /**
     * Emits one opaque white, full-bright vertex with no overlay: position,
     * color, UV, overlay, lightmap and normal.
     */
    private static void sc1Vertex(VertexConsumer vc, PoseStack.Pose pose,
                                  float x, float y, float z, float u, float v,
                                  float nx, float ny, float nz) {
        // Opaque variant: alpha fixed at 255.
        sc1Vertex(vc, pose, x, y, z, u, v, nx, ny, nz, 255);
    }

    private static void sc1Vertex(VertexConsumer vc, PoseStack.Pose pose,
                                  float x, float y, float z, float u, float v,
                                  float nx, float ny, float nz, int alpha) {
        // The normal is passed with the pose, so it turns with the facing rotation and the lid
        // spin just like the positions.
        vc.addVertex(pose.pose(), x, y, z)
                .setColor(255, 255, 255, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Yaw per facing, negated by applyFacingTransform; NORTH, UP and DOWN give 0, and WEST's 270
     * becomes a -270 degree turn.
     */
    private static float modelRotation(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180.0F;
            case EAST -> 90.0F;
            case WEST -> 270.0F;
            default -> 0.0F;
        };
    }
}
