// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Item entities are not ticked by the stand-in server: they stay where they were dropped.
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, 0.25F, 0.25F, 0.2125F);
        this.setPos(x, y, z);
        this.item = stack;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public void setDefaultPickUpDelay() {
    }
}
