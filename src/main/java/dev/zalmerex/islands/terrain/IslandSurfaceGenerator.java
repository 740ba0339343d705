/*
 * Chooses the block at a position from its depth below the column top, the island biome and the
 * island family. A noise-driven soil depth sets how far dirt-like layers reach. Non-WILD islands
 * also get andesite, cobblestone and dirt streaks below the soil.
 */
package dev.zalmerex.islands.terrain;

import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandNoise;
import dev.zalmerex.islands.worldgen.IslandParameters;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class IslandSurfaceGenerator {
    private static final BlockState GRASS = Blocks.GRASS_BLOCK.defaultBlockState(), DIRT = Blocks.DIRT.defaultBlockState(), STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState[] BANDS = {Blocks.TERRACOTTA.defaultBlockState(), Blocks.ORANGE_TERRACOTTA.defaultBlockState(), Blocks.TERRACOTTA.defaultBlockState(), Blocks.WHITE_TERRACOTTA.defaultBlockState(), Blocks.YELLOW_TERRACOTTA.defaultBlockState(), Blocks.RED_TERRACOTTA.defaultBlockState()};
    private IslandSurfaceGenerator() {}

    public static int soil(IslandParameters p, int x, int z) {
        // For example, noise 0 gives 2 + int(1.5) = 3, and noise 0.5 gives 2 + int(2.25) = 4.
        return 2 + (int)((IslandNoise.sample(p.candidate().seed() + 81, x / 11.0, z / 11.0) + 1) * 1.5);
    }

    public static BlockState material(IslandParameters p, int x, int y, int z, int top, int soil, int thickness) {
        // below is 0 at the surface block and grows downward.
        int below = top - y;
        if (p.candidate().family() != IslandFamily.WILD && below > soil) {
            // The band index mixes y in steps of 4, x in steps of 9 and z in steps of 11, modulo
            // 9. For example, y 64 at x 0, z 0 gives 7, which adds no streak. Within four blocks
            // under the soil, bands 0–2 become dirt; deeper down, band 0 is andesite and band 1
            // cobblestone.
            int band = Math.floorMod(Math.floorDiv(y, 4) + Math.floorDiv(x, 9) + Math.floorDiv(z, 11), 9);
            if (below < soil + 4 && band < 3) return DIRT;
            if (band == 0) return Blocks.ANDESITE.defaultBlockState();
            if (band == 1) return Blocks.COBBLESTONE.defaultBlockState();
        }
        return switch (p.biome()) {
            // Sand appears only on the top block of columns thicker than 4, with sandstone down to
            // depth 6 and stone below.
            case DESERT -> below == 0 && thickness > 4 ? Blocks.SAND.defaultBlockState() : below < 7 ? Blocks.SANDSTONE.defaultBlockState() : STONE;
            // The terracotta layers change every 3 levels of y down to depth 21, and floorMod
            // keeps the index non-negative. For example, y 10 gives 3, which is white terracotta.
            case BADLANDS -> below == 0 && thickness > 4 ? Blocks.RED_SAND.defaultBlockState() : below < 22 ? BANDS[Math.floorMod(y / 3, BANDS.length)] : STONE;
            case MANGROVE -> below <= soil ? Blocks.MUD.defaultBlockState() : STONE;
            // Noise above 0.1 turns the top block into podzol.
            case TAIGA -> below == 0 ? IslandNoise.sample(p.candidate().seed() + 82, x / 8.0, z / 8.0) > 0.1 ? Blocks.PODZOL.defaultBlockState() : GRASS : below <= soil ? DIRT : STONE;
            // Where noise exceeds 0.1, the top block is bare stone instead of grass.
            case MOUNTAIN -> below == 0 && IslandNoise.sample(p.candidate().seed() + 83, x / 13.0, z / 13.0) > 0.1 ? STONE : below == 0 ? GRASS : below <= soil ? DIRT : STONE;
            default -> below == 0 ? GRASS : below <= soil ? DIRT : STONE;
        };
    }
}
