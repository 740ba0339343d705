/*
 * Runs the mod's locate and info commands on a started server and checks the replies: the island
 * info finds near a teleported operator, a fixed failure when candidates are switched off,
 * refusals for disabled template kinds, and the spawn exclusion. Each restart reuses the world
 * folder with edited config lines.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalmerex.islands.worldgen.IslandCandidateResolver;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class CommandsTest {
    @Test
    void infoReportsTheNearestCandidateAroundTheOperatorOrFails(@TempDir Path world) throws Exception {
        Console server = Worlds.start(12345, world);
        Worlds.run(server, "/tp 2000 80 2000");
        int[] far = Worlds.position(Worlds.run(server, "/zalmerex info"));
        // 2000 lies in 512-block region 3 (floorDiv(2000, 512) = 3), so both x and z must fall in
        // regions 1 to 5.
        assertTrue(Math.abs(Math.floorDiv(far[0], 512) - 3) <= 2 && Math.abs(Math.floorDiv(far[2], 512) - 3) <= 2);
        assertEquals(Worlds.run(server, "/zalmerex locate"), Worlds.run(server, "/zalmerex info"));

        // With the custom rarity and a zero chance, info must return the failure text instead of a
        // position.
        server = Worlds.start(12345, world, "generationRarity = \"CUSTOM\"", "candidateChance = 0.0");
        assertEquals("No suitable candidate in the bounded search area. No chunks were loaded.", Worlds.run(server, "/zalmerex info"));
    }

    @Test
    void disabledTemplateIslandsRefuseToBeLocated(@TempDir Path world) throws Exception {
        Console server = Worlds.start(12345, world, "decoratedIslands = false", "maxIslandDiameter = 90");
        assertEquals("Decorated islands are not enabled in this world.", Worlds.run(server, "/zalmerex locate decorated"));
        assertEquals("Alpine islands are not enabled in this world.", Worlds.run(server, "/zalmerex locate alpine"));
    }

    @Test
    void noIslandIsReportedWithinTheSpawnExclusion(@TempDir Path world) throws Exception {
        int[] near = Worlds.position(Worlds.run(Worlds.start(12345, world), "/zalmerex locate"));
        assertTrue(Math.hypot(near[0], near[2]) < 600);
        String reply = Worlds.run(Worlds.start(12345, world, "avoidSpawnRadius = 600"), "/zalmerex locate");
        int[] kept = Worlds.position(reply);
        int diameter = Integer.parseInt(reply.replaceAll(".*diameter (\\d+).*", "$1"));
        // A Candidate with only the diameter set yields the same bound the resolver applies. The
        // island must therefore clear the 600-block radius by that whole margin, not just with its
        // centre.
        int bound = new IslandCandidateResolver.Candidate(0, 0, 0, 0, diameter, 0, 0L, 0L).bound();
        assertTrue(Math.hypot(kept[0], kept[2]) >= 600 + bound, reply);
    }
}
