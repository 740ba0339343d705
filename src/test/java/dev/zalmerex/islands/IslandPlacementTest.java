/*
 * Checks that the island locate reports is built around its reported height with grass in it. The
 * second start reuses the world folder with enabled = false, so the force-load report must show no
 * placements and the column must be air from Y 100 to 319.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class IslandPlacementTest {
    @Test
    void locatedIslandIsPlacedAtItsHeightUnlessDisabled(@TempDir Path world) throws Exception {
        Console server = Worlds.start(12345, world);
        int[] at = Worlds.position(Worlds.run(server, "/zalmerex locate"));
        String report = Worlds.generate(server, at[0], at[2], 16);
        assertTrue(Worlds.solidBetween(server, at[0], at[2], at[1] - 12, at[1] + 12), report);
        assertTrue(report.contains("minecraft:grass_block"), report);

        server = Worlds.start(12345, world, "enabled = false");
        report = Worlds.generate(server, at[0], at[2], 16);
        assertFalse(Worlds.solidBetween(server, at[0], at[2], 100, 319));
        assertTrue(report.contains("Placed: none"), report);
    }
}
