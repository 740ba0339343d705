/*
 * Loads a compressed NBT island asset once, checks it, and serves it as sparse block columns. Each
 * of the SIZE × SIZE columns is the slice of `blocks` from `starts[c]` to `starts[c + 1]`. Every
 * entry packs Y in the high 16 bits and a palette index in the low 16 bits, sorted by strictly
 * increasing Y, and air is implied wherever there is no entry. The palette is pre-rotated four
 * ways, so placement only indexes it. `source` and `scaledSource` look up single blocks in
 * anchor-relative coordinates, while `place` maps each column of one chunk back into template
 * space through `AlpineIslandPlacement`, scaled and inverse-rotated, and writes only into air.
 */
package dev.zalmerex.islands.worldgen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Reads packed alpine block-column data and places every supported vanilla block directly. */
public final class AlpineIslandTemplate {
    /**
     * 2 × BOUND + 1, so columns run from −56 to 56 around the anchor column.
     */
    public static final int SIZE = 113;
    public static final int HEIGHT = 160;
    public static final int BOUND = 56;
    /**
     * Template row aligned with the world base Y chosen by the generator.
     */
    public static final int ANCHOR_Y = 104;
    public static final int MAX_BOUND = 95;
    /**
     * Holder-class idiom: the asset loads on the first `get()`, and the JVM runs the initializer
     * once even under concurrent calls. A failure there surfaces as an
     * `ExceptionInInitializerError`.
     */
    private static final class Holder { static final AlpineIslandTemplate INSTANCE = load(); }
    /**
     * Indexed as `[rotation][paletteIndex]`, where the rotation number 0–3 follows the `rotations`
     * array in `load`.
     */
    private final BlockState[][] palette;
    private final int[] starts;
    private final int[] blocks;

    public static AlpineIslandTemplate get() { return Holder.INSTANCE; }
    private AlpineIslandTemplate(BlockState[][] palette, int[] starts, int[] blocks) {
        this.palette = palette; this.starts = starts; this.blocks = blocks;
    }

    private static AlpineIslandTemplate load() {
        try (InputStream input = AlpineIslandTemplate.class.getResourceAsStream(
                "/data/skyrootislands/alpine/pilot_island.nbt")) {
            if (input == null) throw new IOException("Missing alpine island");
            // Caps the decoded NBT at 64 MiB.
            CompoundTag root = NbtIo.readCompressed(input, NbtAccounter.create(64L * 1024L * 1024L));
            // The header must match the constants exactly, including an anchor at the centre
            // column (56, 104, 56), because the coordinate arithmetic below hard-codes them.
            if (root.getInt("Format") != 1 || root.getInt("Width") != SIZE || root.getInt("Length") != SIZE
                    || root.getInt("Height") != HEIGHT || !Arrays.equals(root.getIntArray("Anchor"),
                    new int[] {BOUND, ANCHOR_Y, BOUND}))
                throw new IOException("Invalid alpine dimensions");
            // Tag type 8 is the NBT string type, so each palette entry is a block-state string.
            ListTag list = root.getList("Palette", 8);
            BlockState[][] palette = new BlockState[4][list.size()];
            Rotation[] rotations = {Rotation.NONE, Rotation.CLOCKWISE_90, Rotation.CLOCKWISE_180,
                    Rotation.COUNTERCLOCKWISE_90};
            for (int index = 0; index < list.size(); index++) {
                String descriptor = list.getString(index);
                if (!descriptor.startsWith("minecraft:")) throw new IOException("Non-vanilla alpine block");
                // `false` makes the parser reject block-entity data in the descriptor.
                BlockState state = BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(),
                        LegacyBlockNames.upgrade(descriptor), false).blockState();
                // `place` only sets block states and never creates block entities, so assets that
                // would need them are rejected.
                if (state.hasBlockEntity()) throw new IOException("Unexpected block entity in alpine asset");
                // The same index in all four rows gives the state under each rotation.
                for (int rotation = 0; rotation < 4; rotation++) palette[rotation][index] = state.rotate(rotations[rotation]);
            }
            // Entry 0 must be air. The packed check below forbids index 0, so air is encoded only
            // by absence. `isEmpty` runs first so that `palette[0][0]` is never read on an empty
            // row.
            if (list.isEmpty() || !palette[0][0].isAir()) throw new IOException("Missing air palette entry");
            int[] starts = root.getIntArray("ColumnStarts");
            int[] blocks = root.getIntArray("Blocks");
            // One extra sentinel offset lets column c always end at `starts[c + 1]`, and the last
            // offset must consume the whole array.
            if (starts.length != SIZE * SIZE + 1 || starts[0] != 0 || starts[starts.length - 1] != blocks.length)
                throw new IOException("Invalid alpine columns");
            for (int column = 0; column < starts.length - 1; column++) {
                if (starts[column] < 0 || starts[column] > starts[column + 1] || starts[column + 1] > blocks.length)
                    throw new IOException("Invalid column offset");
                int previous = -1;
                for (int index = starts[column]; index < starts[column + 1]; index++) {
                    // The unsigned shift keeps Y non-negative even when the top bit is set.
                    int y = blocks[index] >>> 16, paletteIndex = blocks[index] & 0xFFFF;
                    // Strictly increasing Y lets lookups stop early, and rejecting index 0 keeps
                    // air out of the packed data.
                    if (y <= previous || y >= HEIGHT || paletteIndex == 0 || paletteIndex >= list.size())
                        throw new IOException("Invalid alpine packed block");
                    previous = y;
                }
            }
            return new AlpineIslandTemplate(palette, starts, blocks);
        } catch (Exception exception) {
            // Any failure, including parser exceptions, becomes one unchecked error.
            throw new IllegalStateException("Cannot load alpine island", exception);
        }
    }

    public int blockCount() { return blocks.length; }
    /**
     * Returns the lowest occupied row relative to the anchor, or `Integer.MAX_VALUE` for an empty
     * column or one outside the template. For example, (0, 0) is column 56 + 56 × 113 = 6384.
     */
    public int lowest(int x, int z) {
        if (x < -BOUND || x > BOUND || z < -BOUND || z > BOUND) return Integer.MAX_VALUE;
        int column = (x + BOUND) + (z + BOUND) * SIZE;
        return starts[column] == starts[column + 1] ? Integer.MAX_VALUE : (blocks[starts[column]] >>> 16) - ANCHOR_Y;
    }
    /**
     * Rotation only picks the palette row here; the coordinates themselves are not rotated.
     * Out-of-range input yields air.
     */
    public BlockState source(int x, int y, int z, int rotation) {
        x += BOUND; z += BOUND; y += ANCHOR_Y;
        if (x < 0 || x >= SIZE || z < 0 || z >= SIZE || y < 0 || y >= HEIGHT)
            return Blocks.AIR.defaultBlockState();
        int column = x + z * SIZE;
        for (int index = starts[column]; index < starts[column + 1]; index++) {
            int blockY = blocks[index] >>> 16;
            if (blockY == y) return palette[rotation][blocks[index] & 0xFFFF];
            // Entries are sorted by Y, so once a higher Y is passed the block cannot exist.
            if (blockY > y) break;
        }
        return Blocks.AIR.defaultBlockState();
    }
    /** Samples the template scaled to the given size; falling water is kept only on the first copy of a stretched row. */
    public BlockState scaledSource(int x, int y, int z, int rotation, int size) {
        // Maps the scaled coordinates back to template coordinates; Y is never scaled.
        int localX = AlpineIslandPlacement.sourceCoordinate(x, size);
        int localZ = AlpineIslandPlacement.sourceCoordinate(z, size);
        BlockState state = source(localX, y, localZ, rotation);
        if (falling(state) && z != AlpineIslandPlacement.firstCoordinate(localZ, size))
            return Blocks.AIR.defaultBlockState();
        return state;
    }
    private static boolean falling(BlockState state) {
        // Water with level value 8 counts as falling here.
        return state.is(Blocks.WATER) && state.getValue(LiquidBlock.LEVEL) == 8;
    }

    public void place(ChunkAccess chunk, int centerX, int baseY, int centerZ, int rotation) {
        // Defaults to size 91, the same minimum diameter that `selected` requires.
        place(chunk, centerX, baseY, centerZ, rotation, 91);
    }

    public void place(ChunkAccess chunk, int centerX, int baseY, int centerZ, int rotation, int size) {
        // Inverse rotation, so 1 becomes 3, 2 stays 2 and 0 stays 0. World offsets are rotated
        // back into template space, while `palette[rotation]` turns the block states forward.
        int inverse = (4 - rotation) & 3;
        BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++)
            for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                int localZ = AlpineIslandPlacement.z(x - centerX, z - centerZ, inverse);
                int sourceX = AlpineIslandPlacement.sourceCoordinate(AlpineIslandPlacement.x(
                        x - centerX, z - centerZ, inverse), size) + BOUND;
                int sourceZ = AlpineIslandPlacement.sourceCoordinate(localZ, size) + BOUND;
                // Columns that map outside the template are skipped entirely.
                if (sourceX < 0 || sourceX >= SIZE || sourceZ < 0 || sourceZ >= SIZE) continue;
                int column = sourceX + sourceZ * SIZE;
                // True when this world row is a repeat copy of a stretched template row. Falling
                // water is then left out, so a stretched waterfall is not repeated side by side.
                boolean extraFallSlice = localZ != AlpineIslandPlacement.firstCoordinate(sourceZ - BOUND, size);
                for (int index = starts[column]; index < starts[column + 1]; index++) {
                    BlockState state = palette[rotation][blocks[index] & 0xFFFF];
                    if (extraFallSlice && falling(state)) continue;
                    // Converts template Y to world Y around the anchor row.
                    int y = baseY - ANCHOR_Y + (blocks[index] >>> 16);
                    // Rows outside the chunk's build range are clipped here rather than rejected.
                    if (y < chunk.getMinBuildHeight() || y >= chunk.getMaxBuildHeight()) continue;
                    position.set(x, y, z);
                    // Only air is replaced, so terrain and blocks already placed take precedence
                    // over the stamp.
                    if (chunk.getBlockState(position).isAir()) chunk.setBlockState(position, state, false);
                }
            }
    }
}
