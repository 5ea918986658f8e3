/*
 * Keeps a client-only, in-memory set of short-lived lightning strikes for the renderer to draw.
 * record stores a strike lasting STRIKE_TICKS game ticks with a per-strike seed. live prunes
 * expired strikes from the shared static map and returns the ones in the asking level's dimension.
 * Strike.alpha turns the time left into a per-frame fade value.
 */
package com.brimetra.senderchest.blockentity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class UpgradeLightningStrikeTracker {
	public static final int STRIKE_TICKS = 8;

	/**
	 * Keyed by dimension and position, so a new strike at the same spot replaces the earlier entry
	 * instead of stacking.
	 */
	private static final Map<StrikeKey, Strike> ACTIVE = new LinkedHashMap<>();

	private UpgradeLightningStrikeTracker() {
	}

	public static void record(Level level, BlockPos pos, int phase) {
		// Server-side calls are ignored; only client levels record strikes.
		if (!level.isClientSide()) {
			return;
		}

		long now = level.getGameTime();
		BlockPos immutablePos = pos.immutable();
		StrikeKey key = new StrikeKey(level.dimension(), immutablePos);
		// Seed mixes position, game time and phase so each strike gets its own value.
		long phaseSalt = phase == 1 ? 5712340375190126930L : 5712340374954853409L;
		long seed = immutablePos.asLong() ^ (now * 0x9E3779B97F4A7C15L) ^ phaseSalt;
		ACTIVE.put(key, new Strike(level.dimension(), immutablePos, seed, now, now + STRIKE_TICKS, phase));
	}

	public static List<Strike> live(Level level) {
		long now = level.getGameTime();
		ResourceKey<Level> dimension = level.dimension();
		List<Strike> result = new ArrayList<>();

		Iterator<Map.Entry<StrikeKey, Strike>> iterator = ACTIVE.entrySet().iterator();
		while (iterator.hasNext()) {
			Strike strike = iterator.next().getValue();
			// Expiry is checked against the caller's level time for strikes in every dimension,
			// not just the caller's.
			if (now >= strike.endGameTime()) {
				iterator.remove();
				continue;
			}
			if (strike.dimension().equals(dimension)) {
				result.add(strike);
			}
		}

		return result;
	}

	public record Strike(
			ResourceKey<Level> dimension,
			BlockPos pos,
			long seed,
			long startGameTime,
			long endGameTime,
			int phase
	) {
		public float alpha(Level level, float partialTick) {
			double now = level.getGameTime() + partialTick;
			if (now < this.startGameTime || now >= this.endGameTime) {
				return 0.0F;
			}

			double remaining = this.endGameTime - now;
			// Alpha stays 1 until the last two ticks, then falls linearly: with 1.5 ticks left it
			// is 1.5 / 2 = 0.75.
			return (float) Math.max(0.0D, Math.min(1.0D, remaining / 2.0D));
		}
	}

	private record StrikeKey(ResourceKey<Level> dimension, BlockPos pos) {
	}
}
