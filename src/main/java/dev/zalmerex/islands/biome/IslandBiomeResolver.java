/*
 * Turns a biome holder into an island profile. It first matches the registry id against a fixed
 * set of vanilla biomes. Any other biome goes through an ordered chain of tag checks. If no tag
 * matches, the result is GENERIC.
 */
package dev.zalmerex.islands.biome;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;

/** Maps a biome to its island profile; unlisted biomes fall back to biome tags. */
public final class IslandBiomeResolver {
    private IslandBiomeResolver() {}

    public static IslandBiomeProfile classify(Holder<Biome> biome) {
        // A holder without a registry key yields an empty id, which matches no case and goes
        // straight to the tag chain.
        final String id = biome.unwrapKey().map(k -> k.location().toString()).orElse("");
        // Exact ids win over tags, so sunflower_plains becomes PLAINS even if it also carries a
        // tag checked below.
        return switch (id) {
            case "minecraft:plains", "minecraft:sunflower_plains" -> IslandBiomeProfile.PLAINS;
            case "minecraft:birch_forest", "minecraft:old_growth_birch_forest" -> IslandBiomeProfile.BIRCH_FOREST;
            case "minecraft:dark_forest" -> IslandBiomeProfile.DARK_FOREST;
            case "minecraft:cherry_grove" -> IslandBiomeProfile.CHERRY_GROVE;
            case "minecraft:meadow" -> IslandBiomeProfile.MEADOW;
            case "minecraft:swamp" -> IslandBiomeProfile.SWAMP;
            case "minecraft:mangrove_swamp" -> IslandBiomeProfile.MANGROVE;
            case "minecraft:desert" -> IslandBiomeProfile.DESERT;
            case "minecraft:snowy_plains", "minecraft:ice_spikes", "minecraft:snowy_taiga" -> IslandBiomeProfile.SNOWY;
            // Tags are tested in order and the first match wins, so a biome tagged both jungle and
            // forest becomes JUNGLE. A biome with none of the six tags becomes GENERIC.
            default -> biome.is(BiomeTags.IS_BADLANDS) ? IslandBiomeProfile.BADLANDS
                    : biome.is(BiomeTags.IS_JUNGLE) ? IslandBiomeProfile.JUNGLE
                    : biome.is(BiomeTags.IS_SAVANNA) ? IslandBiomeProfile.SAVANNA
                    : biome.is(BiomeTags.IS_TAIGA) ? IslandBiomeProfile.TAIGA
                    : biome.is(BiomeTags.IS_FOREST) ? IslandBiomeProfile.FOREST
                    : biome.is(BiomeTags.IS_MOUNTAIN) ? IslandBiomeProfile.MOUNTAIN
                    : IslandBiomeProfile.GENERIC;
        };
    }
}
