/*
 * Checks through the NeoForge item-handler capability that automation sees only the chest's cargo.
 * Items put in or taken out of a cargo slot show up on the block entity, a senderchest item is
 * handed back whole, and inserting at the reservoir index throws without adding any pearl.
 */
package com.brimetra.senderchest.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.TestWorld;
import com.brimetra.senderchest.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

class CargoCapabilityTest {
    @Test
    void pipesReachTheCargoButNotTheReservoir() {
        TestWorld world = TestWorld.start();
        BlockPos pos = new BlockPos(0, 64, 0);
        SenderChestBlockEntity chest = world.placeChest(world.dev, pos);

        // Only the UP side is queried; no other face is exercised here.
        IItemHandler handler = world.level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
        assertNotNull(handler, "the cargo handler is registered for the senderchest block entity");

        // insertItem returns what it could not take, so an empty result means all five were
        // stored; simulate is false, so the block entity's slot 3 must now hold 5.
        assertTrue(handler.insertItem(3, new ItemStack(Items.ENDER_EYE, 5), false).isEmpty());
        assertEquals(5, chest.getItem(3).getCount());
        // Taking 2 of the 5 leaves 3, which is read back from the block entity itself rather than
        // from the handler.
        assertEquals(2, handler.extractItem(3, 2, false).getCount());
        assertEquals(3, chest.getItem(3).getCount());

        ItemStack nested = new ItemStack(ModBlocks.SENDER_CHEST_ITEM.get());
        // The whole stack comes back as the remainder, so a senderchest can never be piped into
        // another one's cargo.
        assertEquals(nested, handler.insertItem(0, nested, false));
        assertTrue(chest.getItem(0).isEmpty());

        // The handler exposes exactly CARGO_SLOTS slots, and an insert at PEARL_START is expected
        // to throw rather than fill the reservoir.
        assertEquals(SenderChestBlockEntity.CARGO_SLOTS, handler.getSlots());
        assertThrows(RuntimeException.class, () -> handler.insertItem(SenderChestBlockEntity.PEARL_START,
                new ItemStack(Items.ENDER_PEARL), false));
        assertEquals(0, chest.getPearlCount());
    }
}
