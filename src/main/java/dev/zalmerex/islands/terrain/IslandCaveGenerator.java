/*
 * Places flattened ellipsoid cave pockets beneath one island and tests whether a block lies inside
 * one. The constructor derives every pocket from the candidate's seed plus 90, and carved is then
 * asked per block.
 */
package dev.zalmerex.islands.terrain;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.IslandParameters;

public final class IslandCaveGenerator {
    private final double[] x;
    private final double[] z;
    private final double[] y;
    private final double[] rx;
    private final double[] rz;

    public IslandCaveGenerator(IslandParameters r) {
        long seed = r.candidate().seed() + 90L;
        // If the roll is below the CAVES setting, the count comes from SeedUtil.range with an
        // upper bound of 3 for diameters over 120, else 2. Otherwise there are no pockets and
        // carved returns false.
        int n = SeedUtil.unit(seed) < ZalmerexConfig.CAVES.get()
                ? SeedUtil.range(seed + 1L, 1, r.candidate().diameter() > 120 ? 3 : 2)
                : 0;
        x = new double[n];
        z = new double[n];
        y = new double[n];
        rx = new double[n];
        rz = new double[n];
        for (int i = 0; i < n; i++) {
            long h = SeedUtil.mix(seed + i * 73);
            // The offset is (unit − 0.5) × 0.65 × diameter; for diameter 100 and unit 0.9 that is
            // +26.
            x[i] = r.candidate().x() + (SeedUtil.unit(h) - 0.5D) * r.candidate().diameter() * 0.65D;
            z[i] = r.candidate().z() + (SeedUtil.unit(h + 1L) - 0.5D) * r.candidate().diameter() * 0.65D;
            y[i] = r.baseY() - SeedUtil.range(h + 2L, 12, 23);
            rx[i] = SeedUtil.range(h + 3L, 5, 12);
            rz[i] = SeedUtil.range(h + 4L, 4, 8);
        }
    }

    public boolean carved(int bx, int by, int bz, int top) {
        // Blocks within six of top are never carved, which leaves a solid crust above every
        // pocket.
        if (by > top - 6) {
            return false;
        }
        for (int i = 0; i < x.length; i++) {
            double dx = (bx - x[i]) / rx[i];
            double dy = (by - y[i]) / 3.5D;
            double dz = (bz - z[i]) / rz[i];
            // Normalized ellipsoid test with a fixed vertical radius of 3.5; for example, rx 8
            // with only dx offset 4 gives 0.25, so the block is inside.
            if (dx * dx + dy * dy + dz * dz < 1.0D) {
                return true;
            }
        }
        return false;
    }
}
