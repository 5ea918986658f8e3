// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

// Chunk tickets of one level. Every stand-in chunk stays loaded, so tickets are only kept until removed or timed out.
public class ServerChunkCache {
    private final ServerLevel level;
    // Each ticket and the game time it was last added.
    private final Map<Ticket, Long> tickets = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.put(new Ticket(type, pos, distance, value, forceTicks), level.getGameTime());
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.remove(new Ticket(type, pos, distance, value, forceTicks));
    }

    // The tickets held on one chunk, as "type: value" entries.
    public String getChunkDebugData(ChunkPos pos) {
        List<String> held = new ArrayList<>();
        for (Ticket ticket : tickets.keySet()) {
            if (ticket.pos().equals(pos)) {
                held.add(ticket.type() + ": " + ticket.value());
            }
        }
        return held.toString();
    }

    /**
     * Only expires tickets; the game's chunk cache also loads, saves and ticks chunks here.
     */
    void tick() {
        long now = level.getGameTime();
        tickets.entrySet().removeIf(ticket -> ticket.getKey().type().timeout() != 0L
                && now - ticket.getValue() > ticket.getKey().type().timeout());
    }

    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value, boolean forceTicks) {
    }
}
