/*
 * Places at most one seeded island candidate in each square region of regionChunks × 16 blocks,
 * then thins crowded candidates. raw turns a per-region hash into position, diameter, depth,
 * family and priority. survives re-derives raw for the neighbouring regions within spacing reach
 * and drops the candidate when a close neighbour outranks it. Both are pure functions of world
 * seed, region and settings, so any caller recomputes the same answer without shared state.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

public final class IslandCandidateResolver
{
    public record Settings(int regionChunks, double chance, int spacing, boolean families, int maxDiameter, double gardenChance)
    {
        /**
         * Short form: families off, maxDiameter 150, gardenChance 0.22.
         */
        public Settings(int regionChunks, double chance, int spacing) { this(regionChunks, chance, spacing, false, 150, 0.22); }
        public Settings
        {
            if (regionChunks < 16 || regionChunks > 128 || !Double.isFinite(chance) || chance < 0 || chance > 1
                || spacing < 450 || spacing > 2000)
            {
                throw new IllegalArgumentException("Unsafe candidate settings");
            }
            if (maxDiameter < 80 || maxDiameter > 150 || !Double.isFinite(gardenChance) || gardenChance < 0 || gardenChance > 1)
            {
                throw new IllegalArgumentException("Unsafe family settings");
            }
        }
        public static Settings defaults() { return new Settings(32, 0.40, 450); }
    }

    /**
     * shapeSeed is kept apart from seed so companions and chips can reuse their parent's shape
     * seed while drawing everything else from their own.
     */
    public record Candidate(int regionX, int regionZ, int x, int z, int diameter, int depth,
                            long seed, long priority, long shapeSeed, IslandFamily family)
    {
        public Candidate(int regionX, int regionZ, int x, int z, int diameter, int depth, long seed, long priority)
        { this(regionX, regionZ, x, z, diameter, depth, seed, priority, seed); }
        public Candidate(int regionX, int regionZ, int x, int z, int diameter, int depth, long seed, long priority, long shapeSeed)
        { this(regionX, regionZ, x, z, diameter, depth, seed, priority, shapeSeed, IslandFamily.WILD); }

        /**
         * Padded footprint radius: diameter 120 gives ceil(112.8) + 8 = 121, while a small 40 uses
         * the tighter factor, ceil(28.8) + 8 = 37.
         */
        public int bound() { return (int) Math.ceil(diameter * (diameter < 50 ? 0.72 : 0.94)) + 8; }

        /**
         * Square test against the 16 × 16 chunk whose lowest corner is minX, minZ.
         */
        public boolean overlaps(int minX, int minZ)
        {
            return x + bound() >= minX && x - bound() <= minX + 15
                && z + bound() >= minZ && z - bound() <= minZ + 15;
        }
    }

    private IslandCandidateResolver() { }

    public static Candidate raw(long seed, int rx, int rz, Settings s)
    {
        long h = SeedUtil.at(seed ^ 0x534B59524F4F54L, rx, rz);
        // A region yields a candidate only when this unit draw is below chance; otherwise null.
        if (SeedUtil.unit(h) >= s.chance()) return null;
        int span = s.regionChunks() * 16;
        // Offset inside the region: with 32-chunk regions, span is 512 and the draw is relative to
        // rx × 512.
        int x = rx * span + SeedUtil.range(h + 1, 0, span - 1);
        int z = rz * span + SeedUtil.range(h + 2, 0, span - 1);
        double size = SeedUtil.unit(h + 3);
        // Size bands: below 0.15 small (60–80), below 0.80 medium (100–120), below 0.97 large
        // (125–140), else 145–150.
        int d = size < 0.15 ? SeedUtil.range(h + 4, 60, 80)
            : size < 0.80 ? SeedUtil.range(h + 4, 100, 120)
            : size < 0.97 ? SeedUtil.range(h + 4, 125, 140) : SeedUtil.range(h + 4, 145, 150);
        int depth = d < 100 ? SeedUtil.range(h + 5, 25, 35)
            : d <= 120 ? SeedUtil.range(h + 5, 35, 50)
            : d <= 140 ? SeedUtil.range(h + 5, 40, 65) : SeedUtil.range(h + 5, 55, 78);
        // The clamp runs after depth is chosen, so a drawn 148 clamped to 120 keeps its 55–78
        // depth.
        d = Math.min(d, s.maxDiameter());
        // Family is decided on the clamped diameter: 125 and up is always ocean terraces, and
        // 100–124 becomes a garden with probability gardenChance.
        IslandFamily family = !s.families() ? IslandFamily.WILD
            : d >= 125 ? IslandFamily.OCEAN_TERRACES
            : d >= 100 && SeedUtil.unit(h + 2000) < s.gardenChance() ? IslandFamily.GARDEN : IslandFamily.WILD;
        if (family == IslandFamily.GARDEN) depth = SeedUtil.range(h + 2001, 55, 68);
        return new Candidate(rx, rz, x, z, d, depth, h, SeedUtil.mix(h + 6), h, family);
    }

    public static boolean survives(long seed, Candidate c, Settings s)
    {
        // Ceiling of spacing over region width: spacing 450 with 512-block regions gives (450 +
        // 511) / 512 = 1, so a 3 × 3 block of regions minus the centre.
        int reach = (s.spacing() + s.regionChunks() * 16 - 1) / (s.regionChunks() * 16);
        long spacing2 = (long) s.spacing() * s.spacing();
        for (int dz = -reach; dz <= reach; dz++)
        {
            for (int dx = -reach; dx <= reach; dx++)
            {
                if (dx == 0 && dz == 0) continue;
                Candidate other = raw(seed, c.regionX() + dx, c.regionZ() + dz, s);
                if (other == null) continue;
                long x = (long) c.x() - other.x();
                long z = (long) c.z() - other.z();
                int order = Long.compareUnsigned(other.priority(), c.priority());
                // Bounds 121 + 121 + 150 = 392 stays under spacing 450, so spacing governs unless
                // both islands are large.
                long clearance = Math.max(s.spacing(), c.bound() + other.bound() + 150);
                // The neighbour wins on strictly higher unsigned priority; on a tie, the one at
                // positive dx, or at dx 0 and positive dz, wins. Because the tie rule is
                // antisymmetric, the same pair resolves the same way from either side.
                if (x * x + z * z < Math.max(spacing2, clearance * clearance)
                    && (order > 0 || (order == 0 && (dx > 0 || dx == 0 && dz > 0))))
                    return false;
            }
        }
        return true;
    }
}
