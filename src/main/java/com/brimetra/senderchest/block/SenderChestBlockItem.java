/*
 * Places the sender chest block while controlling two pieces of stack state. The stack's custom
 * name is removed before the default placement runs and put back only when placement did not
 * consume the action and the stack is still non-empty. When a creative player places a stack
 * carrying portable machine data, the server clears that hand and pushes the change to the open
 * menus.
 */
package com.brimetra.senderchest.block;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public final class SenderChestBlockItem extends BlockItem {
    public SenderChestBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // Both values are read before super.place, which can shrink the stack and lose what it
        // carried.
        ItemStack placementStack = context.getItemInHand();
        boolean portableMachine = SenderChestBlock.hasPortableMachineData(placementStack);
        Component packedDisplayName = placementStack.get(DataComponents.CUSTOM_NAME);

        if (packedDisplayName != null) {
            placementStack.remove(DataComponents.CUSTOM_NAME);
        }

        InteractionResult result = super.place(context);
        // Restoring only on failure keeps the name on a stack the player still holds; after a
        // successful placement the name stays off.
        if (!result.consumesAction() && packedDisplayName != null && !placementStack.isEmpty()) {
            placementStack.set(DataComponents.CUSTOM_NAME, packedDisplayName);
        }

        // Creative players would otherwise keep the packed machine stack after placing it.
        if (!context.getLevel().isClientSide
            && portableMachine
            && result.consumesAction()
            && context.getPlayer() instanceof ServerPlayer serverPlayer
            && serverPlayer.getAbilities().instabuild) {
            // The hand is read again and rechecked, so only a stack that still carries portable
            // machine data is cleared.
            ItemStack held = serverPlayer.getItemInHand(context.getHand());
            if (SenderChestBlock.hasPortableMachineData(held)) {
                // Zeroing the count and then setting EMPTY leaves the hand empty even where
                // another reference to the old stack remains.
                held.setCount(0);
                serverPlayer.setItemInHand(context.getHand(), ItemStack.EMPTY);
                // Marking the inventory changed and broadcasting the inventory menu sends the
                // empty slot to the client.
                serverPlayer.getInventory().setChanged();
                serverPlayer.inventoryMenu.broadcastChanges();
                // A separately open container also mirrors the player's inventory, so it is
                // broadcast only when it is a different menu.
                if (serverPlayer.containerMenu != serverPlayer.inventoryMenu) {
                    serverPlayer.containerMenu.broadcastChanges();
                }
            }
        }
        return result;
    }
}
