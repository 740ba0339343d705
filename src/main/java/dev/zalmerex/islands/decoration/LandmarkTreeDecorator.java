/*
 * Builds one large tree per island, placed near the candidate centre. generate draws a small
 * offset and a height from the candidate seed and hands them to rooted. rooted then writes the
 * trunk, then either a conifer cone or a noisy round crown, then surface roots, then branches
 * ending in leaf clusters, and for weeping trees, hanging cave vines. All writes go through
 * LocalWriter, so each chunk's call writes only the part of the tree inside that chunk. Logs are
 * written with replace and leaves only into air, so leaves placed later never overwrite the trunk,
 * while branch logs placed later cut through leaves.
 */
package dev.zalmerex.islands.decoration;

import dev.zalmerex.islands.biome.IslandBiomeProfile;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandNoise;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Builds large landmark trees, including weeping variants with hanging cave vines. */
public final class LandmarkTreeDecorator {
    private LandmarkTreeDecorator() {
    }

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        IslandCandidateResolver.Candidate c = p.candidate();
        boolean weeping = c.family() == IslandFamily.WEEPING;
        // Offsets of -2..2 around the candidate centre; seeds 2200, 2201 and 2202 keep the x, z
        // and height draws independent.
        int x = c.x() + SeedUtil.range(c.seed() + 2200, -2, 2);
        int z = c.z() + SeedUtil.range(c.seed() + 2201, -2, 2);
        // Weeping trees are drawn from the taller 12..16 band, others from 7..10.
        int height = SeedUtil.range(c.seed() + 2202, weeping ? 12 : 7, weeping ? 16 : 10);
        rooted(chunk, p, x, z, height, weeping, c.seed() + 2203);
    }

    /**
     * The tree stands on the shaped surface at (x, z); seed drives every random choice below, so
     * the same arguments give the same tree from any chunk.
     */
    public static void rooted(ChunkAccess chunk, IslandParameters p, int x, int z, int height, boolean weeping, long seed) {
        // The 14-block margin covers the furthest reach: lean 1 + branch length up to 7 + cluster
        // radius up to 4 = 12.
        if (x + 14 < chunk.getPos().getMinBlockX() || x - 14 > chunk.getPos().getMaxBlockX()
                || z + 14 < chunk.getPos().getMinBlockZ() || z - 14 > chunk.getPos().getMaxBlockZ()) {
            return;
        }
        // Biomes that allow no trees get no landmark either.
        if (p.biome().maxTrees == 0) {
            return;
        }
        boolean conifer = p.biome() == IslandBiomeProfile.TAIGA || p.biome() == IslandBiomeProfile.SNOWY;
        boolean savanna = p.biome() == IslandBiomeProfile.SAVANNA;
        // Conifer and savanna styles win, so the wide trunk, longer branches and vines never
        // appear on them.
        weeping = weeping && !conifer && !savanna;
        BlockState log = TreeDecorator.log(p.biome(), seed).defaultBlockState();
        // Persistent leaves are not removed by leaf decay, however far they sit from a log.
        BlockState leaves = TreeDecorator.leaves(p.biome(), seed).defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(p.candidate());
        int y = shape.top(x, z, p.baseY());
        // Integer.MIN_VALUE marks a column with no island surface.
        if (y == Integer.MIN_VALUE) {
            return;
        }
        LocalWriter out = new LocalWriter(chunk);
        // The upper half of the trunk shifts one block along x by lean; the crown and branches are
        // centred on that shifted column.
        int lean = SeedUtil.unit(seed) < 0.5 ? -1 : 1;
        for (int dy = 1; dy <= height; dy++) {
            // For height 10, dy 1..5 stay at x and dy 6..10 move to x + lean.
            int bx = x + (dy > height / 2 ? lean : 0);
            out.set(bx, y + dy, z, log, true);
            if (weeping && dy < height - 2) {
                // Weeping trees get a two-block-wide trunk for most of their height.
                out.set(bx, y + dy, z + 1, log, true);
            }
        }
        if (conifer) {
            for (int dy = 3; dy <= height + 2; dy++) {
                // The radius shrinks with height into a cone capped at 4. For height 10, dy 3
                // gives 9 / 3 = 3, and dy 12 gives 0, a single tip block.
                int radius = Math.max(0, Math.min(4, (height + 2 - dy) / 3));
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        // The +1 rounds out the corners of the circle.
                        if (dx * dx + dz * dz <= radius * radius + 1) {
                            out.set(x + lean + dx, y + dy, z + dz, leaves, false);
                        }
                    }
                }
            }
        }
        // Crown radius: 5 for weeping and savanna trees, 4 otherwise.
        int core = weeping ? 5 : (savanna ? 5 : 4);
        if (!conifer) {
            for (int dz = -core; dz <= core; dz++) {
                for (int dx = -core; dx <= core; dx++) {
                    // Noise, sampled at half scale so it changes slowly, shifts the squared edge
                    // by up to 4 times its value and roughens the outline.
                    double edge = core * core + IslandNoise.sample(seed + 81, dx / 2.0, dz / 2.0) * 4;
                    for (int dy = -2; dy <= 2; dy++) {
                        // Ellipsoid centred one block below the trunk top. The factor 3 on dy
                        // flattens it and 0.8 on dz stretches it along z. Savanna keeps only the
                        // middle three layers.
                        if ((!savanna || Math.abs(dy) <= 1) && (dx * dx + dz * dz * 0.8 + dy * dy * 3) <= edge) {
                            out.set(x + lean + dx, y + height - 1 + dy, z + dz, leaves, false);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < 5; i++) {
            // Surface roots: rooted dirt at ground level with log stubs above all but the last step.
            double angle = SeedUtil.unit(seed + i * 29 + 1) * Math.PI * 2;
            // Each root runs 2..5 steps outward along its own seeded angle.
            int length = SeedUtil.range(seed + i * 29 + 2, 2, 5);
            for (int d = 1; d <= length; d++) {
                int bx = x + (int) Math.round(Math.cos(angle) * d);
                int bz = z + (int) Math.round(Math.sin(angle) * d);
                // Each step re-reads the surface so the root follows slopes.
                int top = shape.top(bx, bz, p.baseY());
                if (top != Integer.MIN_VALUE) {
                    out.set(bx, top, bz, Blocks.ROOTED_DIRT.defaultBlockState(), true);
                    if (d < length) {
                        out.set(bx, top + 1, bz, log, true);
                    }
                }
            }
        }
        // Conifers get no branches because the loop bound is 0.
        for (int branch = 0; branch < (conifer ? 0 : 5); branch++) {
            long h = SeedUtil.mix(seed + 100 + branch * 41);
            double angle = SeedUtil.unit(h) * Math.PI * 2;
            int length = SeedUtil.range(h + 1, 3, weeping ? 7 : 5);
            int endX = x + lean;
            int endZ = z;
            int endY = y + height - 2;
            for (int d = 1; d <= length; d++) {
                endX = x + lean + (int) Math.round(Math.cos(angle) * d);
                endZ = z + (int) Math.round(Math.sin(angle) * d);
                // Branches climb one block every three steps: d = 1 and 2 sit at height - 3, and d
                // = 3 at height - 2.
                endY = y + height - 3 + d / 3;
                out.set(endX, endY, endZ, log, true);
            }
            // The cluster radius of 2..4 surrounds the last branch log. Weighting dy by 2 flattens
            // it; savanna drops the layers above the branch.
            int radius = SeedUtil.range(h + 2, 2, 4);
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dy = -1; dy <= 2; dy++) {
                        if ((!savanna || dy <= 0) && dx * dx + dz * dz + dy * dy * 2 <= radius * radius + 1) {
                            out.set(endX + dx, endY + dy, endZ + dz, leaves, false);
                        }
                    }
                }
            }
            if (weeping) {
                for (int side = -1; side <= 1; side += 2) {
                    // Vines hang from both x sides of the cluster, radius - 1 blocks out from the
                    // branch end.
                    int bx = endX + side * (radius - 1);
                    int tipY = endY - 1;
                    // This leaf block holds up the vine column below it.
                    out.set(bx, tipY, endZ, leaves, false);
                    int lengthVine = SeedUtil.range(h + 3 + side, 3, 7);
                    for (int d = 1; d <= lengthVine; d++) {
                        // Only the bottom block is the vine head. Age 25 is the maximum age, so
                        // the head stops growing. It carries berries only on even-numbered
                        // branches.
                        out.set(bx, tipY - d, endZ, (d == lengthVine ? Blocks.CAVE_VINES.defaultBlockState().setValue(GrowingPlantHeadBlock.AGE, 25) : Blocks.CAVE_VINES_PLANT.defaultBlockState()).setValue(CaveVines.BERRIES, d == lengthVine && branch % 2 == 0), false);
                    }
                }
            }
        }
    }
}
