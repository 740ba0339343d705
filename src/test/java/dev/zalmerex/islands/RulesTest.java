/*
 * Unit tests of the placement rules that run without a server. They cover spacing between
 * neighbouring region candidates, the range checks in Settings, altitude clearance, the ocean
 * footprint test, family layout rotation, and alpine size tiers with their column scaling. Each
 * test calls the worldgen classes directly with fixed seeds or hand-built candidates and surfaces.
 */
package dev.zalmerex.islands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalmerex.islands.worldgen.AlpineIslandPlacement;
import dev.zalmerex.islands.worldgen.FamilyLayout;
import dev.zalmerex.islands.worldgen.IslandAltitude;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver.Candidate;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver.Settings;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.OceanFootprint;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void ofTwoCandidatesCloserThanTheSpacingExactlyOneSurvives() {
        Settings settings = Settings.defaults();
        int pairs = 0;
        // Scans 41 by 41 regions under seed 7, pairing each region with its east neighbour. A pair
        // counts only when both regions produced a candidate and their centres are nearer than the
        // spacing.
        for (int rz = -20; rz <= 20; rz++) for (int rx = -20; rx <= 20; rx++) {
            Candidate a = IslandCandidateResolver.raw(7, rx, rz, settings), b = IslandCandidateResolver.raw(7, rx + 1, rz, settings);
            if (a == null || b == null || Math.hypot(a.x() - b.x(), a.z() - b.z()) >= settings.spacing()) continue;
            // Only pairs with no third candidate near either, so nothing else decides their fate.
            if (crowded(a, b, settings) || crowded(b, a, settings)) continue;
            // Both surviving would break the spacing, and both dropping would leave a gap nothing
            // else explains, so the two results must differ.
            assertNotEquals(IslandCandidateResolver.survives(7, a, settings), IslandCandidateResolver.survives(7, b, settings));
            pairs++;
        }
        // Without this check, the test would pass even if every pair were skipped.
        assertTrue(pairs > 0);
    }

    /**
     * Looks through the 3 by 3 regions around c for any candidate other than c and its partner
     * within a fixed 600 blocks of c.
     */
    private static boolean crowded(Candidate c, Candidate partner, Settings settings) {
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++) {
            Candidate other = IslandCandidateResolver.raw(7, c.regionX() + dx, c.regionZ() + dz, settings);
            if (other != null && !other.equals(c) && !other.equals(partner) && Math.hypot(c.x() - other.x(), c.z() - other.z()) < 600) return true;
        }
        return false;
    }

    @Test
    void settingsRefuseUnsafeValues() {
        // Each rejected value lies just past a limit that the last line accepts: first argument 16
        // to 128, second 0 to 1 and not NaN, third from 450 up (2001 rejected), fifth from 80,
        // sixth from 0.
        assertThrows(IllegalArgumentException.class, () -> new Settings(15, 0.4, 450));
        assertThrows(IllegalArgumentException.class, () -> new Settings(129, 0.4, 450));
        assertThrows(IllegalArgumentException.class, () -> new Settings(32, Double.NaN, 450));
        assertThrows(IllegalArgumentException.class, () -> new Settings(32, 1.01, 450));
        assertThrows(IllegalArgumentException.class, () -> new Settings(32, 0.4, 449));
        assertThrows(IllegalArgumentException.class, () -> new Settings(32, 0.4, 2001));
        assertThrows(IllegalArgumentException.class, () -> new Settings(32, 0.4, 450, true, 79, 0.22));
        assertThrows(IllegalArgumentException.class, () -> new Settings(32, 0.4, 450, true, 150, -0.1));
        assertEquals(450, new Settings(16, 0.0, 450, true, 80, 1.0).spacing());
    }

    @Test
    void altitudeClearsTheTerrainAndTheBuildLimit() {
        int base = IslandAltitude.preferred(99);
        // base - 40 - 15 - 40 = base - 95. Terrain there keeps the preferred altitude, but terrain
        // one block higher (base - 94) gives Integer.MIN_VALUE, the refusal.
        assertEquals(base, IslandAltitude.resolve(99, 40, base - 40 - 15 - 40, 320));
        assertEquals(Integer.MIN_VALUE, IslandAltitude.resolve(99, 40, base - 40 - 15 - 39, 320));
        // A build limit of base + 26 is refused even over low terrain at 64.
        assertEquals(Integer.MIN_VALUE, IslandAltitude.resolve(99, 40, 64, base + 26));
    }

    @Test
    void oceanFootprintNeedsOpenDeepWaterUnderTheWholeIsland() {
        // The fifth field is the diameter, 130, so the rim is 65 blocks out. The coast case makes
        // land start at x = 70, just beyond it, and still expects a refusal.
        Candidate c = new Candidate(0, 0, 0, 0, 130, 50, 1L, 0L);
        // Only this case is accepted: ocean everywhere, surface at sea level 63 and floor at 45.
        // Each later case breaks one of these.
        assertTrue(OceanFootprint.accepts(c, 63, surface(x -> true, 63, 45)));
        assertFalse(OceanFootprint.accepts(c, 63, surface(x -> x != 0, 63, 45)), "inland centre");
        assertFalse(OceanFootprint.accepts(c, 63, surface(x -> x < 70, 63, 45)), "coast under the rim");
        assertFalse(OceanFootprint.accepts(c, 63, surface(x -> true, 63, 61)), "shallow floor");
        assertFalse(OceanFootprint.accepts(c, 63, surface(x -> true, 70, 45)), "land above the water");
    }

    private static OceanFootprint.Surface surface(java.util.function.IntPredicate ocean, int top, int floor) {
        return new OceanFootprint.Surface() {
            public boolean ocean(int x, int z) { return ocean.test(x); }
            public int surface(int x, int z) { return top; }
            public int bottom(int x, int z) { return floor; }
        };
    }

    @Test
    void familyLayoutCoordinatesInvertForEveryRotation() {
        Set<Integer> rotations = new HashSet<>();
        // Seeds are tried from 0 upward until all four rotations have been met, so every rotation
        // gets checked.
        for (long seed = 0; rotations.size() < 4; seed++) {
            FamilyLayout layout = new FamilyLayout(new Candidate(0, 0, 300, -200, 110, 60, seed, 0L, seed, IslandFamily.GARDEN));
            rotations.add(layout.rotation);
            // Samples a grid around the candidate at 300, -200, where x(u, v) and z(u, v) must
            // undo u(x, z) and v(x, z) at each point.
            for (int z = -230; z <= -170; z += 7) for (int x = 270; x <= 330; x += 5) {
                assertEquals(x, layout.x(layout.u(x, z), layout.v(x, z)));
                assertEquals(z, layout.z(layout.u(x, z), layout.v(x, z)));
            }
        }
    }

    @Test
    void alpineSizesFollowTheirTiersAndScaledColumnsMapBack() {
        for (long seed = 0; seed < 200; seed++) {
            // Over 200 seeds: a 150 limit gives one of four tiers, 129 gives at most 110, and 100
            // always gives 91.
            int size = AlpineIslandPlacement.size(seed, 150);
            assertTrue(Set.of(91, 110, 130, 150).contains(size));
            assertTrue(AlpineIslandPlacement.size(seed, 129) <= 110);
            assertEquals(91, AlpineIslandPlacement.size(seed, 100));
        }
        for (int local = -45; local <= 45; local++) assertEquals(local, AlpineIslandPlacement.sourceCoordinate(local, 91));
        // firstCoordinate must be the lowest world column of a scaled source column: it maps back
        // to source, and the column before it maps to source - 1.
        for (int size : new int[] {110, 130, 150}) for (int source = -45; source <= 45; source++) {
            int first = AlpineIslandPlacement.firstCoordinate(source, size);
            assertEquals(source, AlpineIslandPlacement.sourceCoordinate(first, size));
            assertEquals(source - 1, AlpineIslandPlacement.sourceCoordinate(first - 1, size));
        }
    }
}
