// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;
    // Host hook: the client-side menu that broadcastChanges() mirrors slots, data slots and the carried stack into.
    public AbstractContainerMenu clientCopy;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return this.menuType;
    }

    protected static void checkContainerSize(Container container, int minSize) {
        int size = container.getContainerSize();
        if (size < minSize) {
            throw new IllegalArgumentException("Container size " + size + " is smaller than expected " + minSize);
        }
    }

    protected Slot addSlot(Slot slot) {
        slot.index = this.slots.size();
        this.slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        this.dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            this.addDataSlot(DataSlot.forContainer(data, i));
        }
    }

    public Slot getSlot(int slotId) {
        return this.slots.get(slotId);
    }

    /**
     * The game sends only changed slots to listeners, but this copies every slot, data slot and
     * the carried stack on each call, and it does nothing when clientCopy is null.
     */
    public void broadcastChanges() {
        AbstractContainerMenu client = this.clientCopy;
        if (client == null) {
            return;
        }
        for (int i = 0; i < this.slots.size() && i < client.slots.size(); i++) {
            client.slots.get(i).set(this.slots.get(i).getItem().copy());
        }
        for (int i = 0; i < this.dataSlots.size() && i < client.dataSlots.size(); i++) {
            client.dataSlots.get(i).set(this.dataSlots.get(i).get());
        }
        client.setCarried(this.carried.copy());
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * Only PICKUP, QUICK_MOVE and SWAP clicks are handled here. Other click types, and other
     * buttons for the first two, change nothing, so there is none of the game's drag, throw, clone
     * or collect-all handling.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        Inventory inventory = player.getInventory();
        if ((clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE) && (button == 0 || button == 1)) {
            boolean primary = button == 0;
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!this.carried.isEmpty()) {
                    if (primary) {
                        player.drop(this.carried, true);
                        this.setCarried(ItemStack.EMPTY);
                    } else {
                        player.drop(this.carried.split(1), true);
                    }
                }
            } else if (slotId < 0 || slotId >= this.slots.size()) {
                return;
            } else if (clickType == ClickType.QUICK_MOVE) {
                Slot slot = this.slots.get(slotId);
                if (!slot.mayPickup(player)) {
                    return;
                }
                ItemStack moved = this.quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = this.quickMoveStack(player, slotId);
                }
            } else {
                this.pickup(this.slots.get(slotId), primary, player);
            }
        } else if (clickType == ClickType.SWAP && slotId >= 0 && slotId < this.slots.size()
                && (button >= 0 && button < 9 || button == 40)) {
            this.swap(this.slots.get(slotId), inventory, button, player);
        }
    }

    private void pickup(Slot slot, boolean primary, Player player) {
        ItemStack inSlot = slot.getItem();
        ItemStack held = this.carried;
        if (inSlot.isEmpty()) {
            if (!held.isEmpty()) {
                this.setCarried(slot.safeInsert(held, primary ? held.getCount() : 1));
            }
        } else if (slot.mayPickup(player)) {
            if (held.isEmpty()) {
                int amount = primary ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                Optional<ItemStack> taken = slot.tryRemove(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(stack -> {
                    this.setCarried(stack);
                    slot.onTake(player, stack);
                });
            } else if (slot.mayPlace(held)) {
                if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                    this.setCarried(slot.safeInsert(held, primary ? held.getCount() : 1));
                } else if (held.getCount() <= slot.getMaxStackSize(held)) {
                    this.setCarried(inSlot);
                    slot.set(held);
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, held)) {
                Optional<ItemStack> taken = slot.tryRemove(inSlot.getCount(), held.getMaxStackSize() - held.getCount(), player);
                taken.ifPresent(stack -> {
                    held.grow(stack.getCount());
                    slot.onTake(player, stack);
                });
            }
        }
        slot.setChanged();
    }

    private void swap(Slot slot, Inventory inventory, int button, Player player) {
        ItemStack fromInventory = inventory.getItem(button);
        ItemStack inSlot = slot.getItem();
        if (fromInventory.isEmpty() && inSlot.isEmpty()) {
            return;
        }
        if (fromInventory.isEmpty()) {
            if (slot.mayPickup(player)) {
                inventory.setItem(button, inSlot);
                slot.set(ItemStack.EMPTY);
                slot.onTake(player, inSlot);
            }
        } else if (inSlot.isEmpty()) {
            if (slot.mayPlace(fromInventory)) {
                int limit = slot.getMaxStackSize(fromInventory);
                if (fromInventory.getCount() > limit) {
                    slot.set(fromInventory.split(limit));
                } else {
                    inventory.setItem(button, ItemStack.EMPTY);
                    slot.set(fromInventory);
                }
            }
        } else if (slot.mayPickup(player) && slot.mayPlace(fromInventory)) {
            int limit = slot.getMaxStackSize(fromInventory);
            if (fromInventory.getCount() > limit) {
                slot.set(fromInventory.split(limit));
                slot.onTake(player, inSlot);
                if (!inventory.add(inSlot)) {
                    player.drop(inSlot, true);
                }
            } else {
                inventory.setItem(button, inSlot);
                slot.set(fromInventory);
                slot.onTake(player, inSlot);
            }
        }
    }

    public void removed(Player player) {
        if (!player.level().isClientSide() && !this.carried.isEmpty()) {
            if (!player.getInventory().add(this.carried)) {
                player.drop(this.carried, false);
            }
            this.setCarried(ItemStack.EMPTY);
        }
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    public ItemStack getCarried() {
        return this.carried;
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        int i = reverseDirection ? endIndex - 1 : startIndex;
        if (stack.isStackable()) {
            while (!stack.isEmpty() && (reverseDirection ? i >= startIndex : i < endIndex)) {
                Slot slot = this.slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int total = target.getCount() + stack.getCount();
                    int limit = slot.getMaxStackSize(target);
                    if (total <= limit) {
                        stack.setCount(0);
                        target.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (target.getCount() < limit) {
                        stack.shrink(limit - target.getCount());
                        target.setCount(limit);
                        slot.setChanged();
                        moved = true;
                    }
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        if (!stack.isEmpty()) {
            i = reverseDirection ? endIndex - 1 : startIndex;
            while (reverseDirection ? i >= startIndex : i < endIndex) {
                Slot slot = this.slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    slot.setChanged();
                    moved = true;
                    break;
                }
                i += reverseDirection ? -1 : 1;
            }
        }
        return moved;
    }
}
