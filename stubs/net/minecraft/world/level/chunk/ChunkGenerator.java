// Stand-in for Minecraft's ChunkGenerator: the shape of a dimension's terrain and the decoration
// step that the game runs on every new chunk (the mod's mixin hooks applyBiomeDecoration).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    private final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) { this.biomeSource = biomeSource; }

    public BiomeSource getBiomeSource() { return biomeSource; }

    /** The first free Y above the column's highest block of that heightmap type. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, WorldGenLevel level, RandomState random);

    public abstract int getSeaLevel();

    /** Places the biomes' features; the stand-in biomes have none, so only the mod's hooks act here. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }
}
