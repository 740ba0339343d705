// Stand-in for Minecraft's Registry: entries by id, in registration order.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class Registry<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    /**
     * This stub never freezes, whereas Minecraft's built-in registries refuse registration once
     * frozen.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registry id " + id);
        return value;
    }

    public Optional<T> get(ResourceLocation id) { return Optional.ofNullable(entries.get(id)); }

    public HolderLookup<T> asLookup() { return this::get; }
}
