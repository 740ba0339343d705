/*
 * Rejects an ocean-terrace candidate unless every sampled column within half its diameter plus 16
 * blocks reports ocean through the Surface callbacks, with periodic depth checks as well.
 */
package dev.zalmerex.islands.worldgen;

/** Samples the actual chunk-generator ocean before an ocean-terrace island can qualify. */
public final class OceanFootprint {
    private OceanFootprint() {}

    public static boolean accepts(final IslandCandidateResolver.Candidate c, final int sea, final Surface surface) {
        if (!surface.ocean(c.x(), c.z())) return false;
        int radius = c.diameter() / 2 + 16;
        for (int dz = -radius; dz <= radius; dz += 4) for (int dx = -radius; dx <= radius; dx += 4) {
            if (dx * dx + dz * dz > radius * radius) continue;
            int x = c.x() + dx, z = c.z() + dz;
            if (!surface.ocean(x, z)) return false;
            // Every fourth sample on each axis also needs surface at most sea+1 and bottom at most
            // sea-3, so the water there is at least three blocks deep.
            if (Math.floorMod(dx + radius, 16) == 0 && Math.floorMod(dz + radius, 16) == 0
                    && (surface.surface(x, z) > sea + 1 || surface.bottom(x, z) > sea - 3)) return false;
        }
        return true;
    }

    public interface Surface { boolean ocean(int x, int z); int surface(int x, int z); int bottom(int x, int z); }
}
