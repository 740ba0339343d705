/*
 * Checks prototype mode under seed 43: with prototype = true, locate must report an island at x
 * 1024, z 1024, and that island must be built there. The spot found under defaults must then get
 * no placement and stay air from Y 100 up.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class PrototypeTest {
    @Test
    void prototypeModePlacesOneIslandAt1024AndNoOther(@TempDir Path world) throws Exception {
        // Found first under defaults, so the last checks look at a spot that holds an island only
        // without prototype mode.
        int[] usual = Worlds.position(Worlds.run(Worlds.start(43, world), "/zalmerex locate"));
        Console server = Worlds.start(43, world, "prototype = true");
        int[] at = Worlds.position(Worlds.run(server, "/zalmerex locate"));
        assertArrayEquals(new int[] {1024, 1024}, new int[] {at[0], at[2]});
        Worlds.generate(server, 1024, 1024, 8);
        assertTrue(Worlds.solidBetween(server, 1024, 1024, at[1] - 12, at[1] + 12));
        String report = Worlds.generate(server, usual[0], usual[2], 8);
        assertTrue(report.contains("Placed: none"), report);
        assertFalse(Worlds.solidBetween(server, usual[0], usual[2], 100, 319));
    }
}
