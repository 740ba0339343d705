// Stand-in for Minecraft's EntityBlock: a block whose placed state carries a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** May be null when the state needs no block entity. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
