// Stand-in for Minecraft's Holder: a registry entry with its key and the tags it belongs to.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.Optional;
import java.util.Set;

public final class Holder<T> {
    private final ResourceKey<T> key;
    private final Set<TagKey<T>> tags;

    public Holder(ResourceKey<T> key, Set<TagKey<T>> tags) { this.key = key; this.tags = Set.copyOf(tags); }

    public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

    public boolean is(TagKey<T> tag) { return tags.contains(tag); }
}
