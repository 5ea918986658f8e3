// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators live only in memory here, while the game keeps them in ops.json across restarts.
     */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // Host-only form: the player joins its level, gets its saved data back, then PlayerLoggedInEvent fires.
    public void placeNewPlayer(ServerPlayer player) {
        server.getProfileCache().add(player.getGameProfile());
        load(player);
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public List<ServerPlayer> getPlayers() {
        // A copy is returned, so later joins don't show in it; the game hands out its live list.
        return List.copyOf(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public void op(GameProfile profile) {
        ops.add(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    // playerdata/<uuid>.dat keeps each player's NeoForge persistent data.
    public void saveAll() {
        for (ServerPlayer player : players) {
            CompoundTag tag = new CompoundTag();
            // Only the NeoForgeData tag is written, while the game's player file also keeps
            // position, inventory and the rest of the entity's data.
            tag.put("NeoForgeData", player.getPersistentData().copy());
            try {
                NbtIo.write(tag, playerFile(player));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save player data of " + player.getGameProfile().getName(), e);
            }
        }
    }

    private void load(ServerPlayer player) {
        try {
            CompoundTag tag = NbtIo.read(playerFile(player));
            if (tag != null) {
                player.getPersistentData().merge(tag.getCompound("NeoForgeData"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read player data of " + player.getGameProfile().getName(), e);
        }
    }

    private Path playerFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }
}
