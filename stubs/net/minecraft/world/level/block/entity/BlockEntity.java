// Stand-in for Minecraft's BlockEntity: the extra data of one placed block, such as a sign's text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private CompoundTag data;

    public BlockEntity(BlockPos pos, BlockState state) { this.pos = pos; this.state = state; }

    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) { data = tag; }

    public BlockPos getBlockPos() { return pos; }

    public BlockState getBlockState() { return state; }

    /** The loaded data, or null when none was loaded. */
    public CompoundTag getData() { return data; }
}
