/*
 * Replaces some stone with ore using seeded 3x3x3 cells; the cell's roll picks the ore and a
 * second, per-block roll fills only part of the cell.
 */
package dev.zalmerex.islands.terrain;

import dev.zalmerex.islands.util.SeedUtil;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class IslandOreGenerator {
    private IslandOreGenerator() {}

    public static BlockState sample(long seed, int x, int y, int z, BlockState stone) {
        // Each cell is keyed by its x and z cell and by a y slab mixed in as y/3 * 131. floorDiv
        // keeps negative coordinates in the correct cell.
        long cell = SeedUtil.at(seed + Math.floorDiv(y, 3) * 131L, Math.floorDiv(x, 3), Math.floorDiv(z, 3));
        double n = SeedUtil.unit(cell);
        // Only rare 3x3x3 cells hold ore, and only part of the blocks in each
        if (n > 0.012 || SeedUtil.unit(SeedUtil.at(cell, x, z) + y) > 0.42) return stone;
        // Here n is already below 0.012, and its band picks the ore. For example, n = 0.005 lies
        // between 0.0035 and 0.0065 and gives iron, while anything from 0.0065 to 0.012 gives
        // coal.
        if (n < 0.000025) return Blocks.DIAMOND_ORE.defaultBlockState();
        if (n < 0.0001) return Blocks.LAPIS_ORE.defaultBlockState();
        if (n < 0.00025) return Blocks.REDSTONE_ORE.defaultBlockState();
        if (n < 0.00045) return Blocks.GOLD_ORE.defaultBlockState();
        if (n < 0.0035) return Blocks.COPPER_ORE.defaultBlockState();
        if (n < 0.0065) return Blocks.IRON_ORE.defaultBlockState();
        return Blocks.COAL_ORE.defaultBlockState();
    }
}
