// Stand-in for Minecraft's ChunkAccess: the blocks and block entities of one 16x16 column from
// Y -64 up to 320, stored in 16-high sections, with the fluid ticks scheduled while it generates.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.ProtoChunkTicks;

public class ChunkAccess {
    public static final int MIN_Y = -64, MAX_Y = 320;
    private final ChunkPos pos;
    private final BlockState[][] sections = new BlockState[(MAX_Y - MIN_Y) / 16][];
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final ProtoChunkTicks<Fluid> fluidTicks = new ProtoChunkTicks<>();

    public ChunkAccess(ChunkPos pos) { this.pos = pos; }

    public ChunkPos getPos() { return pos; }

    public int getMinBuildHeight() { return MIN_Y; }

    public int getMaxBuildHeight() { return MAX_Y; }

    public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections[(pos.getY() - MIN_Y) >> 4];
        BlockState state = section == null ? null : section[index(pos)];
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Columns are taken within this chunk (x and z modulo 16); a state written over a block entity drops it. */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean moved) {
        if (pos.getY() < MIN_Y || pos.getY() >= MAX_Y) return null;
        BlockState previous = getBlockState(pos);
        int sectionIndex = (pos.getY() - MIN_Y) >> 4;
        if (sections[sectionIndex] == null) sections[sectionIndex] = new BlockState[16 * 16 * 16];
        sections[sectionIndex][index(pos)] = state;
        if (previous.hasBlockEntity() && !state.equals(previous)) blockEntities.remove(pos.immutable());
        return previous;
    }

    public void setBlockEntity(BlockEntity entity) { blockEntities.put(entity.getBlockPos().immutable(), entity); }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return Collections.unmodifiableMap(blockEntities); }

    /** The Y of the column's highest block that counts for the heightmap type, or MIN_Y - 1 when none does. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = MAX_Y - 1; y >= MIN_Y; y--)
            if (type.counts(getBlockState(cursor.set(x, y, z)))) return y;
        return MIN_Y - 1;
    }

    /** The stand-in world has no structures, so no chunk holds references to any. */
    public Map<Object, Object> getAllReferences() { return Map.of(); }

    public Map<Object, Object> getAllStarts() { return Map.of(); }

    public ProtoChunkTicks<Fluid> getFluidTicks() { return fluidTicks; }

    private static int index(BlockPos pos) { return (pos.getX() & 15) | (pos.getZ() & 15) << 4 | (pos.getY() & 15) << 8; }
}
