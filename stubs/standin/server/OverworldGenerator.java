// Stand-in for Minecraft's overworld generator: plain seeded terrain from Y -64 to 320 with sea
// level 63, one biome per 512x512 cell. getBaseHeight, the biome source and fill() all answer from
// the same column functions.
package standin.server;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Builds plain terrain and biomes from hashed value noise keyed on the seed and block column,
 * where Minecraft's overworld generator uses its noise router and climate parameters; the biome
 * lookup, base heights and fill all read the same per-column kind and ground height, so they
 * agree.
 */
final class OverworldGenerator extends ChunkGenerator {
    static final int SEA_LEVEL = 63, CELL = 512;

    record Kind(Holder<Biome> holder, boolean water, boolean sandy, int relief) {}

    /** Each land biome once, river once, and the two oceans twice each. */
    private static final List<Kind> CELLS = List.of(land("plains"), land("forest", BiomeTags.IS_FOREST),
            land("birch_forest", BiomeTags.IS_FOREST), land("dark_forest", BiomeTags.IS_FOREST), land("taiga", BiomeTags.IS_TAIGA),
            land("snowy_plains"), land("jungle", BiomeTags.IS_JUNGLE), land("savanna", BiomeTags.IS_SAVANNA), new Kind(holder("desert"), false, true, 8),
            land("badlands", BiomeTags.IS_BADLANDS), land("swamp"), land("mangrove_swamp"), land("cherry_grove", BiomeTags.IS_MOUNTAIN),
            land("meadow", BiomeTags.IS_MOUNTAIN), new Kind(holder("stony_peaks", BiomeTags.IS_MOUNTAIN), false, false, 28),
            water("river", BiomeTags.IS_RIVER), water("ocean", BiomeTags.IS_OCEAN), water("ocean", BiomeTags.IS_OCEAN),
            water("deep_ocean", BiomeTags.IS_OCEAN), water("deep_ocean", BiomeTags.IS_OCEAN));

    private final long seed;

    OverworldGenerator(long seed) {
        super(new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
                // The y argument is ignored, so a column has one biome at every height, unlike
                // Minecraft's overworld, where cave biomes such as lush caves and the deep dark
                // vary with depth.
                return kind(sampler.seed(), x * 4, z * 4).holder();
            }
        });
        this.seed = seed;
    }

    @Override
    public int getSeaLevel() { return SEA_LEVEL; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, WorldGenLevel level, RandomState random) {
        long seed = random.sampler().seed();
        boolean water = kind(seed, x, z).water();
        return (water && type == Heightmap.Types.WORLD_SURFACE_WG ? SEA_LEVEL - 1 : ground(seed, x, z)) + 1;
    }

    /** The block the base terrain puts at a position: bedrock, stone, three dirt under grass (sand in
     *  desert and on water floors), water up to Y 62 over river and ocean floors. */
    BlockState base(int y, int ground, Kind kind) {
        // Only the lowest layer is bedrock here, whereas Minecraft scatters bedrock over the
        // bottom five layers.
        if (y == ChunkAccess.MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y > ground) return kind.water() && y < SEA_LEVEL ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
        if (y < ground - 3) return Blocks.STONE.defaultBlockState();
        if (kind.sandy()) return Blocks.SAND.defaultBlockState();
        return (y == ground ? Blocks.GRASS_BLOCK : Blocks.DIRT).defaultBlockState();
    }

    /** Fills a new chunk with the base terrain. */
    void fill(ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++)
            for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                Kind kind = kind(seed, x, z);
                int ground = ground(seed, x, z);
                for (int y = ChunkAccess.MIN_Y; y < SEA_LEVEL || y <= ground; y++) {
                    BlockState state = base(y, ground, kind);
                    if (!state.isAir()) chunk.setBlockState(pos.set(x, y, z), state, false);
                }
            }
    }

    Kind kind(int x, int z) { return kind(seed, x, z); }

    int ground(int x, int z) { return ground(seed, x, z); }

    private static Kind kind(long seed, int x, int z) {
        return CELLS.get((int) Long.remainderUnsigned(hash(seed, Math.floorDiv(x, CELL), Math.floorDiv(z, CELL)), CELLS.size()));
    }

    /** The top block of the ground: Y 64 to 72 on land (92 on stony peaks), 40 to 48 under water. */
    private static int ground(long seed, int x, int z) {
        Kind kind = kind(seed, x, z);
        return (kind.water() ? 40 : 64) + (int) (noise(seed, x / 32.0, z / 32.0) * (kind.relief() + 0.99));
    }

    /** Smooth value noise in [0, 1) over a 32-block lattice. */
    private static double noise(long seed, double x, double z) {
        int x0 = (int) Math.floor(x), z0 = (int) Math.floor(z);
        double tx = x - x0, tz = z - z0;
        tx = tx * tx * (3 - 2 * tx);
        tz = tz * tz * (3 - 2 * tz);
        double a = unit(hash(seed, x0, z0)), b = unit(hash(seed, x0 + 1, z0));
        double c = unit(hash(seed, x0, z0 + 1)), d = unit(hash(seed, x0 + 1, z0 + 1));
        return (a + (b - a) * tx) * (1 - tz) + (c + (d - c) * tx) * tz;
    }

    private static double unit(long hash) { return (hash >>> 11) * 0x1.0p-53; }

    private static long hash(long seed, int x, int z) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L;
        h = (h ^ h >>> 33) * 0xFF51AFD7ED558CCDL;
        h = (h ^ h >>> 33) * 0xC4CEB9FE1A85EC53L;
        return h ^ h >>> 33;
    }

    @SafeVarargs
    private static Kind land(String name, TagKey<Biome>... tags) { return new Kind(holder(name, tags), false, false, 8); }

    private static Kind water(String name, TagKey<Biome> tag) { return new Kind(holder(name, tag), true, true, 8); }

    @SafeVarargs
    private static Holder<Biome> holder(String name, TagKey<Biome>... tags) {
        return new Holder<>(ResourceKey.create(ResourceLocation.withDefaultNamespace(name)), Set.of(tags));
    }
}
