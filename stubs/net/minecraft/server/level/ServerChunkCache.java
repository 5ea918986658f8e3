// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

// Chunk tickets of one level. Every stand-in chunk stays loaded, so tickets are only kept until removed or timed out.
public class ServerChunkCache {
    private final ServerLevel level;
    private final List<Ticket<?>> tickets = new ArrayList<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        Ticket<T> ticket = find(type, pos, distance, value, forceTicks);
        if (ticket != null) {
            ticket.createdTick = level.getGameTime();
        } else {
            tickets.add(new Ticket<>(type, pos, distance, value, forceTicks, level.getGameTime()));
        }
    }

    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        tickets.remove(find(type, pos, distance, value, forceTicks));
    }

    // The tickets held on one chunk, as "type: value" entries.
    public String getChunkDebugData(ChunkPos pos) {
        List<String> held = new ArrayList<>();
        for (Ticket<?> ticket : tickets) {
            if (ticket.pos.equals(pos)) {
                held.add(ticket.type + ": " + ticket.value);
            }
        }
        return held.toString();
    }

    void tick() {
        long now = level.getGameTime();
        tickets.removeIf(ticket -> ticket.type.timeout() != 0L && now - ticket.createdTick > ticket.type.timeout());
    }

    @SuppressWarnings("unchecked")
    private <T> Ticket<T> find(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks) {
        for (Ticket<?> ticket : tickets) {
            if (ticket.type == type && ticket.pos.equals(pos) && ticket.distance == distance && ticket.forceTicks == forceTicks
                    && type.getComparator().compare((T) ticket.value, value) == 0) {
                return (Ticket<T>) ticket;
            }
        }
        return null;
    }

    private static final class Ticket<T> {
        private final TicketType<T> type;
        private final ChunkPos pos;
        private final int distance;
        private final T value;
        private final boolean forceTicks;
        private long createdTick;

        private Ticket(TicketType<T> type, ChunkPos pos, int distance, T value, boolean forceTicks, long createdTick) {
            this.type = type;
            this.pos = pos;
            this.distance = distance;
            this.value = value;
            this.forceTicks = forceTicks;
            this.createdTick = createdTick;
        }
    }
}
