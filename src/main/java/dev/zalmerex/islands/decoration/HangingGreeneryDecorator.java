/*
 * Hangs cave vine strands under an island or from an overhang inside it, for islands that pass a
 * seeded chance against the greenery setting and whose biome is not desert, badlands, snowy or
 * savanna. generate splits the chunk into four 8 by 8 cells and hashes each cell's world position,
 * so a cell's choices do not depend on chunk order. strand then checks the column, finds an attach
 * point and lays the vine top-down.
 */
package dev.zalmerex.islands.decoration;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.IslandComposition;
import dev.zalmerex.islands.worldgen.IslandNoise;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.GrowingPlantHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Cave vines hanging from island undersides or from overhangs above them. */
public final class HangingGreeneryDecorator {
    /**
     * Upper bound for long strands, chosen for 28% of cells; other main strands stop at 16 and
     * secondary ones at 9.
     */
    public static final int MAX_VINE_LENGTH = 24;

    private HangingGreeneryDecorator() {
    }

    public static void generate(ChunkAccess chunk, IslandParameters parameters,
                                IslandComposition composition) {
        if (!ZalmerexConfig.DECORATION.get()) return;
        long seed = parameters.candidate().seed() + 1800L;
        if (SeedUtil.unit(seed) >= ZalmerexConfig.GREENERY.get()) return;
        switch (parameters.biome()) {
            case DESERT, BADLANDS, SNOWY, SAVANNA -> { return; }
            default -> {}
        }
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(parameters.candidate());
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        for (int gz = 0; gz < 2; gz++) {
            for (int gx = 0; gx < 2; gx++) {
                long h = SeedUtil.at(seed, Math.floorDiv(minX, 8) + gx, Math.floorDiv(minZ, 8) + gz);
                int x = minX + gx * 8 + SeedUtil.range(h + 1, 0, 7);
                int z = minZ + gz * 8 + SeedUtil.range(h + 2, 0, 7);
                double patch = IslandNoise.sample(seed + 90, x / 23.0, z / 23.0);
                // Noise raises or lowers the per-cell chance; patch 0.5 gives a threshold of 0.44.
                if (SeedUtil.unit(h) > 0.32 + patch * 0.24) continue;
                int maxLength = SeedUtil.unit(h + 96) < 0.28 ? MAX_VINE_LENGTH : 16;
                strand(chunk, parameters, composition, shape, pos, x, z, h, maxLength);
                // A second, shorter strand may hang within 2 blocks; strand drops it if the offset
                // leaves the chunk.
                if (patch > 0.0 && SeedUtil.unit(h + 91) < 0.38) {
                    strand(chunk, parameters, composition, shape, pos,
                            x + SeedUtil.range(h + 92, -2, 2), z + SeedUtil.range(h + 93, -2, 2),
                            h + 100, 9);
                }
            }
        }
    }

    private static void strand(ChunkAccess chunk, IslandParameters parameters,
                               IslandComposition composition, IslandShapeSampler shape,
                               BlockPos.MutableBlockPos pos, int x, int z, long h, int maxLength) {
        if (x < chunk.getPos().getMinBlockX() || x > chunk.getPos().getMaxBlockX()
                || z < chunk.getPos().getMinBlockZ() || z > chunk.getPos().getMaxBlockZ()) return;
        if (composition.reserved(x, z, 2)) return;
        int top = shape.top(x, z, parameters.baseY());
        if (top == Integer.MIN_VALUE) return;
        // bottom is the lowest block of the island column and is the attach point unless the
        // overhang search finds one.
        int bottom = top - shape.thickness(x, z) + 1;
        int attach = bottom;
        if (SeedUtil.unit(h + 3) < 0.35) {
            // Searching downward from at most 16 above bottom and at least 6 below top, the first
            // air block under a sturdy ceiling moves the attach point to that ceiling.
            for (int y = Math.min(top - 6, bottom + 16); y > bottom; y--) {
                if (chunk.getBlockState(pos.set(x, y, z)).isAir()
                        && chunk.getBlockState(pos.set(x, y + 1, z)).isFaceSturdy(chunk, pos, Direction.DOWN)) {
                    attach = y + 1; // attach under an overhang
                    break;
                }
            }
        }
        BlockState support = chunk.getBlockState(pos.set(x, attach, z));
        // pos still points at the attach block, so the sturdiness check is against its underside.
        if (!support.isFaceSturdy(chunk, pos, Direction.DOWN)) return;
        if (!support.is(BlockTags.BASE_STONE_OVERWORLD) && !support.is(BlockTags.DIRT)
                && !support.is(Blocks.COBBLESTONE) && !support.is(Blocks.MOSSY_COBBLESTONE)) return;
        int length = SeedUtil.range(h + 4, 2, maxLength);
        int available = 0;
        // Counts air below the attach point, stopping at the first non-air block, at length, or
        // more than 35 blocks above groundY; strands with fewer than 2 free blocks are dropped.
        for (int n = 1; n <= length && attach - n > parameters.groundY() + 35
                && chunk.getBlockState(pos.set(x, attach - n, z)).isAir(); n++) available++;
        if (available < 2) return;
        if (SeedUtil.unit(h + 5) < 0.18) {
            chunk.setBlockState(pos.set(x, attach, z), Blocks.MOSS_BLOCK.defaultBlockState(), false);
        }
        // Berries appear from block glowing onward every berryGap blocks; glowing 3 with gap 8
        // lights blocks 3, 11 and 19.
        int glowing = SeedUtil.range(h + 94, 1, Math.min(available, 7));
        int berryGap = SeedUtil.range(h + 95, 7, 10);
        for (int n = 1; n <= available; n++) {
            // The lowest block is the vine head, set to age 25; the rest are plant segments.
            BlockState state = n == available
                    ? Blocks.CAVE_VINES.defaultBlockState().setValue(GrowingPlantHeadBlock.AGE, 25)
                    : Blocks.CAVE_VINES_PLANT.defaultBlockState();
            state = state.setValue(CaveVines.BERRIES,
                    n >= glowing && (n - glowing) % berryGap == 0);
            chunk.setBlockState(pos.set(x, attach - n, z), state, false);
        }
    }
}
