/*
 * Decides whether a candidate becomes a procedural island and at what base height, by sampling the
 * chunk generator's heightmaps and biome source. resolve builds a key from everything that affects
 * the answer and memoizes the result per thread. evaluate runs the checks in order: spawn
 * exclusion, ocean footprint for ocean families, a 3x3 biome vote with rejections, a 7x7 height
 * scan and finally altitude. A null result means rejection. oceanFootprint adapts the generator to
 * the OceanFootprint.Surface callbacks.
 */
package dev.zalmerex.islands.worldgen;

import com.mojang.logging.LogUtils;

import dev.zalmerex.islands.biome.IslandBiomeProfile;
import dev.zalmerex.islands.biome.IslandBiomeResolver;
import dev.zalmerex.islands.config.ZalmerexConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public final class IslandHeightResolver
{
    /**
     * Record equality over all components means that a change in seed, spawn position, exclusion
     * radius, blacklist contents or prototype flag produces a separate cache entry.
     */
    private record Key(Object randomState, Object generator, long seed, IslandCandidateResolver.Candidate candidate, int spawnX, int spawnZ, int exclusion, Object blacklist, boolean prototype)
    {
    }

    // Per-thread LRU cache of resolved islands, capped at 128 entries
    private static final ThreadLocal<Map<Key, Optional<IslandParameters>>> CACHE = ThreadLocal.withInitial(() -> new LinkedHashMap<Key, Optional<IslandParameters>>(128, 0.75f, true)
    {
        // The map is in access order because of the true constructor argument, so lookups refresh
        // an entry's recency. Once a put makes the size 129, the least recently used entry is
        // dropped.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Key, Optional<IslandParameters>> e)
        {
            return size() > 128;
        }
    });

    private IslandHeightResolver()
    {
    }

    /**
     * Each thread has its own map, so worker threads share no state. The result is wrapped in
     * Optional because computeIfAbsent stores nothing when the function returns null, which would
     * make rejected candidates be recomputed on every call.
     */
    public static IslandParameters resolve(WorldGenLevel region, ChunkGenerator generator, IslandCandidateResolver.Candidate c)
    {
        BlockPos spawn = region.getLevel().getSharedSpawnPos();
        RandomState random = region.getLevel().getChunkSource().randomState();
        Key key = new Key(random, generator, region.getSeed(), c, spawn.getX(), spawn.getZ(), ZalmerexConfig.SPAWN.get(), ListCopy.blacklist(), ZalmerexConfig.PROTOTYPE.get());
        return CACHE.get().computeIfAbsent(key, k -> Optional.ofNullable(compute(region, generator, c))).orElse(null);
    }

    private static class ListCopy
    {
        // Immutable snapshot so config changes produce a different cache key
        static Object blacklist()
        {
            // List.copyOf compares by elements, so the same blacklist entries always yield equal
            // keys, while any edit yields a new key.
            return List.copyOf(ZalmerexConfig.BLACKLIST.get());
        }
    }

    private static IslandParameters compute(WorldGenLevel region, ChunkGenerator generator, IslandCandidateResolver.Candidate c)
    {
        // Uses the level's own RandomState, the same one placed in the cache key.
        return evaluate(region, generator, region.getLevel().getChunkSource().randomState(), c);
    }

    public static IslandParameters evaluate(WorldGenLevel region, ChunkGenerator generator, RandomState random, IslandCandidateResolver.Candidate c)
    {
        BlockPos spawn = region.getLevel().getSharedSpawnPos();
        double dx = c.x() - (double) spawn.getX();
        double dz = c.z() - (double) spawn.getZ();
        // Compares squared distances, so no square root is needed. With SPAWN 512 and bound 100, a
        // center closer than 612 blocks to spawn is rejected.
        if (dx * dx + dz * dz < Math.pow(ZalmerexConfig.SPAWN.get() + c.bound(), 2.0))
            return null;

        int[] votes = new int[IslandBiomeProfile.values().length];
        int maximum = Integer.MIN_VALUE;
        int center = 0;
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(c);
        boolean ocean = c.family() == IslandFamily.OCEAN_TERRACES;
        // Ocean families must pass the footprint test first. They then skip the ocean, river and
        // blacklist rejections and always use the MEADOW profile.
        if (ocean && !oceanFootprint(region, generator, random, c))
            return null;
        // A 3x3 grid at shape-local offsets -0.5, 0 and 0.5. Each sample raises maximum and reads
        // the biome at its surface height, converted to quart coordinates by floorDiv with 4.
        for (int iz = -1; iz <= 1; iz++)
            for (int ix = -1; ix <= 1; ix++)
            {
                int x = shape.worldX(ix * 0.5, iz * 0.5);
                int z = shape.worldZ(ix * 0.5, iz * 0.5);
                int height = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, region, random);
                maximum = Math.max(maximum, height);
                Holder<Biome> biome = generator.getBiomeSource().getNoiseBiome(Math.floorDiv(x, 4), Math.floorDiv(height, 4), Math.floorDiv(z, 4), random.sampler());
                if (!ocean && (biome.is(BiomeTags.IS_OCEAN) || biome.is(BiomeTags.IS_RIVER)))
                    return null;
                for (String blocked : ocean ? List.<String> of() : ZalmerexConfig.BLACKLIST.get())
                {
                    // tryParse gives null for malformed entries, and those entries are ignored.
                    ResourceLocation id = ResourceLocation.tryParse(blocked);
                    if (id != null && biome.unwrapKey().map(k -> k.location().equals(id)).orElse(false))
                        return null;
                }
                votes[IslandBiomeResolver.classify(biome).ordinal()]++;
            }
        // The strict comparison keeps the lowest ordinal on ties. Votes of 4, 4 and 1 pick the
        // first profile.
        int best = 0;
        for (int i = 1; i < votes.length; i++)
            if (votes[i] > votes[best])
                best = i;
        IslandBiomeProfile profile = ocean ? IslandBiomeProfile.MEADOW : IslandBiomeProfile.values()[best];
        // Prototype mode accepts only plains, forest and birch forest profiles.
        if (ZalmerexConfig.PROTOTYPE.get() && profile != IslandBiomeProfile.PLAINS && profile != IslandBiomeProfile.FOREST && profile != IslandBiomeProfile.BIRCH_FOREST)
            return null;

        // A 7x7 grid at thirds from -1 to 1. Samples whose shape distance is at least 1.0 are
        // skipped. maximum also keeps the 3x3 heights, and center comes from the middle sample.
        for (int iz = -3; iz <= 3; iz++)
            for (int ix = -3; ix <= 3; ix++)
            {
                int x = shape.worldX(ix / 3.0, iz / 3.0);
                int z = shape.worldZ(ix / 3.0, iz / 3.0);
                if (shape.distance(x, z) >= 1.0)
                    continue;
                int height = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, region, random);
                maximum = Math.max(maximum, height);
                if (ix == 0 && iz == 0)
                    center = height;
            }

        // The base is derived from the seed, depth, highest sampled terrain and build height.
        // Integer.MIN_VALUE rejects the candidate.
        int base = IslandAltitude.resolve(c.seed(), c.depth(), maximum, region.getMaxBuildHeight());
        if (base == Integer.MIN_VALUE)
            return null;
        if (ZalmerexConfig.DEBUG.get())
            LogUtils.getLogger().info("[Zalmerex Islands] candidate x={} z={} diameter={} baseY={} depth={} biome={}", c.x(), c.z(), c.diameter(), base, c.depth(), profile);

        return new IslandParameters(c, base, center, profile);
    }

    public static boolean oceanFootprint(WorldGenLevel region, ChunkGenerator generator, RandomState random, IslandCandidateResolver.Candidate c)
    {
        // The biome check samples at sea level, surface height comes from WORLD_SURFACE_WG and the
        // bottom from OCEAN_FLOOR_WG.
        int sea = generator.getSeaLevel();
        return OceanFootprint.accepts(c, sea, new OceanFootprint.Surface()
        {
            @Override
            public boolean ocean(int x, int z)
            {
                return generator.getBiomeSource().getNoiseBiome(Math.floorDiv(x, 4), Math.floorDiv(sea, 4), Math.floorDiv(z, 4), random.sampler()).is(BiomeTags.IS_OCEAN);
            }

            @Override
            public int surface(int x, int z)
            {
                return generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, region, random);
            }

            @Override
            public int bottom(int x, int z)
            {
                return generator.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, region, random);
            }
        });
    }
}
