/*
 * Gives each island biome kind a fixed minimum and maximum tree count, exposed as public final
 * fields.
 */
package dev.zalmerex.islands.biome;

public enum IslandBiomeProfile {
    PLAINS(3,10), FOREST(10,25), BIRCH_FOREST(10,25), DARK_FOREST(10,20), TAIGA(10,25),
    /**
     * DESERT and BADLANDS set both bounds to zero.
     */
    SNOWY(5,12), JUNGLE(15,30), SAVANNA(5,15), DESERT(0,0), BADLANDS(0,0), SWAMP(5,12),
    MANGROVE(8,16), CHERRY_GROVE(8,20), MEADOW(1,4), MOUNTAIN(1,4), GENERIC(3,8);
    public final int minTrees, maxTrees;
    IslandBiomeProfile(int minTrees, int maxTrees) { this.minTrees = minTrees; this.maxTrees = maxTrees; }
}
