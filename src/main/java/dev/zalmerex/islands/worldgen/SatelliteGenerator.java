/*
 * Writes an island composition's secondary pieces into one chunk, first rock chips as plain stone
 * columns, then fragments as full terrain with decoration. A piece is skipped unless its candidate
 * overlaps the chunk. One overload resolves the composition from the parent itself, while the
 * other takes a composition already resolved, which lets a caller share it with other steps.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.decoration.FamilyDecorator;
import dev.zalmerex.islands.decoration.HangingGreeneryDecorator;
import dev.zalmerex.islands.decoration.TreeDecorator;
import dev.zalmerex.islands.decoration.VegetationDecorator;
import dev.zalmerex.islands.terrain.IslandTerrainGenerator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class SatelliteGenerator
{
    private SatelliteGenerator()
    {
    }

    public static void generate(ChunkAccess chunk, IslandParameters parent)
    {
        generate(chunk, CompositionResolver.resolve(parent));
    }

    public static void generate(ChunkAccess chunk, IslandComposition composition)
    {
        for (IslandParameters chip : composition.rockChips())
        {
            if (!chip.candidate().overlaps(chunk.getPos().getMinBlockX(), chunk.getPos().getMinBlockZ()))
                continue;
            IslandShapeSampler shape = IslandShapeSampler.forCandidate(chip.candidate());
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++)
                for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++)
                {
                    // Integer.MIN_VALUE means the chip has no column at this x and z. Otherwise
                    // the blocks from top minus thickness plus one up to top are filled, so top 80
                    // with thickness 3 gives stone at 78, 79 and 80.
                    int top = shape.top(x, z, chip.baseY());
                    if (top != Integer.MIN_VALUE)
                        for (int y = top - shape.thickness(x, z) + 1; y <= top; y++)
                            chunk.setBlockState(pos.set(x, y, z), Blocks.STONE.defaultBlockState(), false);
                }
        }
        for (IslandParameters p : composition.fragments())
        {
            if (!p.candidate().overlaps(chunk.getPos().getMinBlockX(), chunk.getPos().getMinBlockZ()))
                continue;
            IslandTerrainGenerator.generate(chunk, p);
            // Companion families get the family decorator but no trees, and other families get
            // trees instead. Hanging greenery receives the empty composition rather than the
            // parent's.
            if (p.candidate().family().companion())
                FamilyDecorator.generate(chunk, p);
            if (ZalmerexConfig.DECORATION.get())
            {
                if (!p.candidate().family().companion())
                    TreeDecorator.generate(chunk, p);
                VegetationDecorator.generate(chunk, p);
                HangingGreeneryDecorator.generate(chunk, p, IslandComposition.EMPTY);
            }
        }
    }
}
