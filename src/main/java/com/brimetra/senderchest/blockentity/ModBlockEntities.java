/*
 * Registers the Sender Chest block entity type under the "senderchest" namespace, tied to the
 * Sender Chest block, through a deferred register that must be added to the mod event bus.
 */
package com.brimetra.senderchest.blockentity;

import com.brimetra.senderchest.block.ModBlocks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
			DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "senderchest");

	/**
	 * The supplier runs at registration time, so ModBlocks.SENDER_CHEST must be registered before
	 * this type resolves.
	 */
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SenderChestBlockEntity>> SENDER_CHEST = BLOCK_ENTITIES.register(
			"senderchest",
			() -> BlockEntityType.Builder.of(SenderChestBlockEntity::new, ModBlocks.SENDER_CHEST.get()).build(null));

	private ModBlockEntities() {
	}
}
