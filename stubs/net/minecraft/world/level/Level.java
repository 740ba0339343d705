// Stand-in for Minecraft's Level: a dimension of the world, the overworld key held once.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(ResourceLocation.withDefaultNamespace("overworld"));

    public abstract ResourceKey<Level> dimension();
}
