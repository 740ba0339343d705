/*
 * Walks every column of the chunk, finds its surface from the same shape sampler as the terrain,
 * and skips columns with no surface, columns reserved by the layout, or columns whose top block is
 * not solid. A per-column hash n, derived from the candidate seed and position, then picks what to
 * place. Snowy islands get a snow layer on every remaining column. Weeping islands get moss with
 * ferns on a band of n values, and other columns get rare biome plants.
 */
package dev.zalmerex.islands.decoration;

import dev.zalmerex.islands.biome.IslandBiomeProfile;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.FamilyLayout;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Places snow, small plants and moss patches on the island surface. */
public final class VegetationDecorator {
    private VegetationDecorator() {
    }

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        // Surface heights come from the same shape field as the terrain.
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(p.candidate());
        LocalWriter writer = new LocalWriter(chunk);
        FamilyLayout layout = p.candidate().family().landscaped()
                ? new FamilyLayout(p.candidate()) : null;
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (int z = minZ; z < minZ + 16; z++) {
            for (int x = minX; x < minX + 16; x++) {
                int top = shape.top(x, z, p.baseY());
                if (top == Integer.MIN_VALUE || (layout != null && layout.reserved(x, z, 1))
                        || !writer.supported(x, top, z)) {
                    continue;
                }
                // n depends only on the seed and the column, so chunks regenerate identically.
                double n = SeedUtil.unit(SeedUtil.at(p.candidate().seed() + 140, x, z));
                if (p.biome() == IslandBiomeProfile.SNOWY) {
                    writer.set(x, top + 1, z, Blocks.SNOW.defaultBlockState(), false);
                    continue;
                }
                boolean lush = p.candidate().family() == IslandFamily.WEEPING;
                // Weeping islands decorate columns with n up to 0.23, others up to 0.10. For
                // example, n = 0.15 is skipped on a normal island but becomes moss on a weeping
                // one.
                if (n > (lush ? 0.23 : 0.10)) {
                    continue;
                }
                if (lush && n > 0.12) {
                    // Moss replaces the surface block, while the fern above only fills air.
                    writer.set(x, top, z, Blocks.MOSS_BLOCK.defaultBlockState(), true);
                    writer.set(x, top + 1, z, Blocks.FERN.defaultBlockState(), false);
                    continue;
                }
                // Weeping columns with n at most 0.12 also reach this point. Lower n picks the
                // rarer plant: in the default case, 0.005 gives a poppy, 0.015 a dandelion and
                // 0.05 short grass.
                Block plant = switch (p.biome()) {
                    // Cactus is kept to spots inside shape distance 0.7.
                    case DESERT, BADLANDS -> n < 0.008 && shape.distance(x, z) < 0.7 ? Blocks.CACTUS
                            : (n < 0.025 ? Blocks.DEAD_BUSH : Blocks.AIR);
                    case JUNGLE -> n < 0.004 ? Blocks.MELON : Blocks.FERN;
                    case TAIGA -> n < 0.008 ? Blocks.SWEET_BERRY_BUSH : Blocks.FERN;
                    case SWAMP, DARK_FOREST -> n < 0.025 ? Blocks.BROWN_MUSHROOM : Blocks.SHORT_GRASS;
                    case MANGROVE -> Blocks.SHORT_GRASS;
                    case CHERRY_GROVE -> n < 0.060 ? Blocks.PINK_PETALS : Blocks.DANDELION;
                    case MEADOW -> n < 0.050 ? Blocks.OXEYE_DAISY : Blocks.CORNFLOWER;
                    default -> n < 0.010 ? Blocks.POPPY
                            : (n < 0.020 ? Blocks.DANDELION : Blocks.SHORT_GRASS);
                };
                // AIR means nothing is placed, which happens for desert or badlands columns with n
                // of 0.025 or more.
                if (plant != Blocks.AIR) {
                    writer.set(x, top + 1, z, plant.defaultBlockState(), false);
                }
            }
        }
    }
}
