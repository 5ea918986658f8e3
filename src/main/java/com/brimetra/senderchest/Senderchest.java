/*
 * Wires the mod into NeoForge when the mod is constructed. The constructor attaches each deferred
 * register to the mod bus and adds gameplay listeners to the NeoForge game bus for player ticks,
 * block breaks, explosions, commands and logins. Mod-bus listeners register networking, add the
 * sender chest item to a creative tab, and expose each sender chest's cargo handler as an
 * item-handler capability. Explosions are filtered so sender chest blocks and dropped sender chest
 * items are left out of the blast.
 */
package com.brimetra.senderchest;

import com.mojang.logging.LogUtils;
import com.brimetra.senderchest.block.ModBlocks;
import com.brimetra.senderchest.block.SenderChestBlock;
import com.brimetra.senderchest.blockentity.ModBlockEntities;
import com.brimetra.senderchest.blockentity.SenderChestBlockEntity;
import com.brimetra.senderchest.command.SenderChestTestCommands;
import com.brimetra.senderchest.menu.KnownPlayerRegistry;
import com.brimetra.senderchest.menu.ModMenus;
import com.brimetra.senderchest.network.ModNetworking;
import com.brimetra.senderchest.particle.ModParticles;
import com.brimetra.senderchest.sound.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.slf4j.Logger;

@Mod(Senderchest.MOD_ID)
public final class Senderchest {
    public static final String MOD_ID = "senderchest";
    public static final Logger LOGGER = LogUtils.getLogger();

    public Senderchest(IEventBus modBus) {
        // Deferred registers only create their entries once attached to the mod bus, so each one
        // is attached here during construction, before registry events fire.
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLE_TYPES.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        NeoForge.EVENT_BUS.addListener(SenderChestBlock::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(SenderChestBlock::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(this::protectSenderchestsFromExplosions);
        NeoForge.EVENT_BUS.addListener(SenderChestTestCommands::register);
        NeoForge.EVENT_BUS.addListener(this::recordKnownPlayerLogin);
        // These three listen to lifecycle events posted on the mod bus, unlike the gameplay
        // listeners above, which go on NeoForge.EVENT_BUS.
        modBus.addListener(ModNetworking::register);
        modBus.addListener(this::addCreativeTabContents);
        modBus.addListener(this::registerCapabilities);
    }

    private void recordKnownPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match limits recording to server-side players, whose server reference picks
        // the registry instance that stores the login profile.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            KnownPlayerRegistry.get(serverPlayer.server).record(serverPlayer.getGameProfile());
        }
    }

    private void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        // Only the functional blocks tab receives the item; every other tab key is ignored.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(ModBlocks.SENDER_CHEST_ITEM.get());
        }
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The lambda ignores the side argument, so every side, including a null side, gets the
        // same cargo handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.SENDER_CHEST.get(),
            (senderChest, side) -> senderChest.getCargoHandler());
    }

    private void protectSenderchestsFromExplosions(ExplosionEvent.Detonate event) {
        // Removing positions from the affected list means the blast neither breaks nor drops any
        // block whose block is a SenderChestBlock.
        event.getAffectedBlocks().removeIf(pos -> event.getLevel().getBlockState(pos).getBlock()
            instanceof SenderChestBlock);
        // Item entities whose stack isSenderChestItem accepts are dropped from the affected
        // entities, so the explosion does not damage them.
        event.getAffectedEntities().removeIf(entity -> entity instanceof ItemEntity itemEntity
            && SenderChestBlockEntity.isSenderChestItem(
                    itemEntity.getItem()));
    }
}
