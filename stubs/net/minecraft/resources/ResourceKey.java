// Stand-in for Minecraft's ResourceKey: the id of one registry entry, such as a biome or dimension.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    public static <T> ResourceKey<T> create(ResourceLocation location) { return new ResourceKey<>(location); }

    public ResourceLocation location() { return location; }

    @Override
    public boolean equals(Object other) { return other instanceof ResourceKey<?> key && key.location.equals(location); }

    @Override
    public int hashCode() { return location.hashCode(); }

    @Override
    public String toString() { return location.toString(); }
}
