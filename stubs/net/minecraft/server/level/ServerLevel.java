// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public class ServerLevel extends Level {
    private static final List<Watcher> WATCHERS = new CopyOnWriteArrayList<>();
    private static final List<ServerLevel> LOADED = new CopyOnWriteArrayList<>();

    private final MinecraftServer server;
    private final Path folder;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    // Pending block ticks and their due game time, in the order they were scheduled.
    private final Map<TickKey, Long> blockTicks = new LinkedHashMap<>();
    private final Set<BlockEventData> blockEvents = new LinkedHashSet<>();
    private final List<BlockEntity> unsentBlockEntities = new ArrayList<>();
    // Host-only: every sound played in this level, so they can be read.
    public final List<PlayedSound> playedSounds = new ArrayList<>();

    // Host-only: what a client mirror of the levels listens to.
    public interface Watcher {
        void blockChanged(ServerLevel level, BlockPos pos, BlockState state);

        void blockEntityChanged(ServerLevel level, BlockPos pos, @Nullable CompoundTag updateTag);

        void blockEvent(ServerLevel level, BlockPos pos, Block block, int type, int data);
    }

    public record PlayedSound(BlockPos pos, SoundEvent sound) {
    }

    // Host-only: the levels of one server folder; folder holds blocks.dat and data/.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.folder = folder;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
        load();
        LOADED.add(this);
    }

    // A new watcher first receives what is already there, as a joining client receives its chunks.
    public static void addWatcher(Watcher watcher) {
        WATCHERS.add(watcher);
        for (ServerLevel level : LOADED) {
            level.blockStates.forEach((pos, state) -> watcher.blockChanged(level, pos, state));
            level.blockEntities.forEach((pos, blockEntity) ->
                    watcher.blockEntityChanged(level, pos, blockEntity.getUpdateTag(level.registryAccess())));
        }
    }

    public static void clearWatchers() {
        WATCHERS.clear();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    // A player moving to another level stops being one of this level's entities.
    public void removePlayerImmediately(ServerPlayer player) {
        // Only the list entry goes; the game's version takes a removal reason and also marks the
        // player removed with it.
        entities.remove(player);
    }

    public List<ServerPlayer> players() {
        // A fresh list on each call, so later joins or leaves don't show in it; the game hands
        // back its own live list.
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public void tick() {
        setGameTime(getGameTime() + 1);
        // No fluid ticks follow here, though the game runs them straight after block ticks.
        runBlockTicks();
        chunkSource.tick();
        runBlockEvents();
        // Non-player entities are never ticked here; the game ticks them between block events and
        // block entities.
        tickBlockEntities();
        sendNewBlockEntities();
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.putIfAbsent(new TickKey(pos.immutable(), block), getGameTime() + delay);
    }

    private void runBlockTicks() {
        List<TickKey> due = new ArrayList<>();
        blockTicks.entrySet().removeIf(tick -> tick.getValue() <= getGameTime() && due.add(tick.getKey()));
        for (TickKey tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block())) {
                state.tick(this, tick.pos(), random);
            }
        }
    }

    @Override
    public void blockEvent(BlockPos pos, Block block, int eventId, int eventParam) {
        blockEvents.add(new BlockEventData(pos.immutable(), block, eventId, eventParam));
    }

    private void runBlockEvents() {
        while (!blockEvents.isEmpty()) {
            BlockEventData event = blockEvents.iterator().next();
            blockEvents.remove(event);
            BlockState state = getBlockState(event.pos());
            if (state.is(event.block()) && state.triggerEvent(this, event.pos(), event.type(), event.data())) {
                for (Watcher watcher : WATCHERS) {
                    watcher.blockEvent(this, event.pos(), event.block(), event.type(), event.data());
                }
            }
        }
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        super.setBlockEntity(blockEntity);
        unsentBlockEntities.add(blockEntity);
    }

    // After onLoad, new block entities reach clients with their update tag, as when their chunk is sent.
    private void sendNewBlockEntities() {
        List<BlockEntity> unsent = new ArrayList<>(unsentBlockEntities);
        unsentBlockEntities.clear();
        for (BlockEntity blockEntity : unsent) {
            if (!blockEntity.isRemoved() && getBlockEntity(blockEntity.getBlockPos()) == blockEntity) {
                CompoundTag updateTag = blockEntity.getUpdateTag(registryAccess());
                for (Watcher watcher : WATCHERS) {
                    watcher.blockEntityChanged(this, blockEntity.getBlockPos(), updateTag);
                }
            }
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (Watcher watcher : WATCHERS) {
            watcher.blockChanged(this, pos.immutable(), newState);
        }
    }

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Nothing is broadcast; player, source, volume and pitch are dropped, whereas the game
        // sends the sound to nearby players other than the given one.
        playedSounds.add(new PlayedSound(pos.immutable(), sound));
    }

    // Host entry point: every block within the radius and every entity within twice the radius is affected;
    // after ExplosionEvent.Detonate the blocks still listed are destroyed (with drops) and the entities
    // still listed, other than players, are removed.
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        // Blocks are chosen by distance alone, whatever their blast resistance, unlike the game's
        // ray-based search; with radius 1.5 the reach is 2 and a block counts when its centre lies
        // within 1.5 of the point.
        List<BlockPos> blocks = new ArrayList<>();
        int reach = (int) Math.ceil(radius);
        BlockPos center = BlockPos.containing(x, y, z);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    double ox = pos.getX() + 0.5D - x;
                    double oy = pos.getY() + 0.5D - y;
                    double oz = pos.getZ() + 0.5D - z;
                    if (ox * ox + oy * oy + oz * oz <= radius * radius && !getBlockState(pos).isAir()) {
                        blocks.add(pos);
                    }
                }
            }
        }
        Explosion explosion = new Explosion(blocks);
        double range = radius * 2.0D;
        List<Entity> affected = getEntities(source, new AABB(x - range, y - range, z - range, x + range, y + range, z + range));
        // Only Detonate is posted; the cancelable ExplosionEvent.Start that the game sends first
        // never fires here.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, affected));
        for (Entity entity : affected) {
            // Listed entities other than players are discarded; the game instead damages and
            // knocks back every listed entity, players included.
            if (!(entity instanceof Player)) {
                entity.discard();
            }
        }
        for (BlockPos pos : explosion.getToBlow()) {
            destroyBlock(pos, true);
        }
        return explosion;
    }

    private void load() {
        CompoundTag root;
        try {
            root = NbtIo.read(folder.resolve("blocks.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the blocks of " + dimension().location(), e);
        }
        if (root == null) {
            return;
        }
        setGameTime(root.getLong("GameTime"));
        ListTag blocks = root.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag entry = blocks.getCompound(i);
            BlockState state = readBlockState(entry.getCompound("State"));
            if (state != null && !state.isAir()) {
                blockStates.put(BlockPos.of(entry.getLong("Pos")), state);
            }
        }
        ListTag blockEntityTags = root.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockEntityTags.size(); i++) {
            CompoundTag tag = blockEntityTags.getCompound(i);
            BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, getBlockState(pos), tag, registryAccess());
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
        ListTag ticks = root.getList("Ticks", Tag.TAG_COMPOUND);
        for (int i = 0; i < ticks.size(); i++) {
            CompoundTag tick = ticks.getCompound(i);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tick.getString("Block")));
            if (block != null) {
                scheduleTick(BlockPos.of(tick.getLong("Pos")), block, tick.getInt("Delay"));
            }
        }
    }

    // Host-only: writes block states, block entities, pending block ticks and saved data to the level folder.
    public void save() {
        CompoundTag root = new CompoundTag();
        root.putLong("GameTime", getGameTime());
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> entry : blockStates.entrySet()) {
            CompoundTag block = new CompoundTag();
            block.putLong("Pos", entry.getKey().asLong());
            block.put("State", writeBlockState(entry.getValue()));
            blocks.add(block);
        }
        root.put("Blocks", blocks);
        ListTag blockEntityTags = new ListTag();
        for (BlockEntity blockEntity : blockEntities.values()) {
            if (!blockEntity.isRemoved()) {
                blockEntityTags.add(blockEntity.saveWithFullMetadata(registryAccess()));
            }
        }
        root.put("BlockEntities", blockEntityTags);
        ListTag ticks = new ListTag();
        blockTicks.forEach((key, due) -> {
            CompoundTag tick = new CompoundTag();
            tick.putLong("Pos", key.pos().asLong());
            tick.putString("Block", String.valueOf(BuiltInRegistries.BLOCK.getKey(key.block())));
            tick.putInt("Delay", (int) Math.max(1L, due - getGameTime()));
            ticks.add(tick);
        });
        root.put("Ticks", ticks);
        try {
            NbtIo.write(root, folder.resolve("blocks.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the blocks of " + dimension().location(), e);
        }
        dataStorage.save();
    }

    // Host-only: the server stopped; its levels no longer reach new watchers.
    public void close() {
        LOADED.remove(this);
        blockEntities.values().forEach(BlockEntity::setRemoved);
    }

    private static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        CompoundTag properties = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
            properties.putString(entry.getKey().getName(), valueName(entry.getKey(), entry.getValue()));
        }
        tag.put("Properties", properties);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }

    @Nullable
    private static BlockState readBlockState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
        if (block == null) {
            return null;
        }
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String name : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(name);
            if (property != null) {
                state = withValue(state, property, properties.getString(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String valueName) {
        return property.getValue(valueName).map(value -> state.setValue(property, value)).orElse(state);
    }

    private record TickKey(BlockPos pos, Block block) {
    }

    private record BlockEventData(BlockPos pos, Block block, int type, int data) {
    }
}
