/*
 * Chooses which candidates get a decorated island. A salted seed roll makes a candidate eligible,
 * and selected then drops it if a surviving eligible neighbour within the separation distance
 * outranks it by a salted priority hash.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

public final class DecoratedIslandPlacement {
    private static final long SALT = 0x4445434F52415445L;
    private DecoratedIslandPlacement() {}

    public static boolean eligible(IslandCandidateResolver.Candidate c, double chance) {
        return SeedUtil.unit(c.seed() ^ SALT) < chance;
    }

    public static boolean selected(long seed, IslandCandidateResolver.Candidate c,
                                   IslandCandidateResolver.Settings settings, double chance, int separation) {
        if (!eligible(c, chance)) return false;
        int span = settings.regionChunks() * 16;
        // This is the number of regions to scan on each side, rounded up; with 4-chunk regions (64
        // blocks) and separation 100, reach is 2.
        int reach = (separation + span - 1) / span;
        // The distance is squared in long so it can be compared without a square root and without
        // int overflow.
        long limit = (long)separation * separation;
        long priority = SeedUtil.mix(c.seed() ^ SALT ^ 17L);
        for (int dz = -reach; dz <= reach; dz++) for (int dx = -reach; dx <= reach; dx++) {
            if (dx == 0 && dz == 0) continue;
            var other = IslandCandidateResolver.raw(seed, c.regionX() + dx, c.regionZ() + dz, settings);
            if (other == null || !eligible(other, chance)) continue;
            long x = (long)c.x() - other.x(), z = (long)c.z() - other.z();
            if (x*x + z*z >= limit) continue;
            int order = Long.compareUnsigned(SeedUtil.mix(other.seed() ^ SALT ^ 17L), priority);
            // A nearby eligible neighbour with higher priority (ties broken by offset) wins if it survives
            if (!(order > 0 || order == 0 && (dx > 0 || dx == 0 && dz > 0))) continue;
            // Only a neighbour that actually survives blocks this one, so a higher-priority
            // neighbour that is itself suppressed leaves this candidate selectable.
            if (IslandCandidateResolver.survives(seed, other, settings)) return false;
        }
        return true;
    }

    public static int baseY(long seed) { return SeedUtil.range(seed ^ SALT ^ 31L, 210, 234); }
    public static int variant(long seed) { return SeedUtil.range(seed ^ SALT ^ 32L, 0, 2); }
}
