/*
 * Registers four sound events under the "senderchest" namespace through a NeoForge deferred
 * register. Each holder only resolves to its event after SOUND_EVENTS has been added to the mod
 * event bus and registration has run.
 */
package com.brimetra.senderchest.sound;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Nothing reaches the game's sound registry until this register is hooked to the mod event
     * bus.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "senderchest");

    /**
     * Each event's location repeats its registered name, so the registry key and the event id are
     * both "senderchest:remote_swaps_on". A variable-range event's hearing distance grows with the
     * volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> REMOTE_SWAPS_ON = SOUND_EVENTS.register(
            "remote_swaps_on",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("senderchest", "remote_swaps_on"))
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> REMOTE_SWAPS_OFF = SOUND_EVENTS.register(
            "remote_swaps_off",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("senderchest", "remote_swaps_off"))
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> LID_OPEN = SOUND_EVENTS.register(
            "lid_open",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("senderchest", "lid_open"))
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> LID_CLOSE = SOUND_EVENTS.register(
            "lid_close",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("senderchest", "lid_close"))
    );

    /**
     * The class only holds static holders, so it is never instantiated.
     */
    private ModSounds() {
    }
}
