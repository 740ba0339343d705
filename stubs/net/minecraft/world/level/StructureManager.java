// Stand-in for Minecraft's StructureManager: the stand-in world has no structures.
package net.minecraft.world.level;

public final class StructureManager {}
