// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

// The client's side of menu clicks: each one reaches the server player's open menu when the container id matches.
public class MultiPlayerGameMode {
    private final ServerPlayer connection;

    // Host-only form of the constructor: the server player stands for the connection.
    public MultiPlayerGameMode(ServerPlayer connection) {
        this.connection = connection;
    }

    // Holding attack on a block: hit effects where the player looks (the breaking itself is ServerPlayerGameMode.destroyBlock).
    public boolean continueDestroyBlock(BlockPos pos, Direction face) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player.pick(5.0D, 1.0F, false) instanceof BlockHitResult hit) {
            minecraft.particleEngine.addBlockHitEffects(pos, hit);
        }
        return true;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = this.connection.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(this.connection) && menu.clickMenuButton(this.connection, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = this.connection.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(this.connection)) {
            menu.clicked(slotId, mouseButton, clickType, this.connection);
            menu.broadcastChanges();
        }
    }
}
