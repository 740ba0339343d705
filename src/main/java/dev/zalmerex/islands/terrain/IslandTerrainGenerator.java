/*
 * Fills each column of a chunk with the island body given by the shape sampler, from the column's
 * top down through its thickness. Pocket blocks and cave-carved blocks are skipped and keep
 * whatever was there. Every other block takes its material from IslandSurfaceGenerator, and stone
 * below the soil may become ore. The PROTOTYPE setting turns off both caves and ores.
 */
package dev.zalmerex.islands.terrain;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class IslandTerrainGenerator {
    private IslandTerrainGenerator() {}

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        var shape = IslandShapeSampler.forCandidate(p.candidate());
        boolean prototype = ZalmerexConfig.PROTOTYPE.get(), ores = !prototype && ZalmerexConfig.ORES.get();
        IslandCaveGenerator caves = prototype ? null : new IslandCaveGenerator(p);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int chunkX = chunk.getPos().getMinBlockX(), chunkZ = chunk.getPos().getMinBlockZ();
        for (int z = chunkZ; z < chunkZ + 16; z++) for (int x = chunkX; x < chunkX + 16; x++) {
            // Integer.MIN_VALUE marks a column off the island, which gets no blocks.
            int top = shape.top(x, z, p.baseY());
            if (top == Integer.MIN_VALUE) continue;
            // The bottom is set so the column spans exactly thickness blocks. For example, top 80
            // with thickness 20 gives bottom 61, covering 61 to 80.
            int thickness = shape.thickness(x, z), bottom = top - thickness + 1;
            IslandShapeSampler.Pocket pocket = shape.pocket(x, z, thickness);
            int soil = IslandSurfaceGenerator.soil(p, x, z);
            for (int y = bottom; y <= top; y++) {
                // Pockets are tested by depth below the top; skipped blocks are not written at
                // all.
                if (pocket.contains(top - y) || caves != null && caves.carved(x, y, z, top)) continue;
                BlockState state = IslandSurfaceGenerator.material(p, x, y, z, top, soil, top - bottom + 1);
                // Only plain stone below the soil can become ore, so andesite and cobblestone
                // streaks stay as they are. Seed+100 keeps the ore rolls separate from other
                // seeded rolls.
                if (ores && y < top - soil && state.is(Blocks.STONE)) state = IslandOreGenerator.sample(p.candidate().seed() + 100, x, y, z, state);
                chunk.setBlockState(pos.set(x, y, z), state, false);
            }
        }
    }
}
