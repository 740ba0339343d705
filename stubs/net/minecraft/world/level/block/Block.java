// Stand-in for Minecraft's Block: a registered block with its shape, tags and state properties.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    /** FULL blocks are solid with sturdy faces, PARTIAL ones solid without, OPEN ones (plants, signs) neither. */
    public enum Shape { AIR, FULL, PARTIAL, OPEN, FLUID }

    private final ResourceLocation id;
    private final Shape shape;
    private final List<TagKey<Block>> tags;
    private final List<Property<?>> properties;
    private final BlockState defaultState;

    public Block(String name, Shape shape, List<TagKey<Block>> tags, Property<?>... properties) {
        this.id = ResourceLocation.withDefaultNamespace(name);
        this.shape = shape;
        this.tags = List.copyOf(tags);
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        // Each property starts at its first allowed value, so leaves default to distance 1 here,
        // where Minecraft's leaves default to 7.
        for (Property<?> property : properties) values.put(property, property.getPossibleValues().get(0));
        this.defaultState = new BlockState(this, values);
    }

    public ResourceLocation getId() { return id; }

    public Shape shape() { return shape; }

    public boolean isIn(TagKey<Block> tag) { return tags.contains(tag); }

    public Optional<Property<?>> getProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst();
    }

    public BlockState defaultBlockState() { return defaultState; }

    @Override
    public String toString() { return id.toString(); }
}
