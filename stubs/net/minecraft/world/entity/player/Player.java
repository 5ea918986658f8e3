// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    // Host hook: every displayClientMessage / sendSystemMessage, in order, so tests can read them.
    public final List<Component> messages = new ArrayList<>();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(level, 0.6F, 1.8F, 1.62F);
        this.setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu();
        this.containerMenu = this.inventoryMenu;
        this.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        this.setYRot(yRot);
    }

    /**
     * Of the game's player tick only the container check and the broadcast of the open menu run
     * here, and they run only on the server side.
     */
    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            if (this.containerMenu != this.inventoryMenu && !this.containerMenu.stillValid(this)) {
                this.closeContainer();
            }
            this.containerMenu.broadcastChanges();
        }
    }

    public void closeContainer() {
        if (this.containerMenu != this.inventoryMenu) {
            this.containerMenu.removed(this);
        }
        this.containerMenu = this.inventoryMenu;
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    public GameProfile getGameProfile() {
        return this.gameProfile;
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    /**
     * This reads the instabuild ability, whereas the game decides this from the player's game
     * mode.
     */
    public boolean isCreative() {
        return this.abilities.instabuild;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.inventory.items.get(this.inventory.selected) : this.inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.inventory.setItem(this.inventory.selected, stack);
        } else {
            this.inventory.offhand.set(0, stack);
        }
    }

    // Throws the stack from the eyes; on the server the item entity joins the level.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // Unlike the game, the item gets no throw velocity and no thrower, and includeThrowerName
        // is ignored.
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity entity = new ItemEntity(this.level(), this.getX(), this.getEyePosition().y - 0.3D, this.getZ(), stack);
        entity.setDefaultPickUpDelay();
        if (!this.level().isClientSide()) {
            this.level().addFreshEntity(entity);
        }
        return entity;
    }

    /**
     * The overlay flag is ignored, and the message is only stored in messages, never shown.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        this.messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        this.messages.add(message);
    }
}
