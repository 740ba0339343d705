/*
 * Renames the legacy grass id to short_grass in a block state string and leaves every other string
 * unchanged.
 */
package dev.zalmerex.islands.worldgen;

public final class LegacyBlockNames
{
    private LegacyBlockNames()
    {
    }

    public static String upgrade(String state)
    {
        if (state.equals("minecraft:grass"))
            return "minecraft:short_grass";
        // Keeps the property suffix: "minecraft:grass[a=b]" becomes "minecraft:short_grass[a=b]".
        if (state.startsWith("minecraft:grass["))
            return "minecraft:short_grass" + state.substring("minecraft:grass".length());
        return state;
    }
}
