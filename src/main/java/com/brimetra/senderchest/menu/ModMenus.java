/*
 * Declares the mod's four menu types in the senderchest namespace, each built from its menu
 * class's constructor with default feature flags. The DeferredHolder fields resolve only after
 * MENUS has been registered with the mod event bus and registration has run. The string ids become
 * the menu types' registry names, so renaming one changes the id the client and server use to
 * match menus.
 */
package com.brimetra.senderchest.menu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "senderchest");

    public static final DeferredHolder<MenuType<?>, MenuType<SenderChestMenu>> SENDER_CHEST =
            MENUS.register("senderchest", () -> new MenuType<>(SenderChestMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<SenderChestAccessMenu>> SENDER_CHEST_ACCESS =
            MENUS.register("senderchest_access", () -> new MenuType<>(SenderChestAccessMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<SenderChestConnectionsMenu>> SENDER_CHEST_CONNECTIONS =
            MENUS.register("senderchest_connections", () -> new MenuType<>(SenderChestConnectionsMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<SenderChestUpgradesMenu>> SENDER_CHEST_UPGRADES =
            MENUS.register("senderchest_upgrades", () -> new MenuType<>(SenderChestUpgradesMenu::new, FeatureFlags.DEFAULT_FLAGS));

    private ModMenus() {
    }
}
