/*
 * Decides per island whether it has a full crater, a shallow one or none, and lowers the terrain
 * of each chunk inside a noisy ellipse around the island centre. The type, radius and depth are
 * drawn from the island seed, so every chunk of one island agrees on them. Each column's cut
 * shrinks toward the rim. Only natural terrain and plant blocks are removed, and the new floor
 * block is restyled with the island's surface material.
 */
package dev.zalmerex.islands.terrain;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.IslandNoise;
import dev.zalmerex.islands.worldgen.IslandParameters;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public final class CraterGenerator {
    private CraterGenerator() {}

    public static String type(IslandParameters p) {
        if (!ZalmerexConfig.CRATERS.get()) return "NONE";
        double n = SeedUtil.unit(p.candidate().seed() + 110);
        // For example, with FULL 0.1 and SHALLOW 0.2, n below 0.1 gives FULL, below 0.3 gives
        // SHALLOW and anything else NONE. The min caps the combined chance at 1.
        return n < ZalmerexConfig.FULL.get() ? "FULL" : n < Math.min(1, ZalmerexConfig.FULL.get() + ZalmerexConfig.SHALLOW.get()) ? "SHALLOW" : "NONE";
    }

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        String type = type(p);
        // Chunks touched by structures are left alone
        if (type.equals("NONE") || !chunk.getAllReferences().isEmpty() || !chunk.getAllStarts().isEmpty()) return;
        long seed = p.candidate().seed();
        // The radius is 34–43% of the island diameter and never exceeds 52. For example, diameter
        // 100 with a roll of 0.5 gives 38.5.
        double radius = Math.min(52, p.candidate().diameter() * (0.34 + 0.09 * SeedUtil.unit(seed + 111)));
        int depth = type.equals("FULL") ? SeedUtil.range(seed + 112, 12, 25) : SeedUtil.range(seed + 112, 3, 7);
        // About 4% of full craters are forced to depth 35.
        if (type.equals("FULL") && SeedUtil.unit(seed + 113) < 0.04) depth = 35;
        int minX = chunk.getPos().getMinBlockX(), minZ = chunk.getPos().getMinBlockZ();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = minZ; z < minZ + 16; z++) for (int x = minX; x < minX + 16; x++) {
            // Dividing z by 0.92 of the radius makes the crater slightly narrower along z; q below
            // 1 marks columns inside the noisy edge.
            double dx = (x - p.candidate().x()) / radius, dz = (z - p.candidate().z()) / (radius * 0.92);
            double edge = 0.94 + 0.06 * IslandNoise.sample(seed + 22, x / 26.0, z / 26.0) + 0.06 * IslandNoise.sample(seed + 114, x / 14.0, z / 14.0);
            double q = (dx * dx + dz * dz) / (edge * edge);
            if (q >= 1) continue;
            // The heightmap takes chunk-local coordinates, so x & 15 and z & 15 convert the world
            // position.
            int surface = chunk.getHeight(Heightmap.Types.OCEAN_FLOOR_WG, x & 15, z & 15);
            // Columns more than 40 above or 30 below the ground level are left uncut.
            if (surface > p.groundY() + 40 || surface < p.groundY() - 30) continue;
            // The depth falls off as (1-q)^1.25 and is scaled by a noise factor near 0.85. For
            // example, depth 20 at q = 0.5 gives about 8.4 before scaling, so roughly 7 to 8
            // blocks.
            int cut = (int)(depth * Math.pow(1 - q, 1.25) * (0.85 + 0.15 * IslandNoise.sample(seed + 115, x / 9.0, z / 9.0)));
            if (cut < 1) continue;
            // Strong noise divides the cut by three, never below 1, leaving raised patches on the
            // crater floor.
            if (IslandNoise.sample(seed + 116, x / 8.0, z / 8.0) > 0.66) cut = Math.max(1, cut / 3);
            // The floor never goes lower than 8 above the chunk's minimum build height.
            int floor = Math.max(chunk.getMinBuildHeight() + 8, surface - cut);
            // Starting 8 above the surface also removes plants and trees standing on the column.
            // Block entities, bedrock and unlisted blocks are kept.
            for (int y = surface + 8; y > floor; y--) {
                BlockState state = chunk.getBlockState(pos.set(x, y, z));
                if (state.hasBlockEntity() || state.is(Blocks.BEDROCK)) continue;
                if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.is(BlockTags.TERRACOTTA) || state.is(BlockTags.LOGS) || state.is(BlockTags.LEAVES) || state.is(Blocks.SANDSTONE) || state.is(Blocks.SNOW) || state.is(Blocks.SHORT_GRASS) || state.is(BlockTags.FLOWERS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)) chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
            }
            pos.set(x, floor, z);
            BlockState floorState = chunk.getBlockState(pos);
            // Passing the floor as its own top makes below 0, so the floor gets the biome's top
            // block.
            if (floorState.is(BlockTags.BASE_STONE_OVERWORLD) || floorState.is(BlockTags.DIRT) || floorState.is(BlockTags.SAND) || floorState.is(BlockTags.TERRACOTTA)) chunk.setBlockState(pos, IslandSurfaceGenerator.material(p, x, floor, z, floor, 3, 12), false);
        }
    }
}
