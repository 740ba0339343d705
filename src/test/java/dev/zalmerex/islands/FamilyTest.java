package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

        String ocean = Worlds.run(server, "/zalmerex locate ocean");
        assertTrue(ocean.contains("| OCEAN_TERRACES |"), ocean);
        at = Worlds.position(ocean);
        Worlds.generate(server, at[0], at[2], 16);
        assertEquals("minecraft:water[level=0]", server.block(at[0], 62, at[2]));
        assertTrue(Worlds.solidBetween(server, at[0], at[2], at[1] - 12, at[1] + 12));
    }
}
