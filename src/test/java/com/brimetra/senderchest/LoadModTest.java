/*
 * Starts the mod in a test world and checks, in one test, that everything it registers is present.
 * It covers both blocks, the single item and block entity type, four menus, three particle types,
 * four sounds, and the network payloads counted by direction. It also checks the mod's entry in
 * the functional-blocks creative tab and the effects of its game-bus listeners on player login and
 * command registration.
 */
package com.brimetra.senderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.block.SenderChestExtensionBlock;
import com.brimetra.senderchest.menu.KnownPlayerRegistry;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.Host;

class LoadModTest {
    /**
     * Collects only this mod's ids from a registry, as sorted paths. The expected lists below must
     * therefore be alphabetical, and any extra or missing entry fails the equality check.
     */
    private static List<String> modEntries(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Senderchest.MOD_ID))
                .map(ResourceLocation::getPath).sorted().collect(Collectors.toList());
    }

    @Test
    void startingTheModRegistersItsContent() {
        TestWorld world = TestWorld.start();

        assertTrue(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("senderchest", "senderchest")) instanceof SenderChestBlock);
        assertTrue(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("senderchest", "senderchest_extension")) instanceof SenderChestExtensionBlock);
        assertEquals(List.of("senderchest"), modEntries(BuiltInRegistries.ITEM));
        // The block's item form must be the very item registered separately, not a second
        // instance.
        assertEquals(ModBlocks.SENDER_CHEST_ITEM.get(), ModBlocks.SENDER_CHEST.get().asItem());
        assertEquals(List.of("senderchest"), modEntries(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(List.of("senderchest", "senderchest_access", "senderchest_connections", "senderchest_upgrades"),
                modEntries(BuiltInRegistries.MENU));
        assertEquals(List.of("aether_debris", "aether_mote", "aether_vapor"), modEntries(BuiltInRegistries.PARTICLE_TYPE));
        assertEquals(List.of("lid_close", "lid_open", "remote_swaps_off", "remote_swaps_on"), modEntries(BuiltInRegistries.SOUND_EVENT));

        java.util.Collection<PayloadRegistrar.Registration<?>> payloads = PayloadRegistrar.all();
        // Three registered payloads travel to the server and one to clients, split by
        // Registration.toServer.
        assertEquals(3, payloads.stream().filter(PayloadRegistrar.Registration::toServer).count());
        assertEquals(1, payloads.stream().filter(payload -> !payload.toServer()).count());

        // orElseThrow fails the test if no creative-tab event was fired for the functional-blocks
        // tab.
        BuildCreativeModeTabContentsEvent functionalBlocks = Host.creativeTabs().stream()
                .filter(tab -> tab.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS).findFirst().orElseThrow();
        assertEquals(List.of(ModBlocks.SENDER_CHEST_ITEM.get()),
                functionalBlocks.getEntries().stream().map(ItemStack::getItem).collect(Collectors.toList()));

        // game-bus listeners: the login was recorded and the command was registered
        assertTrue(KnownPlayerRegistry.get(world.host.server).snapshot().stream()
                .anyMatch(entry -> entry.uuid().equals(world.dev.getUUID())));
        assertTrue(world.host.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .anyMatch(node -> node.getName().equals("senderchest")));
    }
}
