// Stand-in for Minecraft's BlockState: a block with a value for each of its properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return block.isIn(tag); }

    public boolean isAir() { return block.shape() == Block.Shape.AIR; }

    public boolean isSolid() { return block.shape() == Block.Shape.FULL || block.shape() == Block.Shape.PARTIAL; }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    /**
     * Every water state gives the same fluid state here, while in Minecraft it follows the level
     * value, with 0 a source and the rest flowing.
     */
    public FluidState getFluidState() { return block.shape() == Block.Shape.FLUID ? FluidState.WATER : FluidState.EMPTY; }

    /** No block here has a facing, so every state keeps its form when rotated. */
    public BlockState rotate(Rotation rotation) { return this; }

    public boolean isFaceSturdy(ChunkAccess level, BlockPos pos, Direction face) { return block.shape() == Block.Shape.FULL; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block);
        @SuppressWarnings("unchecked") T typed = (T) value;
        return typed;
    }

    /** Refuses a property that the block lacks, or a value outside the property. */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property) || !property.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set " + property.getName() + "=" + value + " on " + block);
        // Each call builds a new state, so compare states with equals; Minecraft returns one
        // shared instance for each combination of values.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) { return other instanceof BlockState s && s.block == block && s.values.equals(values); }

    @Override
    public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : block + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + e.getValue()).sorted().collect(Collectors.joining(",", "[", "]"));
    }
}
