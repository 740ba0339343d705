/*
 * Decides whether an island candidate becomes an alpine island and finds the Y its stamp is placed
 * at. `selected` needs the alpine option on, a maximum diameter of at least 91 and a passing
 * chance roll on the candidate seed, and it gives way whenever the decorated island also selects
 * the candidate, so no candidate is both. `height` derives a base Y from the candidate seed, then
 * rejects it with `Integer.MIN_VALUE` if the footprint reaches the spawn exclusion circle, the
 * stamp leaves the build range, or `terrainFits` finds ground too close. Each result, including a
 * rejection, is kept in a shared least-recently-used map guarded by its own lock.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.config.ZalmerexConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/** Selects alpine island candidates and caches the base height each one is placed at. */
public final class AlpineIslandGenerator {
    /**
     * Cache key holding the per-call inputs that change the answer: generator, random state,
     * candidate, spawn column, exclusion radius and scaled size. A new spawn or config value
     * therefore gets a fresh entry.
     */
    private record Key(Object generator, Object random, IslandCandidateResolver.Candidate candidate,
                       int spawnX, int spawnZ, int exclusion, int size) {}
    /**
     * The third constructor argument `true` makes the map keep access order, so `get` moves an
     * entry to the end. `removeEldestEntry` then drops the least recently used entry once there
     * are more than 64. Because `get` reorders the map, reads need the lock as well as writes.
     */
    private static final Map<Key, Integer> HEIGHTS = new LinkedHashMap<>(64, .75f, true) {
        protected boolean removeEldestEntry(Map.Entry<Key,Integer> entry) { return size() > 64; }
    };

    private AlpineIslandGenerator() {}

    public static int size(IslandCandidateResolver.Candidate candidate) {
        return AlpineIslandPlacement.size(candidate.seed(), ZalmerexConfig.MAX_DIAMETER.get());
    }

    /**
     * The candidate must pass every test, and the decorated check comes last, so the alpine island
     * always yields to a decorated one on the same candidate.
     */
    public static boolean selected(long worldSeed, IslandCandidateResolver.Candidate candidate) {
        return ZalmerexConfig.ALPINE.get() && ZalmerexConfig.MAX_DIAMETER.get() >= 91
                && AlpineIslandPlacement.rolled(candidate.seed(), ZalmerexConfig.ALPINE_CHANCE.get())
                && !DecoratedIslandGenerator.selected(worldSeed, candidate);
    }

    public static int height(WorldGenLevel level, ChunkGenerator generator, IslandCandidateResolver.Candidate candidate) {
        BlockPos spawn = level.getLevel().getSharedSpawnPos();
        RandomState random = level.getLevel().getChunkSource().randomState();
        // The size is part of the key because the footprint bound, and with it the spawn and
        // terrain checks, depends on it.
        Key key = new Key(generator, random, candidate, spawn.getX(), spawn.getZ(),
                ZalmerexConfig.SPAWN.get(), size(candidate));
        // Lookup, computation and store all happen under one lock, so concurrent callers compute
        // each key once, but terrain sampling for different candidates is serialised.
        synchronized (HEIGHTS) {
            Integer cached = HEIGHTS.get(key);
            if (cached != null) return cached;
            // Template row `ANCHOR_Y` lands on this Y, so the stamp covers world Y from `height -
            // ANCHOR_Y` up to `height - ANCHOR_Y + HEIGHT`.
            int height = AlpineIslandPlacement.baseY(candidate.seed());
            // Doubles keep the squared distances from overflowing int far from the origin.
            double dx = (double) candidate.x() - spawn.getX(), dz = (double) candidate.z() - spawn.getZ();
            // With exclusion E and footprint bound B, the centre must be at least E + B blocks
            // from spawn. Short-circuiting puts `terrainFits`, the costly check, last, so it runs
            // only when the cheaper tests pass.
            if (dx * dx + dz * dz < Math.pow(ZalmerexConfig.SPAWN.get()
                    + AlpineIslandPlacement.bound(size(candidate)), 2)
                    || (height - AlpineIslandTemplate.ANCHOR_Y) < level.getMinBuildHeight()
                    || (height - AlpineIslandTemplate.ANCHOR_Y + AlpineIslandTemplate.HEIGHT) > level.getMaxBuildHeight()
                    || !terrainFits(level, generator, random, candidate, height))
                height = Integer.MIN_VALUE;
            // Rejections are cached too, so later chunks of the same candidate do not sample
            // terrain again.
            HEIGHTS.put(key, height);
            return height;
        }
    }

    /** Natural terrain must stay at least 32 blocks below the stamp across its whole footprint. */
    public static boolean terrainFits(WorldGenLevel level, ChunkGenerator generator, RandomState random,
                                      IslandCandidateResolver.Candidate candidate, int height) {
        // Ground must lie strictly below the stamp's lowest row minus 32.
        int minimumGroundY = height - AlpineIslandTemplate.ANCHOR_Y - 32;
        int bound = AlpineIslandPlacement.bound(size(candidate));
        // Ceiling of 2·bound/8. With bound 56 this gives 15 steps, and 16 × 16 samples at offsets
        // −56, −48 … 56. Step 15 would land on 64 and is clamped back to 56, so the far edge is
        // always sampled.
        int steps = (bound * 2 + 7) / 8;
        for (int zStep = 0; zStep <= steps; zStep++)
            for (int xStep = 0; xStep <= steps; xStep++) {
                int dx = Math.min(bound, -bound + xStep * 8);
                int dz = Math.min(bound, -bound + zStep * 8);
                int ground = generator.getBaseHeight(candidate.x() + dx, candidate.z() + dz,
                        Heightmap.Types.WORLD_SURFACE_WG, level, random);
                // The first sample that reaches the limit rejects the whole footprint.
                if (ground >= minimumGroundY) return false;
            }
        return true;
    }
}
