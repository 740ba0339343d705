// Stand-in for Minecraft's ServerLevel: the overworld of a running server, with its seed, spawn
// and chunk source.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerLevel extends Level implements WorldGenLevel {
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final BlockPos spawn;

    public ServerLevel(long seed, ChunkGenerator generator, BlockPos spawn) {
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(generator, new RandomState(seed));
        this.spawn = spawn;
    }

    /**
     * Always the overworld key, unlike Minecraft's levels, which each report their own dimension.
     */
    @Override
    public ResourceKey<Level> dimension() { return OVERWORLD; }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public long getSeed() { return seed; }

    @Override
    public int getMinBuildHeight() { return ChunkAccess.MIN_Y; }

    @Override
    public int getMaxBuildHeight() { return ChunkAccess.MAX_Y; }

    public BlockPos getSharedSpawnPos() { return spawn; }

    public ServerChunkCache getChunkSource() { return chunkSource; }
}
