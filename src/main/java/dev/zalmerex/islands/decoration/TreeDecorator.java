/*
 * Scatters ordinary biome trees over one island. Each tree's spot, size and wood come only from
 * the candidate seed and the tree index, so every chunk rebuilds the same list and draws just the
 * trees within reach through LocalWriter. Garden and companion families get none. log and leaves
 * are shared with LandmarkTreeDecorator so that both pick the same wood for a biome.
 */
package dev.zalmerex.islands.decoration;

import dev.zalmerex.islands.biome.IslandBiomeProfile;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.FamilyLayout;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver;
import dev.zalmerex.islands.worldgen.IslandComposition;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Scatters biome-dependent trees across island surfaces. */
public final class TreeDecorator {
    private TreeDecorator() {
    }

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        // Overload that passes IslandComposition.EMPTY as the composition.
        generate(chunk, p, IslandComposition.EMPTY);
    }

    public static void generate(ChunkAccess chunk, IslandParameters p, IslandComposition composition) {
        IslandCandidateResolver.Candidate c = p.candidate();
        long seed = c.seed() + 120;
        if (c.family() == IslandFamily.GARDEN || c.family().companion()) {
            return;
        }
        // Only landscaped families have a layout; null skips the layout check below.
        FamilyLayout layout = c.family().landscaped() ? new FamilyLayout(c) : null;
        // The count lies between the biome's minimum and maximum tree numbers.
        int count = SeedUtil.range(seed, p.biome().minTrees, p.biome().maxTrees);
        // Small islands get at most one tree.
        if (c.diameter() < 50) {
            count = Math.min(1, count);
        }
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(c);
        LocalWriter writer = new LocalWriter(chunk);
        for (int i = 0; i < count; i++) {
            // Each tree index gets its own hash, with inputs 157 apart.
            long h = SeedUtil.mix(seed + i * 157L);
            int x = 0;
            int z = 0;
            int y = 0;
            boolean accepted = false;
            // Up to four spots are tried per tree; if all fail, the tree is skipped.
            for (int attempt = 0; attempt < 4; attempt++) {
                // Candidate spots lie within half the diameter of the island centre on each axis.
                x = c.x() + SeedUtil.range(h + attempt * 7L, -c.diameter() / 2, c.diameter() / 2);
                z = c.z() + SeedUtil.range(h + attempt * 7L + 1, -c.diameter() / 2, c.diameter() / 2);
                double q = shape.distance(x, z);
                // Skip the rim, the very centre and reserved spots; then require fairly flat ground.
                if (q > 0.68 || q < 0.08 || composition.reserved(x, z, 6)
                        || (layout != null && layout.reserved(x, z, 7))) {
                    continue;
                }
                y = shape.top(x, z, p.baseY());
                // All four samples 3 blocks away must lie within 3 blocks of the centre height.
                if (Math.abs(shape.top(x + 3, z, p.baseY()) - y) <= 3
                        && Math.abs(shape.top(x - 3, z, p.baseY()) - y) <= 3
                        && Math.abs(shape.top(x, z + 3, p.baseY()) - y) <= 3
                        && Math.abs(shape.top(x, z - 3, p.baseY()) - y) <= 3) {
                    accepted = true;
                    break;
                }
            }
            // A 5-block margin covers the crown radius of up to 4 plus the extra column of a dark
            // oak trunk.
            if (!accepted || x + 5 < chunk.getPos().getMinBlockX() || x - 5 > chunk.getPos().getMaxBlockX()
                    || z + 5 < chunk.getPos().getMinBlockZ() || z - 5 > chunk.getPos().getMaxBlockZ()) {
                continue;
            }
            Block log = log(p.biome(), h);
            Block leaves = leaves(p.biome(), h);
            // Height is drawn between 5 and 8, or up to 11 in jungle.
            int height = SeedUtil.range(h + 50, 5, p.biome() == IslandBiomeProfile.JUNGLE ? 11 : 8);
            boolean spruce = p.biome() == IslandBiomeProfile.TAIGA || p.biome() == IslandBiomeProfile.SNOWY;
            int crown = (p.biome() == IslandBiomeProfile.CHERRY_GROVE || p.biome() == IslandBiomeProfile.DARK_FOREST) ? 4 : 3;
            for (int dy = 0; dy < height; dy++) {
                writer.set(x, y + 1 + dy, z, log.defaultBlockState(), true);
            }
            if (p.biome() == IslandBiomeProfile.DARK_FOREST) {
                // Dark forest trees fill a 2 x 2 trunk from (x, z) to (x + 1, z + 1).
                for (int dx = 0; dx <= 1; dx++) {
                    for (int dz = 0; dz <= 1; dz++) {
                        for (int dy = 0; dy < height; dy++) {
                            writer.set(x + dx, y + 1 + dy, z + dz, log.defaultBlockState(), true);
                        }
                    }
                }
            }
            // Spruce crowns start at dy = 3 - height, which is 3 blocks above ground, and narrow
            // upward: (2 - dy) / 2 capped at 3, so dy -4 gives 3 and dy 2 gives 0. Other crowns
            // span -2..2 with radius crown - max(0, dy), never below 1. With crown 3 that gives 3,
            // 3, 3, 2, 1.
            for (int dy = spruce ? -height + 3 : -2; dy <= 2; dy++) {
                int r = spruce
                        ? Math.max(0, Math.min(3, (2 - dy) / 2))
                        : Math.max(1, crown - Math.max(0, dy));
                for (int dz = -r; dz <= r; dz++) {
                    for (int dx = -r; dx <= r; dx++) {
                        // The centre column below the crown centre is left to the trunk.
                        if (dx * dx + dz * dz <= r * r + 1 && !(dx == 0 && dz == 0 && dy < 0)) {
                            // The distance value is the Manhattan distance plus the height above
                            // the crown centre, clamped to 1..6. For example, dx 2, dz 1, dy 1
                            // gives 2 + 1 + 2 = 5.
                            int distance = Math.max(1, Math.min(6, Math.abs(dx) + Math.abs(dz) + Math.max(0, dy + 1)));
                            writer.set(x + dx, y + height + dy, z + dz, leaves.defaultBlockState()
                                    .setValue(LeavesBlock.DISTANCE, distance), false);
                        }
                    }
                }
            }
            if (p.biome() == IslandBiomeProfile.MANGROVE) {
                for (int d = -1; d <= 1; d += 2) {
                    // Mangrove roots go one block above the surface on the four sides of the
                    // trunk, into air only.
                    writer.set(x + d, shape.top(x + d, z, p.baseY()) + 1, z, Blocks.MANGROVE_ROOTS.defaultBlockState(), false);
                    writer.set(x, shape.top(x, z + d, p.baseY()) + 1, z + d, Blocks.MANGROVE_ROOTS.defaultBlockState(), false);
                }
            }
        }
    }

    /**
     * Forest uses seed + 60 here and in leaves, so given the same seed, a birch log always pairs
     * with birch leaves (a 25% draw).
     */
    static Block log(IslandBiomeProfile b, long seed) {
        return switch (b) {
            case BIRCH_FOREST -> Blocks.BIRCH_LOG;
            case TAIGA, SNOWY -> Blocks.SPRUCE_LOG;
            case JUNGLE -> Blocks.JUNGLE_LOG;
            case SAVANNA -> Blocks.ACACIA_LOG;
            case DARK_FOREST -> Blocks.DARK_OAK_LOG;
            case CHERRY_GROVE -> Blocks.CHERRY_LOG;
            case MANGROVE -> Blocks.MANGROVE_LOG;
            case FOREST -> SeedUtil.unit(seed + 60) < 0.25 ? Blocks.BIRCH_LOG : Blocks.OAK_LOG;
            default -> Blocks.OAK_LOG;
        };
    }

    static Block leaves(IslandBiomeProfile b, long seed) {
        return switch (b) {
            case BIRCH_FOREST -> Blocks.BIRCH_LEAVES;
            case TAIGA, SNOWY -> Blocks.SPRUCE_LEAVES;
            case JUNGLE -> Blocks.JUNGLE_LEAVES;
            case SAVANNA -> Blocks.ACACIA_LEAVES;
            case DARK_FOREST -> Blocks.DARK_OAK_LEAVES;
            case CHERRY_GROVE -> Blocks.CHERRY_LEAVES;
            case MANGROVE -> Blocks.MANGROVE_LEAVES;
            case FOREST -> SeedUtil.unit(seed + 60) < 0.25 ? Blocks.BIRCH_LEAVES : Blocks.OAK_LEAVES;
            default -> Blocks.OAK_LEAVES;
        };
    }
}
