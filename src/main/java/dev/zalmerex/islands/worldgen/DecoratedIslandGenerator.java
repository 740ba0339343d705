/*
 * Decides whether a candidate becomes a decorated island and finds its base Y, using the same
 * memoised pattern as the alpine generator. `selected` delegates to `DecoratedIslandPlacement`
 * with the config settings, chance and spacing, after the decorated option is checked. `height`
 * rejects a seed-derived base Y with `Integer.MIN_VALUE` when the fixed footprint bound reaches
 * the spawn exclusion circle, when the stamp plus its deepest stone extension leaves the build
 * range, or when terrain comes within 48 blocks of that extension. Results are cached in a shared
 * 64-entry least-recently-used map keyed by generator, random state, world seed, candidate, spawn
 * and exclusion.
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

public final class DecoratedIslandGenerator {
    /**
     * The key includes the world seed but no size, because the decorated footprint is fixed.
     */
    private record Key(Object generator, Object random, long seed,
                       IslandCandidateResolver.Candidate candidate, int spawnX, int spawnZ, int exclusion) {}
    /**
     * Access-ordered map: `get` reorders entries, so every access happens under the lock and the
     * least recently used entry is evicted past 64.
     */
    private static final Map<Key, Integer> HEIGHTS = new LinkedHashMap<>(64, .75f, true) {
        protected boolean removeEldestEntry(Map.Entry<Key,Integer> entry) { return size() > 64; }
    };
    private DecoratedIslandGenerator() {}

    public static boolean selected(long seed, IslandCandidateResolver.Candidate candidate) {
        return ZalmerexConfig.DECORATED.get() && DecoratedIslandPlacement.selected(
                seed, candidate, ZalmerexConfig.settings(), ZalmerexConfig.DECORATED_CHANCE.get(),
                ZalmerexConfig.DECORATED_SPACING.get());
    }

    public static int height(WorldGenLevel level, ChunkGenerator generator, IslandCandidateResolver.Candidate candidate) {
        BlockPos spawn = level.getLevel().getSharedSpawnPos();
        RandomState random = level.getLevel().getChunkSource().randomState();
        Key key = new Key(generator, random, level.getSeed(), candidate,
                spawn.getX(), spawn.getZ(), ZalmerexConfig.SPAWN.get());
        // One lock covers the lookup, computation and store, so each key is computed once but
        // terrain sampling is serialised.
        synchronized (HEIGHTS) {
            Integer cached = HEIGHTS.get(key);
            if (cached != null) return cached;
            int height = DecoratedIslandPlacement.baseY(candidate.seed());
            double dx = (double) candidate.x() - spawn.getX(), dz = (double) candidate.z() - spawn.getZ();
            // The range runs from the deepest extension row up to the top of the template.
            if (dx * dx + dz * dz < Math.pow(ZalmerexConfig.SPAWN.get() + DecoratedIslandTemplate.BOUND, 2)
                    || height - DecoratedIslandTemplate.ANCHOR_Y - DecoratedIslandTemplate.EXTRA_DEPTH
                            < level.getMinBuildHeight()
                    || height - DecoratedIslandTemplate.ANCHOR_Y + DecoratedIslandTemplate.HEIGHT
                            > level.getMaxBuildHeight()) height = Integer.MIN_VALUE;
            // Terrain is sampled only when the cheaper checks have passed.
            if (height != Integer.MIN_VALUE && !terrainFits(level, generator, random, candidate, height))
                height = Integer.MIN_VALUE;
            HEIGHTS.put(key, height);
            return height;
        }
    }

    /** Natural terrain must stay at least 48 blocks below the deepest possible stone extension. */
    public static boolean terrainFits(WorldGenLevel level, ChunkGenerator generator, RandomState random,
                                      IslandCandidateResolver.Candidate candidate, int height) {
        // Works out to height − 121; every sample must lie strictly below it.
        int minimumGroundY = height - DecoratedIslandTemplate.ANCHOR_Y
                - DecoratedIslandTemplate.EXTRA_DEPTH - 48;
        // A 17 × 19 grid spaced 8 apart, clamped to the last row and column. Column 18 gives 144,
        // clamped to 140, and row 16 gives 128, clamped to 124, so the far edges are always
        // sampled.
        for (int row = 0; row <= 16; row++)
            for (int column = 0; column <= 18; column++) {
                int x = Math.min(column * 8, DecoratedIslandTemplate.WIDTH - 1);
                int z = Math.min(row * 8, DecoratedIslandTemplate.LENGTH - 1);
                // Sample points are template-corner coordinates, shifted by the anchor into world
                // space, so the grid covers the off-centre rectangle rather than a square around
                // the candidate.
                int ground = generator.getBaseHeight(candidate.x() - DecoratedIslandTemplate.ANCHOR_X + x,
                        candidate.z() - DecoratedIslandTemplate.ANCHOR_Z + z,
                        Heightmap.Types.WORLD_SURFACE_WG, level, random);
                if (ground >= minimumGroundY) return false;
            }
        return true;
    }
}
