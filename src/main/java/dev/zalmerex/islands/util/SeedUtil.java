/*
 * Derives deterministic pseudo-random values from a 64-bit seed by bit mixing, and turns them into
 * per-coordinate seeds, unit doubles and inclusive integer ranges.
 */
package dev.zalmerex.islands.util;

public final class SeedUtil {
    private SeedUtil() {}

    public static long mix(long n) {
        n = (n ^ n >>> 30) * -4658895280553007687L;
        n = (n ^ n >>> 27) * -7723592293110705685L;
        return n ^ n >>> 31;
    }
    public static long at(long seed, int x, int z) {
        return mix(seed ^ mix(x * 7146057691288625177L) ^ mix(z * -7046029254386353131L));
    }
    public static double unit(long seed) {
        return (mix(seed) >>> 11) * 0x1.0p-53;
    }
    public static int range(long seed, int min, int max) {
        // Both ends are included: unit stays below 1, so for 0..3 the product stays under 4 and
        // truncates to 0 through 3.
        return min + (int)(unit(seed) * (max - min + 1));
    }
}
