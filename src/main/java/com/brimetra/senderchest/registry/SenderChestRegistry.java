/*
 * Keeps a server-wide record of placed Senderchests keyed by UUID, saved in the overworld's data
 * storage. Beside the placed entries it keeps the last name seen for every id, including removed
 * ones, and a set of unordered id pairs marked as disconnected. Loading drops unreadable or
 * obsolete records and marks the data dirty so the next save rewrites it. Each mutator calls
 * setDirty only when something actually changed. The busy set lives only in memory and is never
 * saved.
 */
package com.brimetra.senderchest.registry;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public final class SenderChestRegistry extends SavedData {
    private static final String DATA_NAME = "senderchest_registry";
    private static final String ENTRIES = "Entries";
    private static final String KNOWN_NAMES = "KnownNames";
    private static final String DISCONNECTED_LINKS = "DisconnectedLinks";
    private static final String ID = "Id";
    private static final String FIRST_ID = "FirstId";
    private static final String SECOND_ID = "SecondId";
    private static final String STATE = "State";
    private static final String DIMENSION = "Dimension";
    private static final String POS = "Pos";
    private static final String NAME = "Name";
    private static final String ALLOW_REMOTE_SWAPS = "AllowRemoteSwaps";
    private static final String DIMENSIONAL_UPGRADED = "DimensionalUpgraded";

    private static final SavedData.Factory<SenderChestRegistry> FACTORY =
            new SavedData.Factory<>(SenderChestRegistry::new, SenderChestRegistry::load);

    /**
     * Insertion-ordered, so save writes entries in the order their ids were first added.
     */
    private final Map<UUID, Entry> entries = new LinkedHashMap<>();
    /**
     * Survives removePlaced, so a chest's name is still known after it leaves entries.
     */
    private final Map<UUID, String> knownNames = new LinkedHashMap<>();
    /**
     * LinkPair.of stores each pair in sorted order, so (a, b) and (b, a) count as one link.
     */
    private final Set<LinkPair> disconnectedLinks = new HashSet<>();
    /**
     * Filled only through setBusy and not written by save, so every id starts not busy after a
     * restart.
     */
    private final Set<UUID> busyIds = new HashSet<>();

    /**
     * Stored on the overworld whatever the caller's dimension, so there is one registry per
     * server. computeIfAbsent loads it from disk, or creates an empty one on first access.
     */
    public static SenderChestRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public static SenderChestRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        SenderChestRegistry data = new SenderChestRegistry();
        boolean migrated = false;

        // Known names load first so that an entry without its own Name can fall back to them
        // below.
        if (tag.contains(KNOWN_NAMES, Tag.TAG_LIST)) {
            ListTag names = tag.getList(KNOWN_NAMES, Tag.TAG_COMPOUND);
            for (int i = 0; i < names.size(); i++) {
                CompoundTag nameTag = names.getCompound(i);
                try {
                    UUID id = UUID.fromString(nameTag.getString(ID));
                    String name = nameTag.contains(NAME, Tag.TAG_STRING) ? nameTag.getString(NAME) : "Senderchest";
                    data.knownNames.put(id, cleanName(name));
                } catch (IllegalArgumentException ignored) {
                    migrated = true;
                }
            }
        }

        if (tag.contains(DISCONNECTED_LINKS, Tag.TAG_LIST)) {
            ListTag links = tag.getList(DISCONNECTED_LINKS, Tag.TAG_COMPOUND);
            for (int i = 0; i < links.size(); i++) {
                CompoundTag linkTag = links.getCompound(i);
                try {
                    UUID first = UUID.fromString(linkTag.getString(FIRST_ID));
                    UUID second = UUID.fromString(linkTag.getString(SECOND_ID));
                    // Self-links are discarded quietly, without setting migrated.
                    if (!first.equals(second)) {
                        data.disconnectedLinks.add(LinkPair.of(first, second));
                    }
                } catch (IllegalArgumentException ignored) {
                    migrated = true;
                }
            }
        }

        // Without an Entries list, the names and links read so far are still returned.
        if (!tag.contains(ENTRIES, Tag.TAG_LIST)) {
            if (migrated) {
                data.setDirty();
            }
            return data;
        }
        ListTag entries = tag.getList(ENTRIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entryTag = entries.getCompound(i);
            UUID id;
            try {
                id = UUID.fromString(entryTag.getString(ID));
            } catch (IllegalArgumentException ignored) {
                migrated = true;
                continue;
            }
            // Name precedence is the entry's own Name, then a known name for the id, then the
            // default. The result also overwrites the known name.
            String name = cleanName(entryTag.contains(NAME, Tag.TAG_STRING)
                    ? entryTag.getString(NAME)
                    : data.knownNames.getOrDefault(id, "Senderchest"));
            data.knownNames.put(id, name);
            String state = entryTag.contains(STATE, Tag.TAG_STRING)
                    ? entryTag.getString(STATE)
                    : RegistryState.PLACED.name();
            // PACKED records and any unknown state are dropped rather than loaded. Either case
            // sets migrated, so the next save leaves them out.
            if (RegistryState.PACKED.name().equals(state)) {
                migrated = true;
                continue;
            }
            if (!RegistryState.PLACED.name().equals(state)) {
                migrated = true;
                continue;
            }

            ResourceLocation dimensionId = ResourceLocation.tryParse(entryTag.getString(DIMENSION));
            // tryParse returns null for an unparseable dimension, and a missing Pos leaves no
            // location, so either kind of entry is dropped.
            if (dimensionId == null || !entryTag.contains(POS, Tag.TAG_LONG)) {
                migrated = true;
                continue;
            }
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
            // The missing flags default differently: an absent AllowRemoteSwaps reads as true, and
            // an absent DimensionalUpgraded reads as false.
            boolean allowRemoteSwaps = !entryTag.contains(ALLOW_REMOTE_SWAPS, Tag.TAG_BYTE)
                    || entryTag.getBoolean(ALLOW_REMOTE_SWAPS);
            boolean dimensionalUpgraded = entryTag.contains(DIMENSIONAL_UPGRADED, Tag.TAG_BYTE)
                    && entryTag.getBoolean(DIMENSIONAL_UPGRADED);
            data.entries.put(id, Entry.placed(
                    dimension,
                    BlockPos.of(entryTag.getLong(POS)),
                    name,
                    allowRemoteSwaps,
                    dimensionalUpgraded
            ));
        }

        if (migrated) {
            data.setDirty();
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Every entry is written with state PLACED, because only placed chests are held in memory.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> mapEntry : entries.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString(ID, mapEntry.getKey().toString());
            Entry entry = mapEntry.getValue();
            entryTag.putString(STATE, RegistryState.PLACED.name());
            entryTag.putString(NAME, entry.name());
            entryTag.putString(DIMENSION, entry.dimension().location().toString());
            entryTag.putLong(POS, entry.pos().asLong());
            entryTag.putBoolean(ALLOW_REMOTE_SWAPS, entry.allowRemoteSwaps());
            entryTag.putBoolean(DIMENSIONAL_UPGRADED, entry.dimensionalUpgraded());
            list.add(entryTag);
        }
        tag.put(ENTRIES, list);

        ListTag names = new ListTag();
        for (Map.Entry<UUID, String> mapEntry : knownNames.entrySet()) {
            CompoundTag nameTag = new CompoundTag();
            nameTag.putString(ID, mapEntry.getKey().toString());
            // Names pass through cleanName again, so a blank value is saved as the default.
            nameTag.putString(NAME, cleanName(mapEntry.getValue()));
            names.add(nameTag);
        }
        tag.put(KNOWN_NAMES, names);

        ListTag links = new ListTag();
        // HashSet iteration order is unspecified, so the order of the link list can differ between
        // saves.
        for (LinkPair pair : disconnectedLinks) {
            CompoundTag linkTag = new CompoundTag();
            linkTag.putString(FIRST_ID, pair.first().toString());
            linkTag.putString(SECOND_ID, pair.second().toString());
            links.add(linkTag);
        }
        tag.put(DISCONNECTED_LINKS, links);
        return tag;
    }

    /**
     * Registers or refreshes a placed chest. If the id is already placed in a different dimension
     * or position, nothing changes and DUPLICATE_PLACED is returned. Otherwise the entry is
     * written only when it differs. A first claim compares against null and always counts as a
     * change, while reclaiming with identical values leaves the data clean.
     */
    public ClaimResult claimPlaced(
            UUID id,
            ResourceKey<Level> dimension,
            BlockPos pos,
            String name,
            boolean allowRemoteSwaps,
            boolean dimensionalUpgraded
    ) {
        Entry existing = entries.get(id);
        if (existing != null && !existing.matches(dimension, pos)) {
            return ClaimResult.DUPLICATE_PLACED;
        }

        String cleanName = cleanName(name);
        Entry replacement = Entry.placed(dimension, pos, cleanName, allowRemoteSwaps, dimensionalUpgraded);
        boolean changed = !replacement.equals(existing);
        if (changed) {
            entries.put(id, replacement);
        }
        // The known name is kept in step even when the entry itself is unchanged.
        if (!cleanName.equals(knownNames.get(id))) {
            knownNames.put(id, cleanName);
            changed = true;
        }
        if (changed) {
            setDirty();
        }
        return ClaimResult.CLAIMED;
    }

    /**
     * Removes an entry only if it is recorded at exactly this dimension and position, so a call
     * for an old location leaves a chest placed elsewhere alone. The name stays in knownNames and
     * the busy flag is cleared.
     */
    public boolean removePlaced(UUID id, ResourceKey<Level> dimension, BlockPos pos) {
        Entry existing = entries.get(id);
        if (existing != null && existing.matches(dimension, pos)) {
            entries.remove(id);
            busyIds.remove(id);
            knownNames.put(id, cleanName(existing.name()));
            setDirty();
            return true;
        }
        return false;
    }

    /**
     * Behaves exactly like removePlaced; it only delegates.
     */
    public boolean removePlacedIfMatches(UUID id, ResourceKey<Level> dimension, BlockPos pos) {
        return removePlaced(id, dimension, pos);
    }

    @Nullable
    public Entry getEntry(UUID id) {
        return entries.get(id);
    }

    /**
     * Returns null for an id never seen. Otherwise it returns the stored name, with a blank value
     * replaced by the default.
     */
    @Nullable
    public String getKnownName(UUID id) {
        String name = knownNames.get(id);
        return name == null ? null : cleanName(name);
    }

    /**
     * Rejects null ids and self-links. Returns true only when the pair is newly added; marking (A,
     * B) after (B, A) returns false because LinkPair.of orders both the same way.
     */
    public boolean markDisconnected(UUID first, UUID second) {
        if (first == null || second == null || first.equals(second)) {
            return false;
        }
        boolean changed = disconnectedLinks.add(LinkPair.of(first, second));
        if (changed) {
            setDirty();
        }
        return changed;
    }

    public boolean clearDisconnected(UUID first, UUID second) {
        if (first == null || second == null || first.equals(second)) {
            return false;
        }
        boolean changed = disconnectedLinks.remove(LinkPair.of(first, second));
        if (changed) {
            setDirty();
        }
        return changed;
    }

    /**
     * Scans every pair, so the cost grows with the number of disconnected links. Returns a new
     * set, which is empty for a null id.
     */
    public Set<UUID> getDisconnectedPeers(UUID id) {
        Set<UUID> peers = new HashSet<>();
        if (id == null) {
            return peers;
        }
        for (LinkPair pair : disconnectedLinks) {
            if (pair.first().equals(id)) {
                peers.add(pair.second());
            } else if (pair.second().equals(id)) {
                peers.add(pair.first());
            }
        }
        return peers;
    }

    /**
     * Records the name even for an id with no placed entry, so knownNames can change for a removed
     * chest. The placed entry is rebuilt only if it exists and differs.
     */
    public void updateName(UUID id, String name) {
        String cleanName = cleanName(name);
        boolean changed = !cleanName.equals(knownNames.get(id));
        knownNames.put(id, cleanName);

        Entry existing = entries.get(id);
        if (existing != null) {
            Entry replacement = Entry.placed(
                    existing.dimension(),
                    existing.pos(),
                    cleanName,
                    existing.allowRemoteSwaps(),
                    existing.dimensionalUpgraded()
            );
            if (!replacement.equals(existing)) {
                entries.put(id, replacement);
                changed = true;
            }
        }
        if (changed) {
            setDirty();
        }
    }

    /**
     * Does nothing for an id that is not placed or already has this value. Because entries are
     * records, a new Entry replaces the old one.
     */
    public void updateRemoteSwaps(UUID id, boolean allowRemoteSwaps) {
        Entry existing = entries.get(id);
        if (existing == null || existing.allowRemoteSwaps() == allowRemoteSwaps) {
            return;
        }
        entries.put(id, Entry.placed(
                existing.dimension(),
                existing.pos(),
                existing.name(),
                allowRemoteSwaps,
                existing.dimensionalUpgraded()
        ));
        setDirty();
    }

    /**
     * Follows the same rules as updateRemoteSwaps, for the dimensional upgrade flag.
     */
    public void updateDimensionalUpgrade(UUID id, boolean dimensionalUpgraded) {
        Entry existing = entries.get(id);
        if (existing == null || existing.dimensionalUpgraded() == dimensionalUpgraded) {
            return;
        }
        entries.put(id, Entry.placed(
                existing.dimension(),
                existing.pos(),
                existing.name(),
                existing.allowRemoteSwaps(),
                dimensionalUpgraded
        ));
        setDirty();
    }

    /**
     * Changes only the in-memory busy set and never marks the data dirty. A null id is ignored.
     */
    public void setBusy(UUID id, boolean busy) {
        if (id == null) {
            return;
        }
        if (busy) {
            busyIds.add(id);
        } else {
            busyIds.remove(id);
        }
    }

    public boolean isBusy(UUID id) {
        return id != null && busyIds.contains(id);
    }

    public int size() {
        return entries.size();
    }

    /**
     * Null or whitespace-only names become "Senderchest". Any other name is kept as is, including
     * leading or trailing spaces.
     */
    private static String cleanName(String name) {
        return name == null || name.isBlank() ? "Senderchest" : name;
    }

    /**
     * PACKED is recognised only while loading, where such records are discarded.
     */
    public enum RegistryState {
        PLACED,
        PACKED
    }

    public enum ClaimResult {
        CLAIMED,
        DUPLICATE_PLACED
    }

    private record LinkPair(UUID first, UUID second) {
        /**
         * Orders the ids by UUID.compareTo so that equality and hashing ignore argument order;
         * of(b, a) and of(a, b) give equal pairs.
         */
        private static LinkPair of(UUID a, UUID b) {
            return a.compareTo(b) <= 0 ? new LinkPair(a, b) : new LinkPair(b, a);
        }
    }

    /**
     * Immutable snapshot of a placed chest. Changing any field means building a new Entry.
     */
    public record Entry(
            ResourceKey<Level> dimension,
            BlockPos pos,
            String name,
            boolean allowRemoteSwaps,
            boolean dimensionalUpgraded
    ) {
        /**
         * Normalises the name with cleanName and stores pos.immutable(), so later changes to a
         * mutable position passed in don't reach the entry.
         */
        public static Entry placed(ResourceKey<Level> dimension, BlockPos pos, String name, boolean allowRemoteSwaps, boolean dimensionalUpgraded) {
            return new Entry(dimension, pos.immutable(), cleanName(name), allowRemoteSwaps, dimensionalUpgraded);
        }

        /**
         * Always returns PLACED, because only placed chests are held as entries.
         */
        public RegistryState state() {
            return RegistryState.PLACED;
        }

        /**
         * Compares both dimension and position, so the same coordinates in another dimension do
         * not match.
         */
        public boolean matches(ResourceKey<Level> dimension, BlockPos pos) {
            return this.dimension.equals(dimension) && this.pos.equals(pos);
        }
    }
}
