/*
 * Carves a lake and builds a waterfall for one island, each written only by the chunk holding its
 * anchor column. The anchor is the lake centre for the lake and the basin centre for the
 * waterfall. If no plan is passed in, it is resolved from the island parameters. Both features
 * first run a check pass that returns without writing anything if a check fails, then write every
 * block through a LocalWriter. The waterfall ends by placing a source block and scheduling a fluid
 * tick on it.
 */
package dev.zalmerex.islands.decoration;

import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.CompositionResolver;
import dev.zalmerex.islands.worldgen.IslandComposition;
import dev.zalmerex.islands.worldgen.IslandNoise;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.ticks.ScheduledTick;

public final class WaterDecorator {
    private WaterDecorator() {}

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        generate(chunk, p, CompositionResolver.resolve(p));
    }

    public static void generate(ChunkAccess chunk, IslandParameters p, IslandComposition plan) {
        // Gating on the anchor column means only one chunk writes each feature, however many
        // chunks the feature overlaps.
        if (plan.lake() != null && owns(chunk, plan.lake().x(), plan.lake().z()))
            lake(chunk, p, plan.lake());
        if (plan.waterfall() != null && owns(chunk, plan.waterfall().basinX(), plan.waterfall().basinZ()))
            waterfall(chunk, plan.waterfall());
    }

    private static boolean owns(ChunkAccess c, int x, int z) {
        // floorDiv rounds toward negative infinity, so x = -1 maps to chunk -1 rather than 0 as
        // plain division would.
        return Math.floorDiv(x, 16) == c.getPos().x && Math.floorDiv(z, 16) == c.getPos().z;
    }

    /**
     * A column is shore if any column within Manhattan distance 2 is wet, so the wet columns
     * themselves count, plus a rim two blocks wide. For example, with only (0,0) wet, (1,1)
     * qualifies and (2,1) does not.
     */
    private static boolean shore(IslandComposition.Lake l, int x, int z) {
        for (int dz = -2; dz <= 2; dz++)
            for (int dx = -2; dx <= 2; dx++)
                if (Math.abs(dx) + Math.abs(dz) <= 2 && l.wet(x + dx, z + dz)) return true;
        return false;
    }

    private static void lake(ChunkAccess chunk, IslandParameters p, IslandComposition.Lake l) {
        var shape = IslandShapeSampler.forCandidate(p.candidate());
        LocalWriter out = new LocalWriter(chunk);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Skip the lake if any shore column lies off the island, or if one in this chunk touches a
        // block entity
        for (int z = l.z() - 6; z <= l.z() + 6; z++) for (int x = l.x() - 6; x <= l.x() + 6; x++) {
            if (shore(l, x, z)) {
                int top = shape.top(x, z, p.baseY());
                if (top == Integer.MIN_VALUE) return;
                // The checked span, from waterY-4 up to top+1, is the span the write pass below
                // replaces.
                if (owns(chunk, x, z)) for (int y = l.waterY() - 4; y <= top + 1; y++) if (chunk.getBlockState(pos.set(x, y, z)).hasBlockEntity()) return;
            }
        }
        for (int z = l.z() - 6; z <= l.z() + 6; z++) for (int x = l.x() - 6; x <= l.x() + 6; x++) {
            if (!shore(l, x, z)) continue;
            boolean water = l.wet(x, z);
            int surface = shape.top(x, z, p.baseY());
            // Each shore column gets stone at waterY-4, clay at waterY-3 and three layers up to
            // waterY. For example, with waterY 70 the layers are stone at 66, clay at 67 and 68–70
            // filled. Those top layers are water on wet columns, and dirt capped with grass on the
            // dry rim.
            out.set(x, l.waterY() - 4, z, Blocks.STONE.defaultBlockState(), true);
            out.set(x, l.waterY() - 3, z, Blocks.CLAY.defaultBlockState(), true);
            for (int y = l.waterY() - 2; y <= l.waterY(); y++)
                out.set(x, y, z, water ? Blocks.WATER.defaultBlockState() : y == l.waterY() ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.DIRT.defaultBlockState(), true);
            // Clears the terrain above the water up to one block over the island surface; if the
            // surface is below waterY+1, the loop does nothing.
            for (int y = l.waterY() + 1; y <= surface + 1; y++) out.set(x, y, z, Blocks.AIR.defaultBlockState(), true);
            // The seed+1 roll is independent of other per-column rolls and puts short grass on
            // about 8% of dry rim columns.
            if (!water && SeedUtil.unit(SeedUtil.at(l.seed() + 1, x, z)) < 0.08)
                out.set(x, l.waterY() + 1, z, Blocks.SHORT_GRASS.defaultBlockState(), false);
        }
    }

    /**
     * The footprint is an ellipse with half-axes 4.9 in x and 4.4 in z, whose edge is shifted by
     * noise around 0.94. For example, a column 4 east of the centre scores 0.67 and is inside for
     * mild noise, while one 5 east scores 1.04 and needs noise above about 0.83.
     */
    public static boolean basinColumn(IslandComposition.Waterfall w, int x, int z) {
        double dx = (x - w.basinX()) / 4.9, dz = (z - w.basinZ()) / 4.4;
        return dx * dx + dz * dz < 0.94 + 0.12 * IslandNoise.sample(w.seed(), x / 3.0, z / 3.0);
    }

    /**
     * The pool is the 13 columns within radius 2 of the basin centre, plus the column the water
     * falls down.
     */
    private static boolean pool(IslandComposition.Waterfall w, int x, int z) {
        int dx = x - w.basinX(), dz = z - w.basinZ();
        return dx * dx + dz * dz <= 4 || x == w.fallX() && z == w.fallZ();
    }

    private static void waterfall(ChunkAccess chunk, IslandComposition.Waterfall w) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        LocalWriter out = new LocalWriter(chunk);
        // Both corners of the 3x3 around the source must lie in this chunk, which places all nine
        // columns there.
        if (!owns(chunk, w.sourceX() - 1, w.sourceZ() - 1) || !owns(chunk, w.sourceX() + 1, w.sourceZ() + 1)) return;
        if (!chunk.getBlockState(pos.set(w.sourceX(), w.sourceY() - 1, w.sourceZ())).isSolid()) return;
        // The fall column must be open air from two above the pool up to the source height, and
        // every basin column must be open from bottom() to poolY+2.
        for (int y = w.poolY() + 2; y <= w.sourceY(); y++) if (!chunk.getBlockState(pos.set(w.fallX(), y, w.fallZ())).isAir()) return;
        for (int z = w.basinZ() - 5; z <= w.basinZ() + 5; z++) for (int x = w.basinX() - 5; x <= w.basinX() + 5; x++) if (basinColumn(w, x, z)) {
            for (int y = w.bottom(); y <= w.poolY() + 2; y++) if (!chunk.getBlockState(pos.set(x, y, z)).isAir()) return;
        }
        for (int z = w.basinZ() - 5; z <= w.basinZ() + 5; z++) for (int x = w.basinX() - 5; x <= w.basinX() + 5; x++) {
            if (!basinColumn(w, x, z)) continue;
            // q is the squared distance over 30, so the bowl deepens toward the centre. At the
            // centre, q is 0 and the bottom is poolY-9. At distance 3, q is 0.3, giving 5*0.7 =
            // 3.5, truncated to 3, so the bottom is poolY-7. Where q is 1 or more, the bottom
            // stays at poolY-4.
            double q = (Math.pow(x - w.basinX(), 2) + Math.pow(z - w.basinZ(), 2)) / 30;
            int bottom = w.poolY() - 4 - (int)Math.max(0, 5 * (1 - q));
            for (int y = bottom; y <= w.poolY() + 1; y++) {
                // Pool columns hold water from poolY-2 to poolY and are left open above it. Other
                // basin columns are solid up to poolY+1, forming a rim one block above the water.
                boolean water = pool(w, x, z) && y >= w.poolY() - 2 && y <= w.poolY();
                if (pool(w, x, z) && y > w.poolY()) continue;
                // Adding y to the hash rolls each block separately, so about 16% become andesite.
                Block material = SeedUtil.unit(SeedUtil.at(w.seed() + 3, x, z) + y) < 0.16 ? Blocks.ANDESITE : Blocks.STONE;
                out.set(x, y, z, water ? Blocks.WATER.defaultBlockState() : material.defaultBlockState(), true);
            }
        }
        out.set(w.sourceX(), w.sourceY() - 1, w.sourceZ(), Blocks.STONE.defaultBlockState(), true);
        // Walls the source on its orthogonal sides two blocks high, except the side given by (dx,
        // dz), which is left open as the outflow.
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) if (Math.abs(dx) + Math.abs(dz) == 1 && (dx != w.dx() || dz != w.dz())) for (int y = w.sourceY(); y <= w.sourceY() + 1; y++)
            out.set(w.sourceX() + dx, y, w.sourceZ() + dz, Blocks.STONE.defaultBlockState(), true);
        // Level 8 is the falling-water state, which fills the drop from just above the pool up to
        // the source height.
        for (int y = w.poolY() + 1; y <= w.sourceY(); y++) out.set(w.fallX(), y, w.fallZ(), Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8), true);
        out.set(w.sourceX(), w.sourceY(), w.sourceZ(), Blocks.WATER.defaultBlockState(), true);
        // Placing the water does not update it, so this tick lets the game recompute the source's
        // flow.
        chunk.getFluidTicks().schedule(new ScheduledTick<>(Fluids.WATER, new BlockPos(w.sourceX(), w.sourceY(), w.sourceZ()), 0, 0));
    }
}
