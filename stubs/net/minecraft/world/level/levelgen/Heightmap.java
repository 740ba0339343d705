// Stand-in for Minecraft's Heightmap: which blocks count toward a column's height.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** Any block but air. */
        WORLD_SURFACE_WG(state -> !state.isAir()),
        /** Solid blocks only, so the floor under water. */
        OCEAN_FLOOR_WG(BlockState::isSolid);

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) { this.counts = counts; }

        public boolean counts(BlockState state) { return counts.test(state); }
    }
}
