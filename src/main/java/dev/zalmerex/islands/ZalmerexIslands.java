/*
 * Entry point the mod loader constructs with its container; the constructor only registers the
 * shared config spec as a server config.
 */
package dev.zalmerex.islands;

import dev.zalmerex.islands.config.ZalmerexConfig;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(ZalmerexIslands.ID)
public final class ZalmerexIslands {
    public static final String ID = "skyrootislands";

    public ZalmerexIslands(ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ZalmerexConfig.SPEC);
    }
}
