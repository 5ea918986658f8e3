// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

// Slots 0-8 hotbar, 9-35 main, 36-39 armor, 40 offhand (vanilla numbering).
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(this.items, this.armor, this.offhand);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public int getFreeSlot() {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (this.hasRemainingSpaceForItem(this.getItem(this.selected), stack)) {
            return this.selected;
        }
        if (this.hasRemainingSpaceForItem(this.getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.hasRemainingSpaceForItem(this.items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty()
                && ItemStack.isSameItemSameComponents(destination, origin)
                && destination.isStackable()
                && destination.getCount() < this.getMaxStackSize(destination);
    }

    // Merges into matching stacks first, then empty slots; the stack is shrunk by what fit.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before;
        do {
            before = stack.getCount();
            stack.setCount(this.addResource(stack));
        } while (!stack.isEmpty() && stack.getCount() < before);
        if (stack.getCount() == before && this.player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private int addResource(ItemStack stack) {
        int slot = this.getSlotWithRemainingSpace(stack);
        if (slot == -1) {
            slot = this.getFreeSlot();
        }
        if (slot == -1) {
            return stack.getCount();
        }
        int remaining = stack.getCount();
        ItemStack target = this.getItem(slot);
        if (target.isEmpty()) {
            target = stack.copyWithCount(0);
            this.setItem(slot, target);
        }
        int moved = Math.min(remaining, this.getMaxStackSize(target) - target.getCount());
        if (moved <= 0) {
            return remaining;
        }
        target.grow(moved);
        return remaining - moved;
    }

    @Override
    public int getContainerSize() {
        return this.items.size() + this.armor.size() + this.offhand.size();
    }

    @Override
    public boolean isEmpty() {
        for (List<ItemStack> list : this.compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    // Applies action to the compartment holding the slot and the slot's index in it; EMPTY when none holds it.
    private ItemStack inSlot(int slot, BiFunction<List<ItemStack>, Integer, ItemStack> action) {
        for (NonNullList<ItemStack> list : this.compartments) {
            if (slot >= 0 && slot < list.size()) {
                return action.apply(list, slot);
            }
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.inSlot(slot, List::get);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return this.inSlot(slot, (list, index) -> ContainerHelper.removeItem(list, index, amount));
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return this.inSlot(slot, (list, index) -> list.set(index, ItemStack.EMPTY));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        this.inSlot(slot, (list, index) -> list.set(index, stack));
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        // Always true here, while the game refuses once the owner is removed or the viewer is more
        // than 8 blocks away.
        return true;
    }

    @Override
    public void clearContent() {
        for (NonNullList<ItemStack> list : this.compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.EMPTY);
            }
        }
    }
}
