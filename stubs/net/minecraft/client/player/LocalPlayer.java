// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final ServerPlayer connection;

    // Host-only form of the constructor: the server player stands for the connection and gives the profile.
    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer connection) {
        super(level, BlockPos.ZERO, 0.0F, connection.getGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.setPos(connection.getX(), connection.getY(), connection.getZ());
    }

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    // Tells the server, then closes locally.
    @Override
    public void closeContainer() {
        this.connection.closeContainer();
        this.clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        this.containerMenu = this.inventoryMenu;
        this.minecraft.setScreen(null);
    }
}
