/*
 * Holds the deferred block and item registers under the mod id, together with the sender chest
 * block, its extension block and the sender chest item. The item's factory calls
 * SENDER_CHEST.get() only when the item is built, by which point the block register has filled
 * that entry.
 */
package com.brimetra.senderchest.block;

import com.brimetra.senderchest.Senderchest;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Senderchest.MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Senderchest.MOD_ID);

    /**
     * Hardness 22.5 and blast resistance 600; dynamicShape marks the shape as state-dependent, and
     * every state emits light level 12.
     */
    public static final DeferredBlock<SenderChestBlock> SENDER_CHEST = BLOCKS.registerBlock(
        "senderchest",
        SenderChestBlock::new,
        BlockBehaviour.Properties.of()
            .strength(22.5F, 600.0F)
            .sound(SoundType.STONE)
            .noOcclusion()
            .dynamicShape()
            .lightLevel(state -> 12)
    );

    /**
     * Same hardness and resistance as the chest but light level 5, and without dynamicShape
     * because its shape is a single fixed box.
     */
    public static final DeferredBlock<SenderChestExtensionBlock> SENDER_CHEST_EXTENSION = BLOCKS.registerBlock(
        "senderchest_extension",
        SenderChestExtensionBlock::new,
        BlockBehaviour.Properties.of()
            .strength(22.5F, 600.0F)
            .sound(SoundType.STONE)
            .noOcclusion()
            .lightLevel(state -> 5)
    );

    /**
     * Each stack holds at most one item, and fireResistant keeps the dropped item entity from
     * burning in fire or lava.
     */
    public static final DeferredItem<SenderChestBlockItem> SENDER_CHEST_ITEM = ITEMS.registerItem(
        "senderchest",
        properties -> new SenderChestBlockItem(SENDER_CHEST.get(), properties),
        new Item.Properties().stacksTo(1).fireResistant()
    );

    /**
     * Private constructor: the class is only a holder for static registry entries.
     */
    private ModBlocks() {
    }
}
