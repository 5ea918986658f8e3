// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int DEFAULT_PICKUP_DELAY = 10;

    private ItemStack item;
    private int age;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25F, 0.25F, 0.2125F);
        this.setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = DEFAULT_PICKUP_DELAY;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.item.isEmpty()) {
            this.discard();
            return;
        }
        if (this.pickupDelay > 0) {
            this.pickupDelay--;
        }
        Vec3 motion = this.getDeltaMovement();
        this.setDeltaMovement(new Vec3(motion.x * 0.98D, motion.y - 0.04D, motion.z * 0.98D));
        this.move(MoverType.SELF, this.getDeltaMovement());
        if (++this.age >= LIFETIME) {
            this.discard();
        }
    }
}
