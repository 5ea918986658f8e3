/*
 * Checks the client side of the senderchest in a TestWorld whose client runs with the server
 * ticks. It covers send-visual payloads and the CHARGING state, vapor, mote and debris particles,
 * lid motion, and the vertices the block-entity renderer emits for the body, pillars, swirl and
 * upgrade lightning. Helpers read the client level and the particle engine, or render one frame
 * and group its vertices by render type; beams and bolt select by the render type's string name.
 * Tests that draw strikes use their own positions because the strike tracker lasts past each
 * world.
 */
package com.brimetra.senderchest.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.blockentity.UpgradeLightningStrikeTracker;
import com.brimetra.senderchest.client.particle.AetherDebrisParticle;
import com.brimetra.senderchest.client.particle.AetherMoteParticle;
import com.brimetra.senderchest.client.particle.AetherVaporParticle;
import com.brimetra.senderchest.menu.SenderChestConnectionsMenu;
import com.brimetra.senderchest.menu.SenderChestMenu;
import com.brimetra.senderchest.menu.SenderChestUpgradesMenu;
import com.brimetra.senderchest.network.SendVisualStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class ClientVisualsTest {
    /**
     * Light value that every emissive vertex must carry.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Height above the chest's base at which the local player is set to stand on the closed lid.
     */
    private static final double LID_TOP = 0.953125D;

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static SenderChestBlockEntity clientChest(BlockPos pos) {
        return (SenderChestBlockEntity) mc().level.getBlockEntity(pos);
    }

    private static <T> List<T> particles(Class<T> type) {
        // Returns a snapshot list of live particles of the given class or its subclasses.
        return mc().particleEngine.getParticles().stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    /** Two chests placed by Dev, paired with ender pearls, the first one fuelled. */
    private static SenderChestBlockEntity linkedPair(TestWorld world, BlockPos a, BlockPos b) {
        SenderChestBlockEntity source = world.placeChest(world.dev, a);
        world.placeChest(world.dev, b);
        world.use(world.dev, a, new ItemStack(Items.ENDER_PEARL));
        world.use(world.dev, b, new ItemStack(Items.ENDER_PEARL));
        // The reservoir pearl is set directly on the server block entity rather than through the
        // menu.
        source.setItem(SenderChestBlockEntity.PEARL_START, new ItemStack(Items.ENDER_PEARL));
        return source;
    }

    private static Map<RenderType, List<MultiBufferSource.Vertex>> frame(float partialTick) {
        // Renders the block entities at the given partial tick; a render type that drew nothing
        // has no key in the map.
        return mc().renderBlockEntities(partialTick).getVertices();
    }

    private static List<MultiBufferSource.Vertex> beams(Map<RenderType, List<MultiBufferSource.Vertex>> frame, boolean translucent) {
        // The "[" after beacon_beam excludes the translucent types, whose names begin
        // beacon_beam_translucent; with translucent true the bolt's vertices are included too.
        return frame.entrySet().stream().filter(e -> e.getKey().toString().startsWith(translucent ? "beacon_beam_translucent" : "beacon_beam["))
                .flatMap(e -> e.getValue().stream()).collect(Collectors.toList());
    }

    /** Vertices of the translucent pillar-beam bolt (the front swirl uses the block atlas). */
    private static List<MultiBufferSource.Vertex> bolt(Map<RenderType, List<MultiBufferSource.Vertex>> frame) {
        // Matches the full name, so only the translucent layer of the pillar texture counts.
        return frame.entrySet().stream().filter(e -> e.getKey().toString().equals("beacon_beam_translucent[senderchest:textures/block/senderchest1_emissive_pillars.png]"))
                .flatMap(e -> e.getValue().stream()).collect(Collectors.toList());
    }

    private static void openMenu(TestWorld world, BlockPos pos) {
        world.dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The hand is emptied first so the use opens the menu instead of pairing or placing.
        world.useOn(world.dev, pos, Direction.NORTH);
    }

    private static void click(int button) {
        mc().gameMode.handleInventoryButtonClick(mc().player.containerMenu.containerId, button);
    }

    private static void sendVisual(TestWorld world, BlockPos pos, ResourceKey<Level> dimension,
            boolean active, long stamp, long end) {
        // The payload goes to every player tracking the chunk, so tests can hand-craft a
        // dimension, an active flag, a stamp and an end time.
        PacketDistributor.sendToPlayersTrackingChunk(world.level, new ChunkPos(pos),
                new SendVisualStatePayload(dimension.location(), pos, active, stamp, end));
    }

    // Job 2: the send visual reaches the client chest, vapors and charges it until its end time; block events move the lid.
    @Test
    void sendVisualAndLidRunOnTheClientChest() {
        TestWorld world = TestWorld.start();
        BlockPos a = new BlockPos(0, 64, 0);
        BlockPos b = new BlockPos(3, 64, 0);
        linkedPair(world, a, b);
        // end is taken in the same tick as the redstone edge that starts the send.
        long end = world.level.getGameTime() + SenderChestBlockEntity.SEND_CHARGE_TICKS;
        world.level.setBlock(a.relative(Direction.EAST), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        SenderChestBlockEntity client = clientChest(a);
        // The client reports the visual as active at once, while the server block state does not
        // have CHARGING yet.
        assertTrue(client.isClientSendVisualActive());
        assertFalse(world.level.getBlockState(a).getValue(SenderChestBlock.CHARGING));

        world.tick(1);
        assertTrue(mc().level.getBlockState(a).getValue(SenderChestBlock.CHARGING));
        List<AetherVaporParticle> vapor = particles(AetherVaporParticle.class);
        assertEquals(8, vapor.size()); // four lid corners of each of the two charging chests
        for (AetherVaporParticle puff : vapor) {
            Vec3 at = puff.getPos();
            // The chests stand at x 0 and 3, so x < 2 assigns each puff to its chest.
            BlockPos chest = at.x < 2 ? a : b;
            double cx = at.x - chest.getX();
            double cz = at.z - chest.getZ();
            // On both axes each puff lies within 0.02 of a corner offset 0.105 or 0.895, and above
            // the chest's y + 1.015.
            assertTrue(Math.min(Math.abs(cx - 0.105D), Math.abs(cx - 0.895D)) < 0.02D, "x " + cx);
            assertTrue(Math.min(Math.abs(cz - 0.105D), Math.abs(cz - 0.895D)) < 0.02D, "z " + cz);
            assertTrue(at.y > chest.getY() + 1.015D, "rises");
        }

        // Runs up to end − 1: the visual is still active there and off on the tick that reaches
        // end.
        world.tick((int) (end - 1 - mc().level.getGameTime()));
        assertTrue(client.isClientSendVisualActive());
        world.tick(1);
        assertFalse(client.isClientSendVisualActive());
        assertFalse(mc().level.getBlockState(a).getValue(SenderChestBlock.CHARGING));

        // Lid: Dev opens the chest from the side while the local player stands on it.
        openMenu(world, a);
        assertTrue(mc().player.containerMenu instanceof SenderChestMenu);
        world.tick(1);
        // One tick after the menu opens, the local player is placed on the lid's top.
        mc().player.setPos(a.getX() + 0.5D, a.getY() + LID_TOP, a.getZ() + 0.5D);
        // Nine more ticks, ten after opening, bring the openness to 1 and push the player more
        // than 0.45 above the lid top.
        world.tick(9);
        assertEquals(1.0F, client.getOpenNess(1.0F), 1.0E-4F);
        assertTrue(mc().player.getY() > a.getY() + LID_TOP + 0.45D, "pushed up with the lid: " + mc().player.getY());
        world.dev.closeContainer();
        // Ten ticks after closing, the openness is back at 0.
        world.tick(10);
        assertEquals(0.0F, client.getOpenNess(1.0F), 1.0E-4F);
    }

    // Job 3: the registered renderer draws the full-bright pillars and swirl, the lifted turning lid, and this chest's upgrade lightning.
    @Test
    void rendererDrawsLidEmissivesAndUpgradeLightning() {
        TestWorld world = TestWorld.start();
        BlockPos a = new BlockPos(21, 70, 13); // strikes are kept per position for the whole client session
        SenderChestBlockEntity chest = world.placeChest(world.dev, a);
        openMenu(world, a);
        click(SenderChestMenu.BUTTON_CONNECTIONS);
        click(SenderChestConnectionsMenu.BUTTON_TOGGLE_REMOTE_SWAPS);
        click(SenderChestConnectionsMenu.BUTTON_UPGRADES);
        assertTrue(mc().player.containerMenu instanceof SenderChestUpgradesMenu);
        world.tick(5);

        Map<RenderType, List<MultiBufferSource.Vertex>> half = frame(1.0F);
        // The first 24 vertices are the base box and the next 24 the lid box.
        List<MultiBufferSource.Vertex> solid = half.get(RenderType.solid());
        assertEquals(48, solid.size()); // the standalone open base and lid models, one box each
        List<MultiBufferSource.Vertex> lid = solid.subList(24, 48);
        assertEquals(a.getY() + 1.25D, lid.stream().mapToDouble(v -> v.y).max().orElseThrow(), 1.0E-4D); // lifted by half of 0.5
        assertTrue(lid.stream().anyMatch(v -> v.x < a.getX() - 0.15F), "turned 135 degrees past the footprint");
        List<MultiBufferSource.Vertex> pillars = beams(half, false);
        assertEquals(144, pillars.size()); // 4 pillars x (lower + upper bars) + caps
        assertTrue(pillars.stream().allMatch(v -> v.light == FULL_BRIGHT && v.alpha == 255));
        assertTrue(pillars.stream().anyMatch(v -> v.y > a.getY() + 1.3D), "upper bars and caps ride on the lid");
        List<MultiBufferSource.Vertex> swirl = beams(half, true);
        // The swirl is four vertices, a single quad.
        assertEquals(4, swirl.size());
        assertTrue(swirl.stream().allMatch(v -> v.light == FULL_BRIGHT));
        // No upgrade has been confirmed yet, so no bolt is drawn.
        assertTrue(bolt(half).isEmpty());

        // Ten pearls go straight into the server's upgrade container, and five ticks pass before
        // Confirm is pressed.
        chest.getLinkUpgradeContainer().setItem(0, new ItemStack(Items.ENDER_PEARL, 10));
        world.tick(5);
        click(SenderChestUpgradesMenu.BUTTON_CONFIRM_LINK_UPGRADE);
        world.tick(1); // the block event reaches the client with the server tick
        List<MultiBufferSource.Vertex> strike = bolt(frame(0.0F));
        assertEquals(128, strike.size()); // 8 kinked segments, two crossed two-sided ribbons each
        assertTrue(strike.stream().allMatch(v -> v.light == FULL_BRIGHT && v.alpha == 255));
        // The bolt tops out 2 blocks above y + 1.5, and each of its vertices below y + 1.5001 lies
        // within 0.05 of the block centre on x and z.
        double top = a.getY() + 1.5D + 2.0D;
        assertEquals(top, strike.stream().mapToDouble(v -> v.y).max().orElseThrow(), 1.0E-4D);
        assertTrue(strike.stream().filter(v -> v.y < a.getY() + 1.5001D).allMatch(v -> Math.abs(v.x - a.getX() - 0.5D) < 0.05D && Math.abs(v.z - a.getZ() - 0.5D) < 0.05D),
                "ends on the middle of the lid");
        // Counting the tick after Confirm, the bolt is gone once STRIKE_TICKS ticks have passed,
        // and it draws at half alpha just before that.
        world.tick(UpgradeLightningStrikeTracker.STRIKE_TICKS - 2);
        assertTrue(bolt(frame(0.0F)).stream().allMatch(v -> v.alpha == 128), "fades over its last two ticks");
        world.tick(1);
        assertTrue(bolt(frame(0.0F)).isEmpty());

        // The upgrade's closing strike has its own seed, so its own kinks.
        List<MultiBufferSource.Vertex> closing = List.of();
        // Polls each tick, for at most UPGRADE_ANIMATION_TICKS, until a second strike is drawn.
        for (int i = 0; i < SenderChestBlockEntity.UPGRADE_ANIMATION_TICKS && closing.isEmpty(); i++) {
            world.tick(1);
            closing = bolt(frame(0.0F));
        }
        assertEquals(128, closing.size());
        assertNotEquals(strike.get(0).x, closing.get(0).x);
    }

    // Job 4: motes from animateTick, debris from hits and breaks through the client extension; each moves and ends with its lifetime.
    @Test
    void particlesAreMadeByTheirProvidersMoveAndEnd() {
        TestWorld world = TestWorld.start();
        BlockPos a = new BlockPos(0, 64, 0);
        world.placeChest(world.dev, a);
        List<AetherMoteParticle> motes = List.of();
        // Waits up to 200 ticks for animateTick to make a first mote.
        for (int i = 0; i < 200 && motes.isEmpty(); i++) {
            world.tick(1);
            motes = particles(AetherMoteParticle.class);
        }
        assertFalse(motes.isEmpty(), "animateTick makes motes near the player");
        AetherMoteParticle mote = motes.get(0);
        Vec3 was = mote.getPos();
        // The chest is at the origin, so the larger of the x and z distances from 0.5 measures the
        // square ring; 0.55 to 0.85 lies just outside the 0.5 half-width of the block.
        double ring = Math.max(Math.abs(was.x - 0.5D), Math.abs(was.z - 0.5D));
        assertTrue(ring > 0.55D && ring < 0.85D && was.y > a.getY() + 0.1D && was.y < a.getY() + 1.35D, "around the chest: " + was);
        world.tick(1);
        assertNotEquals(was, mote.getPos());
        // its sprite is the texture that particles/aether_mote.json names, sized from the PNG
        assertEquals("senderchest:particle/aether_mote", mote.getSprite().contents().name().toString());
        assertEquals(8, mote.getSprite().contents().width());

        // Dev looks down at the chest front and holds attack, then breaks it.
        mc().player.setYRot(180.0F);
        mc().player.setXRot(30.0F);
        int terrainBefore = particles(TerrainParticle.class).size();
        // One step of attack adds exactly one terrain chip and one debris particle.
        assertTrue(mc().gameMode.continueDestroyBlock(a, Direction.SOUTH));
        assertEquals(terrainBefore + 1, particles(TerrainParticle.class).size());
        assertEquals(1, particles(AetherDebrisParticle.class).size());
        HitResult hit = mc().player.pick(5.0D, 1.0F, false);
        // The debris starts at the hit point shifted 0.025 along +z, the direction the south face
        // points.
        assertEquals(hit.getLocation().add(0.0D, 0.0D, 0.025D), particles(AetherDebrisParticle.class).get(0).getPos()); // just off the hit face
        world.tick(60);
        assertTrue(world.dev.gameMode.destroyBlock(a));
        List<Particle> debris = new ArrayList<>(particles(AetherDebrisParticle.class));
        List<TerrainParticle> chips = particles(TerrainParticle.class);
        // Breaking the block on the server adds 10 debris particles and 28 chips, and every chip
        // carries the obsidian block state.
        assertEquals(10, debris.size());
        assertEquals(28, chips.size());
        assertTrue(chips.stream().allMatch(chip -> chip.getBlockState().is(Blocks.OBSIDIAN)));
        debris.addAll(chips);
        Map<Particle, Vec3> start = debris.stream().collect(Collectors.toMap(p -> p, Particle::getPos));
        int longest = debris.stream().mapToInt(Particle::getLifetime).max().orElseThrow();
        // Each particle must be alive exactly while the tick count is at most its lifetime, and
        // must have moved after the first tick.
        for (int ticks = 1; ticks <= longest + 1; ticks++) {
            world.tick(1);
            for (Particle particle : debris) {
                assertEquals(ticks <= particle.getLifetime(), particle.isAlive());
                if (ticks == 1) {
                    assertNotEquals(start.get(particle), particle.getPos());
                }
            }
        }
    }

    // Rules of the client send visual: another level's payload, older stamps, a replayed stamp and a passed end time change nothing.
    @Test
    void sendVisualPayloadsFollowTheServerStampAndEndTime() {
        TestWorld world = TestWorld.start();
        BlockPos a = new BlockPos(0, 64, 0);
        world.placeChest(world.dev, a);
        world.tick(1); // the new chest's update tag reaches the client
        SenderChestBlockEntity client = clientChest(a);
        long now = world.level.getGameTime();
        // A payload for another dimension is ignored at once, without a tick.
        sendVisual(world, a, Level.NETHER, true, now + 1, now + 20);
        assertFalse(client.isClientSendVisualActive());

        sendVisual(world, a, Level.OVERWORLD, true, now + 1, now + 20);
        world.tick(1);
        assertTrue(client.isClientSendVisualActive());
        assertEquals(4, particles(AetherVaporParticle.class).size());
        // Charging with a closed lid, the renderer draws the whole body: 24 solid vertices, one
        // box.
        assertEquals(24, frame(0.0F).get(RenderType.solid()).size()); // charging with a closed lid: the whole block, drawn by the renderer
        // Stamp now is older than the active stamp now + 1, so this payload changes nothing.
        sendVisual(world, a, Level.OVERWORLD, false, now, 0L);
        assertTrue(client.isClientSendVisualActive());

        sendVisual(world, a, Level.OVERWORLD, false, now + 2, 0L);
        assertFalse(client.isClientSendVisualActive());
        // A newer inactive stamp ends the visual and starts a handoff, which clears within two
        // ticks.
        assertTrue(client.isClientSendVisualHandoffActive());
        // The same stamp now + 2 again is a replay, so even an active payload is ignored.
        sendVisual(world, a, Level.OVERWORLD, true, now + 2, now + 20);
        assertFalse(client.isClientSendVisualActive());
        world.tick(2);
        assertFalse(client.isClientSendVisualHandoffActive());
        assertFalse(mc().level.getBlockState(a).getValue(SenderChestBlock.CHARGING));
        assertNull(frame(0.0F).get(RenderType.solid())); // idle and closed: the block model alone, no renderer body

        // The stamp now + 6 is newer than every earlier one, but an end time equal to the current
        // game time leaves the visual off.
        sendVisual(world, a, Level.OVERWORLD, true, now + 6, world.level.getGameTime());
        assertFalse(client.isClientSendVisualActive());
    }

    // A strike is drawn only on the chest it struck.
    @Test
    void lightningIsDrawnOnlyOnTheStruckChest() {
        TestWorld world = TestWorld.start();
        BlockPos a = new BlockPos(41, 70, 13);
        BlockPos b = new BlockPos(44, 70, 13);
        world.placeChest(world.dev, a);
        world.placeChest(world.dev, b);
        world.tick(1);
        // The strike is recorded straight into the client tracker for b only.
        UpgradeLightningStrikeTracker.record(mc().level, b, 1);
        List<MultiBufferSource.Vertex> strike = bolt(frame(0.0F));
        assertEquals(128, strike.size());
        // All 128 bolt vertices lie strictly inside b's x range, so nothing is drawn over a three
        // blocks away.
        assertTrue(strike.stream().allMatch(v -> v.x > b.getX() && v.x < b.getX() + 1), "over b only");
    }
}
