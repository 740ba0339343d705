// Stand-in for Minecraft's BlockTags: the block tags the mod tests; Blocks says which blocks are in each.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = TagKey.create("base_stone_overworld");
    public static final TagKey<Block> DIRT = TagKey.create("dirt");
    public static final TagKey<Block> SAND = TagKey.create("sand");
    public static final TagKey<Block> TERRACOTTA = TagKey.create("terracotta");
    public static final TagKey<Block> LOGS = TagKey.create("logs");
    public static final TagKey<Block> LEAVES = TagKey.create("leaves");
    public static final TagKey<Block> FLOWERS = TagKey.create("flowers");

    private BlockTags() {}
}
