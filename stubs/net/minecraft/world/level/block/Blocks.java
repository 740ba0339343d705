// Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in world use, registered under
// their minecraft: ids with the tags that the mod tests.
package net.minecraft.world.level.block;

import static net.minecraft.tags.BlockTags.BASE_STONE_OVERWORLD;
import static net.minecraft.tags.BlockTags.FLOWERS;
import static net.minecraft.tags.BlockTags.LOGS;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;

/**
 * Blocks carry only the properties given here, so logs lack Minecraft's axis, grass blocks and
 * podzol lack snowy, and cactus lacks age.
 */
public final class Blocks {
    public static final Block AIR = register(new Block("air", Block.Shape.AIR, List.of()));
    public static final Block WATER = register(new LiquidBlock("water"));
    public static final Block BEDROCK = full("bedrock");
    public static final Block STONE = full("stone", BASE_STONE_OVERWORLD);
    public static final Block ANDESITE = full("andesite", BASE_STONE_OVERWORLD);
    public static final Block COBBLESTONE = full("cobblestone");
    public static final Block MOSSY_COBBLESTONE = full("mossy_cobblestone");
    public static final Block STONE_BRICKS = full("stone_bricks");
    public static final Block MOSSY_STONE_BRICKS = full("mossy_stone_bricks");
    public static final Block CRACKED_STONE_BRICKS = full("cracked_stone_bricks");
    public static final Block COAL_ORE = full("coal_ore");
    public static final Block IRON_ORE = full("iron_ore");
    public static final Block COPPER_ORE = full("copper_ore");
    public static final Block GOLD_ORE = full("gold_ore");
    public static final Block REDSTONE_ORE = full("redstone_ore");
    public static final Block LAPIS_ORE = full("lapis_ore");
    public static final Block DIAMOND_ORE = full("diamond_ore");
    public static final Block GRASS_BLOCK = full("grass_block", BlockTags.DIRT);
    public static final Block DIRT = full("dirt", BlockTags.DIRT);
    public static final Block PODZOL = full("podzol", BlockTags.DIRT);
    public static final Block ROOTED_DIRT = full("rooted_dirt", BlockTags.DIRT);
    public static final Block MUD = full("mud", BlockTags.DIRT);
    public static final Block MOSS_BLOCK = full("moss_block", BlockTags.DIRT);
    public static final Block CLAY = full("clay");
    public static final Block SAND = full("sand", BlockTags.SAND);
    public static final Block RED_SAND = full("red_sand", BlockTags.SAND);
    public static final Block SANDSTONE = full("sandstone");
    public static final Block TERRACOTTA = full("terracotta", BlockTags.TERRACOTTA);
    public static final Block ORANGE_TERRACOTTA = full("orange_terracotta", BlockTags.TERRACOTTA);
    public static final Block WHITE_TERRACOTTA = full("white_terracotta", BlockTags.TERRACOTTA);
    public static final Block YELLOW_TERRACOTTA = full("yellow_terracotta", BlockTags.TERRACOTTA);
    public static final Block RED_TERRACOTTA = full("red_terracotta", BlockTags.TERRACOTTA);
    public static final Block OAK_LOG = full("oak_log", LOGS);
    public static final Block BIRCH_LOG = full("birch_log", LOGS);
    public static final Block SPRUCE_LOG = full("spruce_log", LOGS);
    public static final Block JUNGLE_LOG = full("jungle_log", LOGS);
    public static final Block ACACIA_LOG = full("acacia_log", LOGS);
    public static final Block DARK_OAK_LOG = full("dark_oak_log", LOGS);
    public static final Block CHERRY_LOG = full("cherry_log", LOGS);
    public static final Block MANGROVE_LOG = full("mangrove_log", LOGS);
    /**
     * These leaves lack the waterlogged property that Minecraft's leaves have.
     */
    public static final Block OAK_LEAVES = register(new LeavesBlock("oak_leaves"));
    public static final Block BIRCH_LEAVES = register(new LeavesBlock("birch_leaves"));
    public static final Block SPRUCE_LEAVES = register(new LeavesBlock("spruce_leaves"));
    public static final Block JUNGLE_LEAVES = register(new LeavesBlock("jungle_leaves"));
    public static final Block ACACIA_LEAVES = register(new LeavesBlock("acacia_leaves"));
    public static final Block DARK_OAK_LEAVES = register(new LeavesBlock("dark_oak_leaves"));
    /**
     * Minecraft also puts cherry leaves in the flowers tag; in this stub they are only in leaves.
     */
    public static final Block CHERRY_LEAVES = register(new LeavesBlock("cherry_leaves"));
    public static final Block MANGROVE_LEAVES = register(new LeavesBlock("mangrove_leaves"));
    public static final Block OAK_PLANKS = full("oak_planks");
    public static final Block SPRUCE_PLANKS = full("spruce_planks");
    public static final Block MELON = full("melon");
    /**
     * Minecraft's fence has side connection and waterlogged properties, which this one lacks.
     */
    public static final Block OAK_FENCE = partial("oak_fence");
    public static final Block CACTUS = partial("cactus");
    public static final Block MANGROVE_ROOTS = partial("mangrove_roots");
    public static final Block SHORT_GRASS = open("short_grass");
    /**
     * Minecraft's tall grass and large fern have an upper or lower half property, which these
     * lack.
     */
    public static final Block TALL_GRASS = open("tall_grass");
    public static final Block FERN = open("fern");
    public static final Block LARGE_FERN = open("large_fern");
    public static final Block DEAD_BUSH = open("dead_bush");
    /**
     * Minecraft's sweet berry bush has an age property; this one has none.
     */
    public static final Block SWEET_BERRY_BUSH = open("sweet_berry_bush");
    public static final Block BROWN_MUSHROOM = open("brown_mushroom");
    /**
     * Minecraft's snow has a layers property, which this one lacks.
     */
    public static final Block SNOW = open("snow");
    public static final Block MOSS_CARPET = open("moss_carpet");
    public static final Block POPPY = open("poppy", FLOWERS);
    public static final Block DANDELION = open("dandelion", FLOWERS);
    public static final Block ALLIUM = open("allium", FLOWERS);
    public static final Block AZURE_BLUET = open("azure_bluet", FLOWERS);
    public static final Block CORNFLOWER = open("cornflower", FLOWERS);
    public static final Block OXEYE_DAISY = open("oxeye_daisy", FLOWERS);
    public static final Block PINK_PETALS = open("pink_petals", FLOWERS);
    public static final Block CAVE_VINES = register(new GrowingPlantHeadBlock("cave_vines"));
    public static final Block CAVE_VINES_PLANT = register(new Block("cave_vines_plant", Block.Shape.OPEN, List.of(), CaveVines.BERRIES));
    public static final Block OAK_SIGN = register(new SignBlock("oak_sign"));

    private Blocks() {}

    /** Touching this class registers every block above. */
    public static void bootstrap() {}

    private static Block register(Block block) { return BuiltInRegistries.BLOCK.register(block.getId(), block); }

    @SafeVarargs
    private static Block full(String name, TagKey<Block>... tags) { return register(new Block(name, Block.Shape.FULL, List.of(tags))); }

    private static Block partial(String name) { return register(new Block(name, Block.Shape.PARTIAL, List.of())); }

    @SafeVarargs
    private static Block open(String name, TagKey<Block>... tags) { return register(new Block(name, Block.Shape.OPEN, List.of(tags))); }
}
