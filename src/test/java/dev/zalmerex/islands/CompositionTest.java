/*
 * Checks that the lake, waterfall, rock chip and tree-bearing companion that the mod plans for one
 * island are actually built. The island is found with info from a fixed teleport. The same plan is
 * rebuilt offline from the candidate, altitude and biome in the reply. A 200-block radius is
 * force-loaded, and single blocks are read at coordinates taken from the plan.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalmerex.islands.biome.IslandBiomeProfile;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver;
import dev.zalmerex.islands.worldgen.IslandComposition;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Console;

class CompositionTest {
    @Test
    void lakeWaterfallRockChipAndCompanionWithItsTreeArePlaced(@TempDir Path world) throws Exception {
        Console server = Worlds.start(1632, world);
        Worlds.run(server, "/tp -130 200 -445");
        String info = Worlds.run(server, "/zalmerex info");
        int[] at = Worlds.position(info);
        // The composition the default config gives this island, worked out by the mod's own rules.
        IslandCandidateResolver.Candidate candidate = Worlds.candidate(1632, at);
        // Field 4 of the reply, split on " | ", is the biome profile name, which valueOf turns
        // back into an IslandBiomeProfile.
        IslandParameters island = new IslandParameters(candidate, at[1], 70, IslandBiomeProfile.valueOf(info.split(" \\| ")[4]));
        IslandComposition plan = IslandComposition.create(island, new IslandComposition.Options(0.24, 0.18, 0.08, 2, 14, true));
        assertNotNull(plan.lake());
        assertNotNull(plan.waterfall());
        Worlds.generate(server, at[0], at[2], 200);

        IslandComposition.Lake lake = plan.lake();
        // Water level 0 is a source block, so the lake's surface at its centre must be still
        // water.
        assertEquals("minecraft:water[level=0]", server.block(lake.x(), lake.waterY(), lake.z()));
        IslandComposition.Waterfall fall = plan.waterfall();
        // Level 8 is falling water, which the block just under the fall's source must hold.
        assertEquals("minecraft:water[level=8]", server.block(fall.fallX(), fall.sourceY() - 1, fall.fallZ()));
        IslandParameters chip = plan.rockChips().get(0);
        // The chip's top is found with the same shape sampler the generator uses, at the chip's
        // centre and base height.
        int chipTop = IslandShapeSampler.forCandidate(chip.candidate()).top(chip.candidate().x(), chip.candidate().z(), chip.baseY());
        assertEquals("minecraft:stone", server.block(chip.candidate().x(), chipTop, chip.candidate().z()));

        IslandCandidateResolver.Candidate companion = plan.fragments().get(0).candidate();
        assertEquals(IslandFamily.WEEPING, companion.family());
        // The tree's column is offset from the companion's centre by SeedUtil.range values bounded
        // by -2 and 2, drawn from the companion's seed plus 2200 for x and 2201 for z.
        int x = companion.x() + SeedUtil.range(companion.seed() + 2200, -2, 2);
        int z = companion.z() + SeedUtil.range(companion.seed() + 2201, -2, 2);
        int top = IslandShapeSampler.forCandidate(companion).top(x, z, plan.fragments().get(0).baseY());
        // The ground under the trunk may be grass or rooted dirt, and a birch log must sit
        // directly on it.
        assertTrue(server.block(x, top, z).equals("minecraft:grass_block") || server.block(x, top, z).equals("minecraft:rooted_dirt"));
        assertEquals("minecraft:birch_log", server.block(x, top + 1, z));
    }
}
