// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.fml.common;

// The host constructs the mod class itself.
public @interface Mod {
    /**
     * Lacking FML's runtime retention, this annotation is invisible to reflection.
     */
    String value();
}
