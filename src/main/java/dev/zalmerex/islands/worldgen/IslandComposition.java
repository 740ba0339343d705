/*
 * Builds a deterministic set of extras around one parent island: up to a few companion fragments,
 * an optional lake on flat, thick ground, an optional waterfall spilling off an edge, and rarely
 * one tiny rock chip. create draws each feature from fixed offsets of the candidate seed and tests
 * every placement against the parent's IslandShapeSampler. Landscaped families skip the random
 * lake and waterfall, and the fall from FamilyWaterPlan only keeps companions away from its basin.
 * reserved exposes the square areas claimed by the lake and waterfall.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

import java.util.ArrayList;
import java.util.List;

/** Deterministic companion islands, water features and rock chips derived from a parent candidate. */
public record IslandComposition(List<IslandParameters> fragments, IslandComposition.Lake lake,
                                IslandComposition.Waterfall waterfall, List<IslandParameters> rockChips)
{
    public static final int MAX_INFLUENCE = 256;
    /**
     * Returned for any parent under 50 blocks across.
     */
    public static final IslandComposition EMPTY = new IslandComposition(List.of(), null, null);
    /**
     * List.copyOf keeps the record immutable and throws on null elements.
     */
    public IslandComposition { fragments = List.copyOf(fragments); rockChips = List.copyOf(rockChips); }
    public IslandComposition(List<IslandParameters> fragments, Lake lake, Waterfall waterfall)
    { this(fragments, lake, waterfall, List.of()); }

    public record Options(double companions, double lakes, double waterfalls, int maxCompanions,
                          int gap, boolean families)
    { public Options(double companions, double lakes, double waterfalls) { this(companions, lakes, waterfalls, 2, 14, false); } }

    public record Lake(int x, int z, int waterY, double rx, double rz, long seed)
    {
        /**
         * Elliptical test whose edge factor 0.94 is wobbled by 0.10 times noise sampled at a
         * 3.5-block scale.
         */
        public boolean wet(int bx, int bz)
        {
            double dx = (bx - x) / rx, dz = (bz - z) / rz;
            double edge = 0.94 + 0.10 * IslandNoise.sample(seed, bx / 3.5, bz / 3.5);
            return dx * dx + dz * dz < edge * edge;
        }
        /** Square footprint around the lake centre, widened by the margin. */
        public boolean bounds(int bx, int bz, int margin)
        { return Math.abs(bx - x) <= 6 + margin && Math.abs(bz - z) <= 6 + margin; }
    }

    public record Waterfall(int sourceX, int sourceY, int sourceZ, int dx, int dz,
                            int basinX, int basinZ, int poolY, long seed)
    {
        public int fallX() { return sourceX + dx; }
        public int fallZ() { return sourceZ + dz; }
        public boolean bounds(int x, int z, int margin)
        { return Math.abs(x - basinX) <= 5 + margin && Math.abs(z - basinZ) <= 5 + margin; }
        /**
         * Nine blocks below the pool; findWaterfall requires this to sit more than 40 above
         * groundY.
         */
        public int bottom() { return poolY - 9; }
    }

    /**
     * The waterfall counts as a companion, matching the slot it takes in create.
     */
    public int companionCount() { return fragments.size() + (waterfall == null ? 0 : 1); }
    public boolean reserved(int x, int z, int margin)
    { return lake != null && lake.bounds(x, z, margin) || waterfall != null && waterfall.bounds(x, z, margin); }

    public static IslandComposition create(IslandParameters p, Options options)
    {
        IslandCandidateResolver.Candidate c = p.candidate();
        long seed = c.seed();
        if (c.diameter() < 50) return EMPTY;
        boolean wet = switch (p.biome()) { case DESERT, BADLANDS, SNOWY -> false; default -> true; };
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(c);
        FamilyWaterPlan familyWater = c.family().landscaped() ? FamilyWaterPlan.create(p, 2, true) : null;
        // A waterfall needs at least one companion slot, since it consumes one below.
        Waterfall waterfall = c.family().landscaped() || options.maxCompanions() <= 0 || !wet
            || !(SeedUtil.unit(seed + 1600) < options.waterfalls()) ? null : findWaterfall(p, shape);
        Lake lake = c.family().landscaped() || !wet || !(SeedUtil.unit(seed + 1500) < options.lakes())
            ? null : findLake(p, shape);
        boolean companions = SeedUtil.unit(seed + 160) < options.companions();
        // Seventy percent of companion rolls ask for two, capped by maxCompanions.
        int count = companions ? Math.min(options.maxCompanions(), SeedUtil.unit(seed + 161) < .70 ? 2 : 1) : 0;
        // Landscaped parents leave one slot unused.
        if (c.family().landscaped()) count = Math.min(count, Math.max(0, options.maxCompanions() - 1));
        if (waterfall != null) count = Math.max(0, count - 1);
        List<IslandParameters> fragments = new ArrayList<>(2);
        double firstAngle = SeedUtil.unit(seed + 162) * Math.PI * 2.0;
        for (int i = 0; i < count; i++)
        {
            long h = SeedUtil.mix(seed + 163 + i * 97L);
            // The second companion swings 0.65 to 1.80 radians past the first.
            double angle = firstAngle + (i == 0 ? 0.0 : .65 + SeedUtil.unit(h) * 1.15);
            int diameter = i == 0 ? SeedUtil.range(h + 1, 24, 40) : SeedUtil.range(h + 1, 14, 28);
            int edge = 0;
            // Records the farthest solid column along the ray, not the first gap, so a notched
            // edge still counts.
            for (int d = 0; d < c.bound(); d++)
            {
                int crossingX = c.x() + (int) Math.round(Math.cos(angle) * d);
                int crossingZ = c.z() + (int) Math.round(Math.sin(angle) * d);
                if (shape.top(crossingX, crossingZ, p.baseY()) != Integer.MIN_VALUE) edge = d;
            }
            // Family layouts space companions from the parent's diameter; otherwise from the measured edge.
            double distance = options.families()
                ? c.diameter() * .5 + diameter * .5 + options.gap() + 8 + SeedUtil.range(h + 2, 0, 6)
                : edge + diameter * .65 + SeedUtil.range(h + 2, 9, 15);
            int x = c.x() + (int) Math.round(Math.cos(angle) * distance);
            int z = c.z() + (int) Math.round(Math.sin(angle) * distance);
            IslandFamily family = options.families()
                ? (SeedUtil.unit(h + 12) < .45 ? IslandFamily.WEEPING : IslandFamily.GROVE) : IslandFamily.WILD;
            IslandCandidateResolver.Candidate candidate = new IslandCandidateResolver.Candidate(
                c.regionX(), c.regionZ(), x, z, diameter, SeedUtil.range(h + 3, 12, 24), h, 0L, c.shapeSeed(), family);
            // Rejected companions are not retried, so fewer than count may result.
            if (Math.abs(x - c.x()) + candidate.bound() > c.bound() + 76
                || Math.abs(z - c.z()) + candidate.bound() > c.bound() + 76
                || waterfall != null && waterfall.bounds(x, z, candidate.bound() + 3)) continue;
            boolean conflict = false;
            if (familyWater != null && familyWater.fall() != null)
            {
                FamilyWaterPlan.Fall f = familyWater.fall();
                FamilyLayout l = familyWater.layout();
                // Keeps the companion bound + 14 clear of the family fall's basin point.
                if (Math.hypot(x - l.x(f.basinU(), f.v()), z - l.z(f.basinU(), f.v())) < candidate.bound() + 14)
                    continue;
            }
            // Samples the companion's footprint every 3 blocks; any parent shape distance below
            // 1.12 marks a conflict.
            if (options.families())
                for (int tz = z - candidate.bound(); tz <= z + candidate.bound(); tz += 3)
                    for (int tx = x - candidate.bound(); tx <= x + candidate.bound(); tx += 3)
                        if (shape.distance(tx, tz) < 1.12) conflict = true;
            for (IslandParameters other : fragments)
            {
                double dx = x - other.candidate().x(), dz = z - other.candidate().z();
                // Centres must be farther apart than both bounds plus 4.
                if (dx * dx + dz * dz < Math.pow(candidate.bound() + other.candidate().bound() + 4, 2)) conflict = true;
            }
            if (!conflict)
                fragments.add(new IslandParameters(candidate, p.baseY() - SeedUtil.range(h + 4, 4, 20),
                    p.groundY(), p.biome()));
        }
        List<IslandParameters> chips = List.of();
        // Eight percent chance, and only when a fragment exists to aim at.
        if (!fragments.isEmpty() && SeedUtil.unit(seed + 1700) < .08)
        {
            IslandCandidateResolver.Candidate neighbor = fragments.get(0).candidate();
            double vx = neighbor.x() - c.x(), vz = neighbor.z() - c.z();
            double distance = Math.hypot(vx, vz);
            vx /= distance; vz /= distance;
            int edge = 0;
            for (int d = 0; d < distance; d++)
            {
                int crossingX = c.x() + (int) Math.round(vx * d), crossingZ = c.z() + (int) Math.round(vz * d);
                if (shape.top(crossingX, crossingZ, p.baseY()) != Integer.MIN_VALUE) edge = d;
            }
            // The chip sits 7 blocks beyond the parent's last solid column toward the first
            // fragment, with diameter and depth of 4–7.
            IslandCandidateResolver.Candidate chip = new IslandCandidateResolver.Candidate(c.regionX(), c.regionZ(),
                c.x() + (int) Math.round(vx * (edge + 7)), c.z() + (int) Math.round(vz * (edge + 7)),
                SeedUtil.range(seed + 1701, 4, 7), SeedUtil.range(seed + 1702, 4, 7),
                SeedUtil.mix(seed + 1703), 0L, c.shapeSeed());
            IslandParameters chipParameters = new IslandParameters(chip, p.baseY() - SeedUtil.range(seed + 1704, 14, 28),
                p.groundY(), p.biome());
            IslandShapeSampler chipShape = IslandShapeSampler.forCandidate(chip);
            boolean clear = true;
            // Within 13 × 13, a chip top reaching the parent's underside (top − thickness + 1)
            // cancels the chip.
            for (int z = chip.z() - 6; z <= chip.z() + 6; z++)
                for (int x = chip.x() - 6; x <= chip.x() + 6; x++)
                {
                    int top = chipShape.top(x, z, chipParameters.baseY());
                    int parent = shape.top(x, z, p.baseY());
                    if (top != Integer.MIN_VALUE && parent != Integer.MIN_VALUE
                        && top >= parent - shape.thickness(x, z) + 1) clear = false;
                }
            // The chip must also stay out of the waterfall basin square.
            if (clear && (waterfall == null || !waterfall.bounds(chip.x(), chip.z(), chip.bound())))
                chips = List.of(chipParameters);
        }
        return new IslandComposition(fragments, lake, waterfall, chips);
    }

    private static Lake findLake(IslandParameters p, IslandShapeSampler shape)
    {
        IslandCandidateResolver.Candidate c = p.candidate();
        for (int attempt = 0; attempt < 3; attempt++)
        {
            long seed = SeedUtil.mix(c.seed() + 1501 + attempt);
            int x = c.x() + SeedUtil.range(seed, -18, 18);
            int z = c.z() + SeedUtil.range(seed + 1, -18, 18);
            // Snaps to block 7 of its 16-block cell: x = −5 gives floorDiv −1, so −16 + 7 = −9.
            x = Math.floorDiv(x, 16) * 16 + 7;
            z = Math.floorDiv(z, 16) * 16 + 7;
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            boolean safe = true;
            // The break only leaves the inner loop; the outer loop stops through the safe test.
            for (int dz = -6; dz <= 6 && safe; dz++)
                for (int dx = -6; dx <= 6; dx++)
                {
                    int top = shape.top(x + dx, z + dz, p.baseY());
                    if (top == Integer.MIN_VALUE || shape.thickness(x + dx, z + dz) < 12) { safe = false; break; }
                    min = Math.min(min, top);
                    max = Math.max(max, top);
                }
            // At most 5 blocks of relief; water sits at the lowest top.
            if (safe && max - min <= 5)
                return new Lake(x, z, min, 3.5 + SeedUtil.unit(seed + 2), 3.2 + SeedUtil.unit(seed + 3), seed);
        }
        return null;
    }

    private static Waterfall findWaterfall(IslandParameters p, IslandShapeSampler shape)
    {
        IslandCandidateResolver.Candidate c = p.candidate();
        for (int attempt = 0; attempt < 24; attempt++)
        {
            long h = SeedUtil.mix(c.seed() + 1601 + attempt * 31L);
            // Directions 0 to 3 map to +x, −x, +z, −z.
            int direction = SeedUtil.range(h, 0, 3);
            int dx = direction == 0 ? 1 : direction == 1 ? -1 : 0;
            int dz = direction == 2 ? 1 : direction == 3 ? -1 : 0;
            // The start shifts across the flow by up to a third of the diameter.
            int sx = c.x() + (dx == 0 ? SeedUtil.range(h + 1, -c.diameter() / 3, c.diameter() / 3) : 0);
            int sz = c.z() + (dz == 0 ? SeedUtil.range(h + 1, -c.diameter() / 3, c.diameter() / 3) : 0);
            if (shape.top(sx, sz, p.baseY()) == Integer.MIN_VALUE) continue;
            // Walks to the last solid column in the flow direction, limited to bound steps.
            for (int d = 0; d < c.bound() && shape.top(sx + dx, sz + dz, p.baseY()) != Integer.MIN_VALUE; d++)
            { sx += dx; sz += dz; }
            int bx = sx + dx * 4, bz = sz + dz * 4;
            // The basin must land on blocks 6–9 of its 16-block cell; bx = 37 gives 5 and is
            // rejected.
            if (Math.floorMod(bx, 16) < 6 || Math.floorMod(bx, 16) > 9
                || Math.floorMod(bz, 16) < 6 || Math.floorMod(bz, 16) > 9) continue;
            int sy = shape.top(sx, sz, p.baseY()) + 1;
            int pool = sy - SeedUtil.range(h + 2, 14, 20);
            boolean safe = true;
            // Across the 11 × 11 basin, the parent's underside must be at least pool + 5.
            for (int z = bz - 5; z <= bz + 5; z++)
                for (int x = bx - 5; x <= bx + 5; x++)
                {
                    int top = shape.top(x, z, p.baseY());
                    if (top != Integer.MIN_VALUE && top - shape.thickness(x, z) + 1 <= pool + 4) safe = false;
                }
            if (safe && pool - 9 > p.groundY() + 40)
                return new Waterfall(sx, sy, sz, dx, dz, bx, bz, pool, h);
        }
        return null;
    }
}
