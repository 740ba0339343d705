// Stand-in for Minecraft's sign block: its block entity keeps the sign's loaded data.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlock extends Block implements EntityBlock {
    public SignBlock(String name) { super(name, Shape.OPEN, List.of()); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new BlockEntity(pos, state); }
}
