// Stand-in for Minecraft's Fluids: the one fluid the mod schedules.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid WATER = new Fluid("minecraft:water");

    private Fluids() {}
}
