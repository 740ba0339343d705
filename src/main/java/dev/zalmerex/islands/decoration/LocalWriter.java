/*
 * Clips block writes to one chunk's 16 x 16 columns and its build height. Decorators can therefore
 * compute a whole feature from any chunk and keep only the overlapping part. A single mutable
 * position is reused by every call.
 */
package dev.zalmerex.islands.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Writes decorations strictly into the current chunk.
 */
public final class LocalWriter {
    private final ChunkAccess chunk;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    private final int minX;
    private final int minZ;

    public LocalWriter(ChunkAccess c) {
        this.chunk = c;
        this.minX = c.getPos().getMinBlockX();
        this.minZ = c.getPos().getMinBlockZ();
    }

    public void set(int x, int y, int z, BlockState state, boolean replace) {
        // Positions outside this chunk or the build height are silently ignored.
        if (x < minX || x > minX + 15 || z < minZ || z > minZ + 15
                || y < chunk.getMinBuildHeight() || y >= chunk.getMaxBuildHeight()) {
            return;
        }
        pos.set(x, y, z);
        // With replace false, only air is filled, so existing terrain and logs survive.
        if (replace || chunk.getBlockState(pos).isAir()) {
            chunk.setBlockState(pos, state, false);
        }
    }

    /**
     * True when the block in this chunk is solid and holds no fluid; only x and z are
     * bounds-checked here.
     */
    public boolean supported(int x, int y, int z) {
        if (x < minX || x > minX + 15 || z < minZ || z > minZ + 15) {
            return false;
        }
        BlockState ground = chunk.getBlockState(pos.set(x, y, z));
        return ground.isSolid() && ground.getFluidState().isEmpty();
    }
}
