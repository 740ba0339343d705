// Stand-in for Minecraft's GrowingPlantHeadBlock, as the cave vine head: AGE 25 stops growth.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class GrowingPlantHeadBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 25);

    public GrowingPlantHeadBlock(String name) { super(name, Shape.OPEN, List.of(), AGE, CaveVines.BERRIES); }
}
