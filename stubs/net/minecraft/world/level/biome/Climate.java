// Stand-in for Minecraft's Climate: the sampler a biome source reads, keyed by the world seed.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    public record Sampler(long seed) {}
}
