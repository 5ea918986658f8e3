/*
 * Builds the player list for the menus: it runs the one-time playerdata import if needed, records
 * everyone online, then returns the registry's sorted snapshot as this package's own Entry
 * records.
 */
package com.brimetra.senderchest.menu;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class KnownSenderPlayers {
    private KnownSenderPlayers() {
    }

    public static List<Entry> collect(MinecraftServer server) {
        KnownPlayerRegistry registry = KnownPlayerRegistry.get(server);
        registry.ensureLegacyImport(server);
        registry.recordOnlinePlayers(server);
        return registry.snapshot().stream()
                .map(entry -> new Entry(entry.uuid(), entry.name()))
                .toList();
    }

    public record Entry(UUID uuid, String name) {
    }
}
