// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.fml.common;

import net.neoforged.api.distmarker.Dist;

// The host registers the mod's one subscriber (ClientEvents) on the mod bus itself.
public @interface EventBusSubscriber {
    Dist[] value();

    String modid();

    Bus bus();

    enum Bus {
        MOD
    }
}
