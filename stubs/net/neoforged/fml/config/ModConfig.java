// Stand-in for NeoForge's ModConfig: only the config type the mod registers.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    /** SERVER configs are read per world from its serverconfig folder. */
    public enum Type { SERVER }
}
