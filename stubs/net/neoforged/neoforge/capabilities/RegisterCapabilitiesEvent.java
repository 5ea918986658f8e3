// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    private static final Map<BlockCapability<?, ?>, Map<BlockEntityType<?>, ICapabilityProvider<?, ?, ?>>> BLOCK_ENTITY_PROVIDERS =
            new HashMap<>();

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> blockEntityType, ICapabilityProvider<? super BE, C, T> provider) {
        // A second provider for the same capability and block entity type replaces the first here;
        // NeoForge keeps every provider and asks them in order.
        BLOCK_ENTITY_PROVIDERS.computeIfAbsent(capability, key -> new HashMap<>()).put(blockEntityType, provider);
    }

    // Host-only: what ServerLevel.getCapability asks for a block entity.
    @SuppressWarnings("unchecked")
    @Nullable
    public static <T, C> T lookup(BlockCapability<T, C> capability, BlockEntity blockEntity, C context) {
        Map<BlockEntityType<?>, ICapabilityProvider<?, ?, ?>> byType = BLOCK_ENTITY_PROVIDERS.get(capability);
        ICapabilityProvider<?, ?, ?> provider = byType == null ? null : byType.get(blockEntity.getType());
        return provider == null ? null : ((ICapabilityProvider<BlockEntity, C, T>) provider).getCapability(blockEntity, context);
    }
}
