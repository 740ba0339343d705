// Stand-in for Minecraft's BlockStateParser: reads minecraft:name[property=value,...] into a block
// state, failing on an unknown block, property or value.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockStateParser {
    private BlockStateParser() {}

    public record BlockResult(BlockState blockState) {}

    /**
     * allowNbt is ignored in this stub, which never reads a trailing {…} block, unlike Minecraft,
     * which parses that NBT when allowNbt is true.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> blocks, String input, boolean allowNbt) throws CommandSyntaxException {
        int open = input.indexOf('[');
        ResourceLocation id = ResourceLocation.tryParse(open < 0 ? input : input.substring(0, open));
        Block block = id == null ? null : blocks.get(id).orElse(null);
        if (block == null) throw new CommandSyntaxException("Unknown block type: " + input);
        BlockState state = block.defaultBlockState();
        if (open < 0) return new BlockResult(state);
        if (!input.endsWith("]")) throw new CommandSyntaxException("Unclosed block properties: " + input);
        String body = input.substring(open + 1, input.length() - 1);
        for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
            String[] parts = pair.split("=", -1);
            Property<?> property = parts.length == 2 ? block.getProperty(parts[0].trim()).orElse(null) : null;
            if (property == null) throw new CommandSyntaxException("Unknown property '" + pair + "' for " + id);
            // A property given twice just takes its last value here, whereas Minecraft's parser
            // rejects the duplicate.
            state = with(state, property, parts[1].trim());
        }
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) throws CommandSyntaxException {
        T parsed = property.getValue(value).orElse(null);
        if (parsed == null) throw new CommandSyntaxException("Invalid value '" + value + "' for property " + property.getName());
        return state.setValue(property, parsed);
    }
}
