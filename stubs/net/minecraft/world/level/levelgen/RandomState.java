// Stand-in for Minecraft's RandomState: the world's seeded noise state, here only its climate sampler.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(long seed) { this.sampler = new Climate.Sampler(seed); }

    public Climate.Sampler sampler() { return sampler; }
}
