/*
 * Locates a garden family island and an ocean-terraces island under seed 12345 and checks what
 * generation leaves there. For the garden, the force-load report must name the block ids of the
 * ruin roof, bridge and flower beds. Its water plan is then rebuilt offline, and the pool and
 * catch bowl are probed through the layout's rotated u, v coordinates. For the ocean island, a
 * water source must sit at Y 62 under the centre, with a block near the reported height.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalmerex.islands.biome.IslandBiomeProfile;
import dev.zalmerex.islands.worldgen.FamilyLayout;
import dev.zalmerex.islands.worldgen.FamilyWaterPlan;
import dev.zalmerex.islands.worldgen.IslandParameters;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class FamilyTest {
    @Test
    void gardenGetsRuinBridgeAndBedsAndTerracesStandOverTheOcean(@TempDir Path world) throws Exception {
        Console server = Worlds.start(12345, world);
        String garden = Worlds.run(server, "/zalmerex locate garden");
        assertTrue(garden.contains("| GARDEN |"), garden);
        int[] at = Worlds.position(garden);
        String report = Worlds.generate(server, at[0], at[2], 64);
        assertTrue(report.contains("minecraft:spruce_planks"), "ruin roof: " + report);
        assertTrue(report.contains("minecraft:oak_fence") && report.contains("minecraft:oak_planks"), "bridge: " + report);
        assertTrue(report.contains("minecraft:allium") && report.contains("minecraft:azure_bluet"), "flower beds: " + report);
        // The fall's catch bowl is deepest under its tip and thins across the fall as well as along it.
        FamilyWaterPlan plan = FamilyWaterPlan.create(new IslandParameters(Worlds.candidate(12345, at), at[1], 0, IslandBiomeProfile.SWAMP), 2, true);
        FamilyWaterPlan.Fall fall = plan.fall();
        FamilyLayout layout = plan.layout();
        // The probes sit one u before the basin start, 8 below the pool level. There the bowl must
        // be solid one step across the fall (v + 1) but already air four steps the other way (v -
        // 4).
        int u = fall.basinU() - 1, y = fall.poolLevel() - 8;
        assertEquals("minecraft:water[level=0]", server.block(layout.x(u, fall.v()), fall.poolLevel(), layout.z(u, fall.v())));
        assertNotEquals("minecraft:air", server.block(layout.x(u, fall.v() + 1), y, layout.z(u, fall.v() + 1)));
        assertEquals("minecraft:air", server.block(layout.x(u, fall.v() - 4), y, layout.z(u, fall.v() - 4)));

        String ocean = Worlds.run(server, "/zalmerex locate ocean");
        assertTrue(ocean.contains("| OCEAN_TERRACES |"), ocean);
        at = Worlds.position(ocean);
        Worlds.generate(server, at[0], at[2], 16);
        // In a default overworld the sea's top water block is at Y 62, so a source there means the
        // island stands over open sea.
        assertEquals("minecraft:water[level=0]", server.block(at[0], 62, at[2]));
        assertTrue(Worlds.solidBetween(server, at[0], at[2], at[1] - 12, at[1] + 12));
    }
}
