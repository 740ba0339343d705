/*
 * Lazily loads a compressed NBT island asset, checks it, and keeps it as sparse WIDTH × LENGTH
 * block columns. Each column is a slice of `blocks` between consecutive `starts`, and each entry
 * packs Y in the high 16 bits and a palette index in the low 16 bits. Coordinates here run from
 * the template corner, 0 to WIDTH − 1 and 0 to LENGTH − 1, and there is no rotation. Stored
 * block-entity data is keyed by flattened position. `extension` adds seed-driven stone below low
 * stone columns, `expected` reports what `place` would write at a position ignoring blocks already
 * there, and `place` writes the chunk's part of the stamp and its extension only into air.
 */
package dev.zalmerex.islands.worldgen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Lazy reader for the faithful, packed vanilla island stamp. */
public final class DecoratedIslandTemplate {
    public static final int WIDTH = 141;
    public static final int HEIGHT = 108;
    public static final int LENGTH = 125;
    public static final int ANCHOR_X = 66;
    public static final int ANCHOR_Y = 61;
    public static final int ANCHOR_Z = 70;
    /**
     * Footprint radius used by the generator's spawn exclusion check.
     */
    public static final int BOUND = 80;
    /**
     * Maximum number of stone rows that `extension` adds under a column.
     */
    public static final int EXTRA_DEPTH = 12;

    private static final class Holder { static final DecoratedIslandTemplate INSTANCE = load(); }
    private final BlockState[] palette;
    private final int[] starts;
    private final int[] blocks;
    /**
     * Keyed by x + z·WIDTH + y·WIDTH·LENGTH, the same flattening that `place` uses on lookup.
     */
    private final Map<Integer, CompoundTag> signs;

    public static DecoratedIslandTemplate get() { return Holder.INSTANCE; }
    private DecoratedIslandTemplate(BlockState[] palette, int[] starts, int[] blocks,
                                    Map<Integer, CompoundTag> signs) {
        // `Map.copyOf` stores an unmodifiable copy, and it rejects null keys and values.
        this.palette = palette; this.starts = starts; this.blocks = blocks; this.signs = Map.copyOf(signs);
    }

    private static DecoratedIslandTemplate load() {
        try (InputStream input = DecoratedIslandTemplate.class.getResourceAsStream(
                "/data/skyrootislands/decorated/isla_decorada.nbt")) {
            if (input == null) throw new IOException("Missing decorated island asset");
            CompoundTag root = NbtIo.readCompressed(input, NbtAccounter.create(64L * 1024L * 1024L));
            if (root.getInt("Format") != 1 || root.getInt("Width") != WIDTH || root.getInt("Height") != HEIGHT
                    || root.getInt("Length") != LENGTH || !Arrays.equals(root.getIntArray("Anchor"),
                    new int[] {ANCHOR_X, ANCHOR_Y, ANCHOR_Z})) throw new IOException("Invalid asset dimensions");
            ListTag list = root.getList("Palette", 8);
            BlockState[] palette = new BlockState[list.size()];
            // Unlike the alpine loader, states with block entities are allowed here and entry 0 is
            // not required to be air. Packed entries still may not use index 0.
            for (int index = 0; index < palette.length; index++) {
                String descriptor = list.getString(index);
                if (!descriptor.startsWith("minecraft:")) throw new IOException("Non-vanilla state: " + descriptor);
                palette[index] = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(),
                        LegacyBlockNames.upgrade(descriptor), false).blockState();
            }
            int[] starts = root.getIntArray("ColumnStarts");
            int[] blocks = root.getIntArray("Blocks");
            // One sentinel offset per column. The last offset must equal the length of `blocks`.
            if (starts.length != WIDTH * LENGTH + 1 || starts[0] != 0 || starts[starts.length - 1] != blocks.length)
                throw new IOException("Invalid column index");
            for (int column = 0; column < starts.length - 1; column++) {
                if (starts[column] > starts[column + 1]) throw new IOException("Invalid column order");
                int previous = -1;
                for (int index = starts[column]; index < starts[column + 1]; index++) {
                    int y = blocks[index] >>> 16, paletteIndex = blocks[index] & 0xFFFF;
                    // `paletteIndex <= 0` keeps index 0 out of the packed data, and strictly
                    // increasing Y lets lookups stop early.
                    if (y <= previous || y >= HEIGHT || paletteIndex <= 0 || paletteIndex >= palette.length)
                        throw new IOException("Invalid packed column");
                    previous = y;
                }
            }
            Map<Integer, CompoundTag> signs = new HashMap<>();
            // Tag type 10 is the NBT compound type. If two entries share an Index, the later one
            // wins.
            for (Tag entry : root.getList("Signs", 10)) {
                CompoundTag sign = (CompoundTag) entry;
                signs.put(sign.getInt("Index"), sign.getCompound("Data"));
            }
            return new DecoratedIslandTemplate(palette, starts, blocks, signs);
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot load faithful decorated island", exception);
        }
    }

    public int blockCount() { return blocks.length; }
    /**
     * Returns the template Y, not an anchor-relative value, or `Integer.MAX_VALUE` for an empty
     * column. There is no range check, so callers must pass in-template coordinates.
     */
    public int lowest(int x, int z) {
        int column = x + z * WIDTH;
        return starts[column] == starts[column + 1] ? Integer.MAX_VALUE : blocks[starts[column]] >>> 16;
    }

    public BlockState source(int x, int y, int z) {
        if (x < 0 || x >= WIDTH || z < 0 || z >= LENGTH || y < 0 || y >= HEIGHT)
            return Blocks.AIR.defaultBlockState();
        int column = x + z * WIDTH;
        for (int index = starts[column]; index < starts[column + 1]; index++) {
            int height = blocks[index] >>> 16;
            if (height == y) return palette[blocks[index] & 0xFFFF];
            // Columns are sorted by Y, so passing the target row means it is air.
            if (height > y) return Blocks.AIR.defaultBlockState();
        }
        return Blocks.AIR.defaultBlockState();
    }

    /**
     * Variant 0 adds nothing. Only columns whose lowest block is stone at template Y 24 or below
     * get stone. Two salted noise samples, a broad one and a stretched ridge, are combined against
     * a threshold. For example, variant 1 with bridge 0.25 and ridge 0.5 gives (0.25 + 0.15 −
     * 0.05) × 14 = 4.9, so 4 rows. Any other non-zero variant uses −0.10 and ×21, giving 0.5 × 21
     * = 10.5, so 10 rows. The result is capped at 12.
     */
    public int extension(int x, int z, long seed, int variant) {
        if (variant == 0) return 0;
        int bottom = lowest(x, z);
        if (bottom > 24 || bottom == Integer.MAX_VALUE || !source(x, bottom, z).is(Blocks.STONE)) return 0;
        double bridge = IslandNoise.sample(seed ^ 0x44524950L, x / 8.0, z / 8.0);
        double ridge = IslandNoise.sample(seed ^ 0x52494447L, x / 3.5, z / 7.0);
        double threshold = variant == 1 ? .05 : -.10;
        int depth = (int) Math.floor(Math.max(0, bridge + .30 * ridge - threshold) * (variant == 1 ? 14 : 21));
        return Math.min(EXTRA_DEPTH, depth);
    }

    public BlockState expected(int x, int y, int z, long seed, int variant) {
        BlockState source = source(x, y, z);
        if (!source.isAir()) return source;
        // Only positions the template leaves as air can be filled by extension stone.
        int bottom = lowest(x, z), extra = extension(x, z, seed, variant);
        // Extension stone fills rows from `bottom - extra` up to, but not including, the column's
        // lowest block.
        return extra > 0 && y < bottom && y >= bottom - extra ? Blocks.STONE.defaultBlockState() : source;
    }

    public void place(ChunkAccess chunk, int centerX, int baseY, int centerZ, long seed,
                      int variant, HolderLookup.Provider registries) {
        // World position of template cell (0, 0, 0).
        int originX = centerX - ANCHOR_X, originY = baseY - ANCHOR_Y, originZ = centerZ - ANCHOR_Z;
        // Clips the template to this chunk. If they do not overlap, min exceeds max and the loops
        // do not run.
        int minX = Math.max(0, chunk.getPos().getMinBlockX() - originX);
        int maxX = Math.min(WIDTH - 1, chunk.getPos().getMaxBlockX() - originX);
        int minZ = Math.max(0, chunk.getPos().getMinBlockZ() - originZ);
        int maxZ = Math.min(LENGTH - 1, chunk.getPos().getMaxBlockZ() - originZ);
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        for (int z = minZ; z <= maxZ; z++)
            for (int x = minX; x <= maxX; x++) {
                int column = x + z * WIDTH;
                for (int index = starts[column]; index < starts[column + 1]; index++) {
                    int y = blocks[index] >>> 16;
                    BlockState state = palette[blocks[index] & 0xFFFF];
                    position.set(originX + x, originY + y, originZ + z);
                    // A block entity is created only when the block was actually placed into air.
                    if (chunk.getBlockState(position).isAir()) {
                        chunk.setBlockState(position, state, false);
                        if (state.hasBlockEntity() && state.getBlock() instanceof EntityBlock factory) {
                            // `immutable()` is needed because `position` is reused for every
                            // block.
                            BlockEntity entity = factory.newBlockEntity(position.immutable(), state);
                            if (entity != null) {
                                CompoundTag data = signs.get(x + z * WIDTH + y * WIDTH * LENGTH);
                                // The tag is copied, so loading cannot change the shared template
                                // data.
                                if (data != null) entity.loadWithComponents(data.copy(), registries);
                                chunk.setBlockEntity(entity);
                            }
                        }
                    }
                }
                // Extension stone goes under the column after its template blocks. For empty
                // columns the extension is 0, so the `extra > 0` guard ends the loop before it
                // starts.
                int bottom = lowest(x, z), extra = extension(x, z, seed, variant);
                for (int y = bottom - extra; extra > 0 && y < bottom; y++) {
                    position.set(originX + x, originY + y, originZ + z);
                    if (chunk.getBlockState(position).isAir())
                        chunk.setBlockState(position, Blocks.STONE.defaultBlockState(), false);
                }
            }
    }
}
