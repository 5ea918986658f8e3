// Stand-in for NeoForge 21.1: plain replacement so the mod runs without NeoForge.
package net.neoforged.neoforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * Detonate returns the explosion's to-blow blocks and the given entities; unlike NeoForge's, this
 * stub has no getExplosion.
 */
public abstract class ExplosionEvent extends Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public static class Detonate extends ExplosionEvent {
        private final Explosion explosion;
        private final List<Entity> entityList;

        public Detonate(Level level, Explosion explosion, List<Entity> entityList) {
            super(level);
            this.explosion = explosion;
            this.entityList = entityList;
        }

        public List<BlockPos> getAffectedBlocks() {
            return explosion.getToBlow();
        }

        public List<Entity> getAffectedEntities() {
            return entityList;
        }
    }
}
