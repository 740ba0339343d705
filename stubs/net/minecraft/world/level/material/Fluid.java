// Stand-in for Minecraft's Fluid: a kind of fluid, the type of a fluid tick.
package net.minecraft.world.level.material;

public final class Fluid {
    private final String name;

    Fluid(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
