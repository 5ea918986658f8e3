// Stand-in for Minecraft 1.21.1 (net.minecraft): plain replacement so the mod runs without the game.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who asks for a shape; the mod's shapes do not depend on it, so every context is alike. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }

    static CollisionContext of(Entity entity) {
        return empty();
    }
}
