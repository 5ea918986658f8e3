// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
