// Stand-in for Minecraft's FluidState: the fluid a block holds, if any.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null), WATER = new FluidState(Fluids.WATER);
    private final Fluid fluid;

    private FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean isEmpty() { return fluid == null; }
}
