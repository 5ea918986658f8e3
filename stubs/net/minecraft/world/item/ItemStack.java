// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new LinkedHashMap<>());
    private static final String CUSTOM_DATA_KEY = "minecraft:custom_data";
    private static final String CUSTOM_NAME_KEY = "minecraft:custom_name";

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public Item getItem() {
        return this.isEmpty() ? Items.AIR : this.item;
    }

    public boolean is(Item item) {
        return this.getItem() == item;
    }

    public int getCount() {
        return this.isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        this.setCount(this.getCount() + amount);
    }

    public void shrink(int amount) {
        this.grow(-amount);
    }

    /**
     * Reads only the item's default size, unlike the game, which takes the max_stack_size
     * component, so setting that component changes nothing here.
     */
    public int getMaxStackSize() {
        return this.item == null ? 1 : this.item.getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return this.getMaxStackSize() > 1;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, this.getCount());
        ItemStack result = this.copyWithCount(taken);
        this.shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return this.isEmpty() ? EMPTY : new ItemStack(this.item, this.count, new LinkedHashMap<>(this.components));
    }

    public ItemStack copyWithCount(int count) {
        if (this.isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = this.copy();
        copy.setCount(count);
        return copy;
    }

    /**
     * Only components set on this stack are held, so the item's default components give null here,
     * unlike the game, which merges them in.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) this.components.get(type);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return value == null ? (T) this.components.remove(type) : (T) this.components.put(type, value);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) this.components.remove(type);
    }

    public Component getHoverName() {
        Component customName = this.get(DataComponents.CUSTOM_NAME);
        return customName != null ? customName : this.getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.is(second.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (!first.is(second.getItem())) {
            return false;
        }
        return first.isEmpty() && second.isEmpty() || Objects.equals(first.components, second.components);
    }

    // Saved form: {id:"ns:path", count:N, components:{"minecraft:custom_data":{...}, "minecraft:custom_name":"text"}}
    public Tag save(HolderLookup.Provider registries, Tag outputTag) {
        if (this.isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = (CompoundTag) outputTag;
        tag.putString("id", BuiltInRegistries.ITEM.getKey(this.item).toString());
        tag.putInt("count", this.count);
        // Only custom data and the custom name's plain text are written, unlike the game, which
        // writes every changed component and keeps name styling.
        CompoundTag saved = new CompoundTag();
        CustomData customData = this.get(DataComponents.CUSTOM_DATA);
        if (customData != null) {
            saved.put(CUSTOM_DATA_KEY, customData.copyTag());
        }
        Component customName = this.get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            saved.putString(CUSTOM_NAME_KEY, customName.getString());
        }
        if (!saved.getAllKeys().isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Optional.empty();
        }
        int count = compound.contains("count", Tag.TAG_INT) ? compound.getInt("count") : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        // Any other saved component is dropped here, while the game decodes all of them.
        CompoundTag saved = compound.getCompound("components");
        if (saved.contains(CUSTOM_DATA_KEY, Tag.TAG_COMPOUND)) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(saved.getCompound(CUSTOM_DATA_KEY)));
        }
        if (saved.contains(CUSTOM_NAME_KEY, Tag.TAG_STRING)) {
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(saved.getString(CUSTOM_NAME_KEY)));
        }
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }
}
