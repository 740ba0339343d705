// Stand-in for Minecraft's WorldGenLevel: the level as seen while chunks generate.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface WorldGenLevel {
    ServerLevel getLevel();

    long getSeed();

    int getMinBuildHeight();

    int getMaxBuildHeight();
}
