// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.client;

import java.util.Map;
import java.util.function.Function;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import org.jetbrains.annotations.Nullable;

// The local client: a mirror of the player's level, the local player, its screen, sounds, particles and renderers.
public class Minecraft {
    // Host-only: the GUI-scaled window size screens are laid out in.
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 360;
    private static final int FULL_BRIGHT = 0xF000F0;
    @Nullable
    private static Minecraft instance;

    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final ParticleEngine particleEngine;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(this.modelManager);
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers =
            BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());
    private final ServerPlayer connection;
    // Where the server last put the player: the client follows the server's moves, else keeps its own position.
    private double syncedX = Double.NaN;
    private double syncedY = Double.NaN;
    private double syncedZ = Double.NaN;

    private Minecraft(ServerPlayer connection) {
        this.connection = connection;
        this.level = new ClientLevel(this, connection.serverLevel());
        this.player = new LocalPlayer(this, this.level, connection);
        this.level.addFreshEntity(this.player);
        this.gameMode = new MultiPlayerGameMode(connection);
        this.particleEngine = new ParticleEngine(this.level);
    }

    /**
     * This stays null until start() runs, whereas in the game the single client instance exists
     * for the whole session.
     */
    @Nullable
    public static Minecraft getInstance() {
        return instance;
    }

    // Host-only: the client of the given player; its level mirrors the player's level from now on.
    public static void start(ServerPlayer player) {
        ServerLevel.clearWatchers();
        instance = new Minecraft(player);
        ServerLevel.addWatcher(instance.level);
    }

    // Called by ServerPlayer.openMenu for the local player: the client menu, its screen, and the server menu's copy.
    public static void openClientMenu(MenuType<?> type, int containerId, Component title, AbstractContainerMenu serverMenu) {
        MenuScreens.create(type, instance, containerId, title);
        serverMenu.clientCopy = instance.player.containerMenu;
    }

    // Host-only: one client tick - screen, level time, block entity tickers, animateTick near the player, particles.
    public void tick() {
        if (this.connection.getX() != this.syncedX || this.connection.getY() != this.syncedY || this.connection.getZ() != this.syncedZ) {
            this.syncedX = this.connection.getX();
            this.syncedY = this.connection.getY();
            this.syncedZ = this.connection.getZ();
            this.player.setPos(this.syncedX, this.syncedY, this.syncedZ);
        }
        if (this.player.containerMenu != this.player.inventoryMenu && this.connection.containerMenu.clientCopy != this.player.containerMenu) {
            this.player.clientSideCloseContainer();
        }
        if (this.screen != null) {
            this.screen.tick();
        }
        this.level.tick();
        this.level.tickBlockEntities();
        this.level.animateTick((int) Math.floor(this.player.getX()), (int) Math.floor(this.player.getY()), (int) Math.floor(this.player.getZ()));
        this.particleEngine.tick();
    }

    /**
     * Screens are always laid out at GUI_WIDTH by GUI_HEIGHT, and a null screen simply clears the
     * field. The game uses the window's scaled size, and it replaces a null screen with the title
     * screen when there is no level or with the death screen when the player is dying.
     */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null && this.screen != screen) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    // Host-only: one frame of the registered block entity renderers, each posed at its block (camera at the origin).
    @SuppressWarnings("unchecked")
    public MultiBufferSource.BufferSource renderBlockEntities(float partialTick) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (BlockEntity blockEntity : this.level.getBlockEntities()) {
            BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) this.blockEntityRenderers.get(blockEntity.getType());
            if (renderer != null) {
                PoseStack poseStack = new PoseStack();
                BlockPos pos = blockEntity.getBlockPos();
                poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
                // Every renderer gets full-bright packed light and no overlay, whereas the game
                // passes the light at each block.
                renderer.render(blockEntity, partialTick, poseStack, buffers, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            }
        }
        return buffers;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return this.modelManager.getAtlas(location)::getSprite;
    }
}
