/*
 * Turns an island seed into alpine placement choices: whether it appears, its quarter-turn
 * rotation, its base height and its size. It also maps local block offsets, centred on size/2, to
 * template coordinates from -45 to 45 and back. bound gives the scaled extent plus a margin.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.util.SeedUtil;

public final class AlpineIslandPlacement {
    private AlpineIslandPlacement() {}
    public static boolean rolled(long seed, double chance) {
        return SeedUtil.unit(seed ^ 0x414C50494E45L) < chance;
    }
    public static int rotation(long seed) {
        return SeedUtil.range(seed + 9301L, 0, 3);
    }
    public static int baseY(long seed) {
        return SeedUtil.range(seed + 9302L, 210, 234);
    }
    public static int size(long seed, int maximum) {
        double roll = SeedUtil.unit(seed + 9303L);
        // This is a weighted pick: rolls below .50 give 91, below .80 give 110, below .95 give
        // 130, and the rest give 150. The cap is the largest step not above maximum, so with
        // maximum 120 a roll of .85 gives 110.
        int chosen = roll < .50 ? 91 : roll < .80 ? 110 : roll < .95 ? 130 : 150;
        int cap = maximum >= 150 ? 150 : maximum >= 130 ? 130 : maximum >= 110 ? 110 : 91;
        return Math.min(chosen, cap);
    }
    public static int sourceCoordinate(int local, int size) {
        return Math.floorDiv((local + size / 2) * 91, size) - 45;
    }
    public static int firstCoordinate(int source, int size) {
        // Returns the smallest local offset that sourceCoordinate maps to source or beyond, using
        // a ceiling division by 91.
        return Math.floorDiv((source + 45) * size + 90, 91) - size / 2;
    }
    public static int bound(int size) {
        return (AlpineIslandTemplate.BOUND * size + 90) / 91 + 2;
    }
    public static int x(int x, int z, int rotation) {
        return switch (rotation) {
            case 0 -> x;
            case 1 -> -z;
            case 2 -> -x;
            default -> z;
        };
    }
    public static int z(int x, int z, int rotation) {
        return switch (rotation) {
            case 0 -> z;
            case 1 -> x;
            case 2 -> -z;
            default -> -x;
        };
    }
}
