// Stand-in for Minecraft's Biome: only ever named as the type of a biome holder.
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {}
}
