/*
 * Checks that a cratered island cuts the ground below it and that craters = false stops the cut.
 * The same seed and world folder are used twice. With defaults, info must report a FULL crater,
 * the force-load report must list removed blocks, and Y 64 to 72 under the centre must be all air.
 * With craters off, nothing is removed and that band holds a block.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class CraterTest {
    @Test
    void groundBelowACrateredIslandIsCutUnlessCratersAreOff(@TempDir Path world) throws Exception {
        Console server = Worlds.start(1632, world);
        Worlds.run(server, "/tp -130 200 -445");
        String info = Worlds.run(server, "/zalmerex info");
        assertTrue(info.contains("crater FULL"), info);
        int[] at = Worlds.position(info);
        String report = Worlds.generate(server, at[0], at[2], 8);
        assertFalse(report.contains("Removed: none"), report);
        assertFalse(Worlds.solidBetween(server, at[0], at[2], 64, 72), "the ground under the centre is cut");

        server = Worlds.start(1632, world, "craters = false");
        report = Worlds.generate(server, at[0], at[2], 8);
        assertTrue(report.contains("Removed: none"), report);
        assertTrue(Worlds.solidBetween(server, at[0], at[2], 64, 72));
    }
}
