/*
 * Produces 2D value noise by scaling four seeded lattice corner values with *2-1 and blending them
 * bilinearly, using smoothed fractional offsets.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

/** Small deterministic value noise. */
public final class IslandNoise {
    private IslandNoise() {}

    /** Smoothly interpolated value noise over a seeded integer lattice, in [-1, 1]. */
    public static double sample(long seed, double x, double z) {
        // Math.floor is used rather than a plain cast so that negative inputs land in the lower
        // cell (-0.5 goes to -1), which keeps offsets in [0,1).
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double tx = smooth(x - x0), tz = smooth(z - z0);
        double a = SeedUtil.unit(SeedUtil.at(seed, x0, z0)) * 2 - 1;
        double b = SeedUtil.unit(SeedUtil.at(seed, x0 + 1, z0)) * 2 - 1;
        double c = SeedUtil.unit(SeedUtil.at(seed, x0, z0 + 1)) * 2 - 1;
        double d = SeedUtil.unit(SeedUtil.at(seed, x0 + 1, z0 + 1)) * 2 - 1;
        return (a + (b - a) * tx) * (1 - tz) + (c + (d - c) * tx) * tz;
    }

    /**
     * The smoothing curve is 6t^5-15t^4+10t^3, with zero slope at 0 and 1, so blending shows no
     * creases at cell borders.
     */
    private static double smooth(double t) { return t*t*t*(t*(t*6-15)+10); }
}
