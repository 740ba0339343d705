// Stand-in for Minecraft's TagKey: the id of a tag of blocks or biomes.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(String path) { return new TagKey<>(ResourceLocation.withDefaultNamespace(path)); }
}
