package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

/** Seeded island altitude, bounded between the terrain below and the build limit above. */
public final class IslandAltitude
{
    private IslandAltitude() { }

    public static int preferred(long seed)
    {
        return 222 + SeedUtil.range(seed + 30L, -12, 12) + SeedUtil.range(seed + 31L, -6, 6);
    }

    /** Returns the preferred altitude if it clears the terrain and build height, else Integer.MIN_VALUE. */
    public static int resolve(long seed, int depth, int maximumTerrain, int maxBuildHeight)
    {
        int base = preferred(seed);
        // Accepts only if the island bottom (base - depth - 15) sits 40+ above terrain and the top
        // (base + 26) stays below the build limit.
        return base - depth - 15 >= maximumTerrain + 40 && base + 26 < maxBuildHeight ? base : Integer.MIN_VALUE;
    }
}
