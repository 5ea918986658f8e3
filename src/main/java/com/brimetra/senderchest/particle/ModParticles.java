/*
 * Declares three simple particle types in the senderchest namespace through a deferred register.
 * The holders are bound only after PARTICLE_TYPES has been registered with the mod event bus, so
 * they must not be read before registration has run.
 */
package com.brimetra.senderchest.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registrations. The private constructor prevents instances.
 */
public final class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "senderchest");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AETHER_MOTE =
            PARTICLE_TYPES.register("aether_mote", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AETHER_VAPOR =
            PARTICLE_TYPES.register("aether_vapor", () -> new SimpleParticleType(false));
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> AETHER_DEBRIS =
            PARTICLE_TYPES.register("aether_debris", () -> new SimpleParticleType(false));

    private ModParticles() {
    }
}
