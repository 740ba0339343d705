// Stand-in for Minecraft's BiomeTags: the biome tags the mod tests; the stand-in world says which
// biomes are in each.
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.create("is_ocean");
    public static final TagKey<Biome> IS_RIVER = TagKey.create("is_river");
    public static final TagKey<Biome> IS_BADLANDS = TagKey.create("is_badlands");
    public static final TagKey<Biome> IS_JUNGLE = TagKey.create("is_jungle");
    public static final TagKey<Biome> IS_SAVANNA = TagKey.create("is_savanna");
    public static final TagKey<Biome> IS_TAIGA = TagKey.create("is_taiga");
    public static final TagKey<Biome> IS_FOREST = TagKey.create("is_forest");
    public static final TagKey<Biome> IS_MOUNTAIN = TagKey.create("is_mountain");

    private BiomeTags() {}
}
