// Stand-in for Minecraft's LiquidBlock: a fluid block whose LEVEL 8 is the falling state.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public LiquidBlock(String name) { super(name, Shape.FLUID, List.of(), LEVEL); }
}
