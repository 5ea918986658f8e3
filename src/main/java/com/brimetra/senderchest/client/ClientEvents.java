/*
 * Wires the Sender Chest's client side during mod loading: menu screens, particle providers, extra
 * models, the block entity renderer, and custom hit and break particles. The particle methods
 * replace the default block-crack effects with a mix of obsidian block particles and the mod's
 * aether debris particles. Hit particles start just off the struck face and drift away from it.
 * Break particles are scattered inside the block and pushed outward from its centre.
 */
package com.brimetra.senderchest.client;

import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.blockentity.ModBlockEntities;
import com.brimetra.senderchest.client.particle.AetherDebrisParticle;
import com.brimetra.senderchest.client.particle.AetherMoteParticle;
import com.brimetra.senderchest.client.particle.AetherVaporParticle;
import com.brimetra.senderchest.menu.ModMenus;
import com.brimetra.senderchest.particle.ModParticles;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientBlockExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Subscribes on the mod bus and only on the physical client, so none of these client classes load
 * on a dedicated server.
 */
@EventBusSubscriber(modid = "senderchest", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {
	private ClientEvents() {
	}

	/**
	 * Links each of the four menu types to the screen that opens for it on the client.
	 */
	@SubscribeEvent
	public static void registerScreens(RegisterMenuScreensEvent event) {
		event.register(ModMenus.SENDER_CHEST.get(),
				(menu, inventory, title) -> new SenderChestScreen(menu, inventory, title));
		event.register(ModMenus.SENDER_CHEST_ACCESS.get(),
				(menu, inventory, title) -> new SenderChestAccessScreen(menu, inventory, title));
		event.register(ModMenus.SENDER_CHEST_CONNECTIONS.get(),
				(menu, inventory, title) -> new SenderChestConnectionsScreen(menu,
						inventory, title));
		event.register(ModMenus.SENDER_CHEST_UPGRADES.get(),
				(menu, inventory, title) -> new SenderChestUpgradesScreen(menu, inventory,
						title));
	}

	/**
	 * Each provider gets the sprite set loaded for its particle type.
	 */
	@SubscribeEvent
	public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(ModParticles.AETHER_MOTE.get(), AetherMoteParticle.Provider::new);
		event.registerSpriteSet(ModParticles.AETHER_VAPOR.get(), AetherVaporParticle.Provider::new);
		event.registerSpriteSet(ModParticles.AETHER_DEBRIS.get(), AetherDebrisParticle.Provider::new);
	}

	/**
	 * Returning true from both hooks tells the game the effects were handled, so the default block
	 * particles are not spawned as well.
	 */
	@SubscribeEvent
	public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
		event.registerBlock(new IClientBlockExtensions() {
			@Override
			public boolean addHitEffects(BlockState state, Level level, net.minecraft.world.phys.HitResult target,
					ParticleEngine manager) {
				spawnSenderChestHitDebris(level, target);
				return true;
			}

			@Override
			public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine manager) {
				spawnSenderChestDestroyDebris(level, pos);
				return true;
			}
		}, ModBlocks.SENDER_CHEST.get());
	}

	private static void spawnSenderChestHitDebris(Level level, net.minecraft.world.phys.HitResult target) {
		RandomSource random = level.getRandom();
		Direction face = Direction.UP;
		// A null target spawns nothing.
		if (target == null) {
			return;
		}

		double x = target.getLocation().x;
		double y = target.getLocation().y;
		double z = target.getLocation().z;
		// Only a block hit carries a face; any other hit result keeps the UP default.
		if (target instanceof BlockHitResult hit) {
			face = hit.getDirection();
		}

		// Nudges the spawn point 0.025 out along the face normal so the particles start just
		// outside the surface rather than inside the block.
		x += face.getStepX() * 0.025D;
		y += face.getStepY() * 0.025D;
		z += face.getStepZ() * 0.025D;

		double darkDx = face.getStepX() * 0.025D + (random.nextDouble() - 0.5D) * 0.045D;
		// Every hit particle gets some upward lift: on the top face the obsidian speed is 0.036 to
		// 0.061, on a side face 0.018 to 0.043.
		double darkDy = 0.018D + face.getStepY() * 0.018D + random.nextDouble() * 0.025D;
		double darkDz = face.getStepZ() * 0.025D + (random.nextDouble() - 0.5D) * 0.045D;
		level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OBSIDIAN.defaultBlockState()),
				x, y, z, darkDx, darkDy, darkDz);

		// The green debris uses slightly larger push and spread than the obsidian piece, so the
		// two particles separate.
		double greenDx = face.getStepX() * 0.03D + (random.nextDouble() - 0.5D) * 0.05D;
		double greenDy = 0.025D + face.getStepY() * 0.02D + random.nextDouble() * 0.03D;
		double greenDz = face.getStepZ() * 0.03D + (random.nextDouble() - 0.5D) * 0.05D;
		level.addParticle(ModParticles.AETHER_DEBRIS.get(), x, y, z, greenDx, greenDy, greenDz);
	}

	private static void spawnSenderChestDestroyDebris(Level level, BlockPos pos) {
		RandomSource random = level.getRandom();
		double cx = pos.getX() + 0.5D;
		double cy = pos.getY() + 0.5D;
		double cz = pos.getZ() + 0.5D;
		BlockParticleOption obsidian = new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OBSIDIAN.defaultBlockState());

		// 28 obsidian fragments placed in the inner 0.10 to 0.90 of the block, away from its
		// edges.
		for (int i = 0; i < 28; i++) {
			double x = pos.getX() + 0.10D + random.nextDouble() * 0.80D;
			double y = pos.getY() + 0.10D + random.nextDouble() * 0.80D;
			double z = pos.getZ() + 0.10D + random.nextDouble() * 0.80D;
			// Outward speed scales with the offset from the centre: x at +0.90 is 0.40 from
			// centre, giving 0.064 to 0.112 before jitter, so fragments burst apart.
			double dx = (x - cx) * (0.16D + random.nextDouble() * 0.12D) + (random.nextDouble() - 0.5D) * 0.035D;
			// Upward speed gets only a small share of the vertical offset, so even lower fragments
			// mostly rise.
			double dy = 0.05D + random.nextDouble() * 0.12D + (y - cy) * 0.045D;
			double dz = (z - cz) * (0.16D + random.nextDouble() * 0.12D) + (random.nextDouble() - 0.5D) * 0.035D;
			level.addParticle(obsidian, x, y, z, dx, dy, dz);
		}

		// 10 aether debris particles from a slightly tighter inner box, thrown outward a bit
		// harder than the obsidian.
		for (int i = 0; i < 10; i++) {
			double x = pos.getX() + 0.16D + random.nextDouble() * 0.68D;
			double y = pos.getY() + 0.16D + random.nextDouble() * 0.68D;
			double z = pos.getZ() + 0.16D + random.nextDouble() * 0.68D;
			double dx = (x - cx) * (0.20D + random.nextDouble() * 0.14D) + (random.nextDouble() - 0.5D) * 0.04D;
			// Vertical speed ignores height here, so every debris particle rises by 0.065 to
			// 0.195.
			double dy = 0.065D + random.nextDouble() * 0.13D;
			double dz = (z - cz) * (0.20D + random.nextDouble() * 0.14D) + (random.nextDouble() - 0.5D) * 0.04D;
			level.addParticle(ModParticles.AETHER_DEBRIS.get(), x, y, z, dx, dy, dz);
		}
	}

	@SubscribeEvent
	public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
		// Extra models used by the Sender Chest emissive renderer.
		event.register(SenderChestEmissiveRenderer.OPEN_BASE_MODEL);
		// Both open-state models must be registered here, because no block state points at them
		// and they would otherwise not be baked.
		event.register(SenderChestEmissiveRenderer.OPEN_LID_MODEL);
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// The renderer draws every Sender Chest block entity.
		event.registerBlockEntityRenderer(ModBlockEntities.SENDER_CHEST.get(),
				SenderChestEmissiveRenderer::new);
	}
}
