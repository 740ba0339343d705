// Stand-in for Minecraft's HolderLookup: finds registry entries by id; Provider stands for the
// world's registries as passed to block entities.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

@FunctionalInterface
public interface HolderLookup<T> {
    Optional<T> get(ResourceLocation id);

    interface Provider {}
}
