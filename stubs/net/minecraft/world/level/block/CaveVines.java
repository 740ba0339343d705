// Stand-in for Minecraft's CaveVines: the berries flag shared by cave vine heads and stems.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public interface CaveVines {
    BooleanProperty BERRIES = BooleanProperty.create("berries");
}
