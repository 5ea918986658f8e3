/*
 * Keeps a persistent UUID-to-name map of players seen on the server, stored once per world in the
 * overworld's data storage. get loads or creates the shared instance. record and
 * recordOnlinePlayers add or rename entries, ensureLegacyImport fills the map one time from
 * playerdata files and the profile cache, and snapshot returns a sorted copy for display. Names
 * are trimmed and blank names are never stored, and setDirty is called only when saved content
 * changes, so the game writes the data on its next save.
 */
package com.brimetra.senderchest.menu;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;

public final class KnownPlayerRegistry extends SavedData {
    private static final String DATA_NAME = "senderchest_known_players";
    private static final String PLAYERS = "Players";
    private static final String UUID_KEY = "Uuid";
    private static final String NAME_KEY = "Name";
    private static final String LEGACY_IMPORT_COMPLETE = "LegacyImportComplete";

    /**
     * Keeps insertion order and holds one name per UUID; a later record for the same UUID replaces
     * its name.
     */
    private final Map<UUID, String> players = new LinkedHashMap<>();
    /**
     * Saved with the map so the playerdata scan runs at most once per world; load reads it as
     * false when the key is absent.
     */
    private boolean legacyImportComplete;

    public static KnownPlayerRegistry create() {
        return new KnownPlayerRegistry();
    }

    /**
     * Rebuilds the map from NBT. An entry is skipped if it lacks string UUID and Name fields, has
     * a malformed UUID, or has a name that is empty after trimming, so one bad entry does not
     * discard the others.
     */
    public static KnownPlayerRegistry load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        KnownPlayerRegistry registry = create();
        registry.legacyImportComplete = tag.getBoolean(LEGACY_IMPORT_COMPLETE);
        if (tag.contains(PLAYERS, Tag.TAG_LIST)) {
            ListTag list = tag.getList(PLAYERS, Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                if (!entry.contains(UUID_KEY, Tag.TAG_STRING) || !entry.contains(NAME_KEY, Tag.TAG_STRING)) continue;
                try {
                    UUID uuid = UUID.fromString(entry.getString(UUID_KEY));
                    String name = cleanName(entry.getString(NAME_KEY));
                    if (!name.isEmpty()) registry.players.put(uuid, name);
                } catch (IllegalArgumentException ignored) {
                    // Skip an entry with a malformed UUID and keep the rest.
                }
            }
        }
        return registry;
    }

    /**
     * Returns the one instance the whole server shares, loaded through load or created empty on
     * first use.
     */
    public static KnownPlayerRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(KnownPlayerRegistry::create, KnownPlayerRegistry::load),
                DATA_NAME
        );
    }

    /**
     * put returns the previous name, so setDirty fires for a new UUID (old is null) or for a
     * rename. Recording 'Alex' again for the same UUID changes nothing and saves nothing.
     */
    public void record(GameProfile profile) {
        if (profile == null || profile.getId() == null) return;
        String name = cleanName(profile.getName());
        if (name.isEmpty()) return;
        String old = players.put(profile.getId(), name);
        if (!name.equals(old)) setDirty();
    }

    public void recordOnlinePlayers(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            record(player.getGameProfile());
        }
    }

    /**
     * Imports, once per world, every player that has a playerdata file and a
     * name in the server's profile cache.
     */
    public void ensureLegacyImport(MinecraftServer server) {
        // The flag is set before scanning, so an IOException or a missing directory still counts
        // as done and the scan is not retried.
        if (legacyImportComplete) return;
        legacyImportComplete = true;
        boolean changed = false;

        Path playerDataDir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
        GameProfileCache cache = server.getProfileCache();
        if (cache != null && Files.isDirectory(playerDataDir)) {
            try (Stream<Path> files = Files.list(playerDataDir)) {
                for (Path path : files.filter(p -> p.getFileName().toString().endsWith(".dat")).toList()) {
                    String filename = path.getFileName().toString();
                    // Strips the four-character .dat suffix to leave the UUID text. A file name
                    // that is not a UUID throws and is skipped.
                    String rawUuid = filename.substring(0, filename.length() - 4);
                    try {
                        UUID uuid = UUID.fromString(rawUuid);
                        // Already-recorded UUIDs are skipped, so the import never overwrites a
                        // name that is already stored.
                        if (players.containsKey(uuid)) continue;
                        Optional<GameProfile> profile = cache.get(uuid);
                        if (profile.isPresent()) {
                            String name = cleanName(profile.get().getName());
                            if (!name.isEmpty()) {
                                players.put(uuid, name);
                                changed = true;
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                        // Files not named by a UUID are skipped.
                    }
                }
            } catch (IOException ignored) {
                // An unreadable directory leaves the import empty.
            }
        }

        // legacyImportComplete is always true at this point, so the first call always marks the
        // data dirty and the completed flag is saved even when nothing was imported.
        if (changed || legacyImportComplete) setDirty();
    }

    /**
     * Returns a new list sorted case-insensitively by name. UUID text breaks ties between names
     * that compare equal, such as 'alex' and 'Alex'.
     */
    public List<Entry> snapshot() {
        List<Entry> result = new ArrayList<>();
        players.forEach((uuid, name) -> result.add(new Entry(uuid, name)));
        result.sort(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.uuid().toString()));
        return result;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, String> player : players.entrySet()) {
            CompoundTag entry = new CompoundTag();
            entry.putString(UUID_KEY, player.getKey().toString());
            entry.putString(NAME_KEY, player.getValue());
            list.add(entry);
        }
        tag.put(PLAYERS, list);
        tag.putBoolean(LEGACY_IMPORT_COMPLETE, legacyImportComplete);
        return tag;
    }

    private static String cleanName(String name) {
        return name == null ? "" : name.trim();
    }

    public record Entry(UUID uuid, String name) {
    }
}
