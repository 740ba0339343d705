/*
 * Builds one island's seeded layout frame: a quarter-turn rotation about the candidate's centre, a
 * ruin and bridge position, and a list of ponds chosen by island family. u and v map world x and z
 * into that frame, and x and z map back, so other code can place features in the frame and write
 * them to the world. surface reshapes a column height for terraces, the ruin plateau, paths and
 * pond basins. reserved reports which cells those features occupy, widened by a caller-supplied
 * margin.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

import java.util.List;

/** Deterministic, seamless family terrain fields in a rotated island-local coordinate system. */
public final class FamilyLayout {
    /**
     * Ellipse centred at (u, v) in frame coordinates with radii rx and rz, holding water at level
     * relative to the caller's base height.
     */
    public record Pond(int u, int v, int level, double rx, double rz, long seed) {
        public double distance(int x, int z) {
            double dx = (x - u) / rx, dz = (z - v) / rz;
            // Seeded noise scales the effective radius so pond shorelines are uneven; larger edge
            // values make the pond reach further.
            double edge = 0.94 + 0.09 * IslandNoise.sample(seed, x / 4.0, z / 5.0);
            // Callers pass frame coordinates (u, v) here, not world coordinates. The result is a
            // squared normalised distance: below 1.0 is water, and values up to about 1.75 are
            // treated as shore.
            return (dx * dx + dz * dz) / (edge * edge);
        }
    }

    public final int rotation;
    public final int bridgeU, ruinU, ruinV;
    public final List<Pond> ponds;
    private final IslandCandidateResolver.Candidate c;

    public FamilyLayout(IslandCandidateResolver.Candidate c) {
        this.c = c;
        // Fixed offsets on the candidate seed keep each draw independent and repeatable for the
        // same island.
        rotation = SeedUtil.range(c.seed() + 2100L, 0, 3);
        ruinU = -14; ruinV = -10;
        bridgeU = 25 + SeedUtil.range(c.seed() + 2101L, 0, 2);
        if (c.family() == IslandFamily.GARDEN) ponds = List.of(
            new Pond(9, 3, -1, 12 + SeedUtil.unit(c.seed() + 2102L) * 2,
                8 + SeedUtil.unit(c.seed() + 2103L) * 2, c.seed() + 2104L));
        else if (c.family() == IslandFamily.OCEAN_TERRACES) ponds = List.of(
            new Pond(-c.diameter() * 3 / 10, -8, -5, 9 + SeedUtil.unit(c.seed() + 2105L) * 2, 7,
                c.seed() + 2106L),
            new Pond(c.diameter() * 3 / 10, 9, 3, 8, 7 + SeedUtil.unit(c.seed() + 2107L) * 2,
                c.seed() + 2108L));
        else if (c.family().companion() && SeedUtil.unit(c.seed() + 2109L) < 0.35)
            ponds = List.of(new Pond(4, -2, -2, 2.2, 2.0, c.seed() + 2112L));
        else ponds = List.of();
    }

    public int u(int x, int z) {
        int dx = x - c.x(), dz = z - c.z();
        // Quarter-turn rotation of the offset from the candidate centre; x and z below invert
        // exactly this table, for example in case 1 u = dz and v = -dx give back x = cx + dx.
        return switch (rotation) {
            case 0 -> dx;
            case 1 -> dz;
            case 2 -> -dx;
            default -> -dz;
        };
    }

    public int v(int x, int z) {
        int dx = x - c.x(), dz = z - c.z();
        return switch (rotation) {
            case 0 -> dz;
            case 1 -> -dx;
            case 2 -> -dz;
            default -> dx;
        };
    }

    public int x(int u, int v) {
        return c.x() + switch (rotation) {
            case 0 -> u;
            case 1 -> -v;
            case 2 -> -u;
            default -> v;
        };
    }

    public int z(int u, int v) {
        return c.z() + switch (rotation) {
            case 0 -> v;
            case 1 -> u;
            case 2 -> -v;
            default -> -u;
        };
    }

    public int surface(int x, int z, int base, int original) {
        int u = u(x, z), v = v(x, z), result = original;
        if (c.family() == IslandFamily.OCEAN_TERRACES)
            result = base + Math.max(-4, Math.min(4, (int) Math.round(u / 3.0)))
                + (int) Math.round(IslandNoise.sample(c.seed() + 2110L, x / 12.0, z / 13.0) * 2);
        if (c.family() == IslandFamily.GARDEN) {
            // Chebyshev distance makes the ruin area a square.
            int d = Math.max(Math.abs(u - ruinU), Math.abs(v - ruinV));
            // d up to 7 is a flat plateau at base + 2; d = 8 and d = 9 blend two thirds and one
            // third of the plateau into the original height, and d = 10 leaves the height
            // unchanged.
            if (d < 10) result = (int) Math.round((base + 2) * (1 - Math.max(0, d - 7) / 3.0)
                + original * Math.max(0, d - 7) / 3.0);
            if (path(u, v)) result = base + 1;
        }
        for (Pond p : ponds) {
            double q = p.distance(u, v);
            if (q < 1.75) {
                // t is 0 up to q = 1.30, where the full basin floor one block above the water
                // level applies, and reaches 1 at q = 1.75; q = 1.525 gives an even blend.
                double t = Math.max(0, Math.min(1, (q - 1.30) / 0.45));
                result = (int) Math.round((base + p.level() + 1) * (1 - t) + result * t);
            }
        }
        // Runs last, so this flat strip overrides any pond basin placed before it.
        if (c.family() == IslandFamily.GARDEN && u >= 14 && Math.abs(v - 3) <= 3) result = base;
        return result;
    }

    public boolean path(int u, int v) {
        // Three 3-wide strips: along v = -11 from the ruin to the bridge, up the bridge column
        // from v = -11 to 10, and down the ruin column from v = -11 to -5.
        return c.family() == IslandFamily.GARDEN
            && ((u >= ruinU && u <= bridgeU + 1 && Math.abs(v + 11) <= 1)
            || (Math.abs(u - bridgeU) <= 1 && v >= -11 && v <= 10)
            || (Math.abs(u - ruinU) <= 1 && v >= -11 && v <= -5));
    }

    public boolean reserved(int x, int z, int margin) {
        int u = u(x, z), v = v(x, z);
        if (c.family() == IslandFamily.GARDEN
            && ((Math.abs(u - ruinU) <= 7 + margin && Math.abs(v - ruinV) <= 7 + margin)
            || (u >= 14 && Math.abs(v - 3) <= 4 + margin) || path(u, v))) return true;
        for (Pond p : ponds) if (Math.abs(u - p.u()) <= p.rx() + 3 + margin
            && Math.abs(v - p.v()) <= p.rz() + 3 + margin) return true;
        // Keeps the second terrace pond's eastern side clear out to v = 9 ± 4.
        return c.family() == IslandFamily.OCEAN_TERRACES && u >= c.diameter() * 3 / 10
            && Math.abs(v - 9) <= 4 + margin;
    }
}
