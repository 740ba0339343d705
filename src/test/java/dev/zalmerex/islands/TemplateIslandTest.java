/*
 * Checks that the alpine and decorated template islands are stamped where locate puts them under
 * seed 12345, each force-loaded at radius 48. The alpine one needs grass at its reported position,
 * plus water and short grass in the report. The decorated one needs grass with an oak sign above
 * it whose block entity contains "Placeholder island". Its report must list one sign entity and no
 * error.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class TemplateIslandTest {
    @Test
    void alpineAndDecoratedPlaceholdersAreStamped(@TempDir Path world) throws Exception {
        Console server = Worlds.start(12345, world);
        String alpine = Worlds.run(server, "/zalmerex locate alpine");
        int[] at = Worlds.position(alpine);
        String report = Worlds.generate(server, at[0], at[2], 48);
        assertEquals("minecraft:grass_block", server.block(at[0], at[1], at[2]), alpine);
        assertTrue(report.contains("minecraft:water"), report);
        assertTrue(report.contains("minecraft:short_grass"), report);

        String decorated = Worlds.run(server, "/zalmerex locate decorated");
        at = Worlds.position(decorated);
        report = Worlds.generate(server, at[0], at[2], 48);
        assertEquals("minecraft:grass_block", server.block(at[0], at[1], at[2]), decorated);
        assertEquals("minecraft:oak_sign", server.block(at[0], at[1] + 1, at[2]));
        assertTrue(server.blockEntity(at[0], at[1] + 1, at[2]).contains("Placeholder island"));
        assertTrue(report.contains("Block entities: minecraft:oak_sign 1"), report);
        assertFalse(report.contains("error"), report);
    }
}
