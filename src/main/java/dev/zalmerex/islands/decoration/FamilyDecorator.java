/*
 * Carves and fills the ponds, bank steps and optional waterfall basin that a FamilyWaterPlan lays
 * out for landscaped and companion islands, one chunk at a time, then adds trees and, on garden
 * islands, a ruin, paths, a bridge and flower beds. Plans are built once per parameter set and
 * reused through a per-thread cache, so each chunk of an island reads the same plan. generate
 * works in layout coordinates (u, v), mapped to and from world x, z by FamilyLayout, and writes
 * through a LocalWriter in a fixed order: banks, basin shell, pond water, fall water, then
 * decorations.
 */
package dev.zalmerex.islands.decoration;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.FamilyLayout;
import dev.zalmerex.islands.worldgen.FamilyWaterPlan;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandNoise;
import dev.zalmerex.islands.worldgen.IslandParameters;
import dev.zalmerex.islands.worldgen.IslandShapeSampler;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public final class FamilyDecorator {
    private FamilyDecorator() {
    }

    /**
     * Cache key: the same parameters give a different plan when the pond count or fall setting
     * changes, so both are part of the key, and a config change makes a fresh entry instead of
     * returning a stale plan.
     */
    private record Key(IslandParameters p, int ponds, boolean fall) {
    }

    /**
     * Each thread keeps its own access-ordered map, so no locking is needed; removeEldestEntry
     * drops the least recently used plan as soon as a 65th entry goes in, capping each thread at
     * 64 plans.
     */
    private static final ThreadLocal<Map<Key, FamilyWaterPlan>> CACHE = ThreadLocal.withInitial(() ->
            new LinkedHashMap<Key, FamilyWaterPlan>(64, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Key, FamilyWaterPlan> e) {
                    return size() > 64;
                }
            });

    public static FamilyWaterPlan plan(IslandParameters p) {
        // The fall flag is true only when the family is landscaped, falls are enabled and at least
        // one companion is allowed; computeIfAbsent builds the plan from the key's values on first
        // use.
        Key key = new Key(p, ZalmerexConfig.FAMILY_PONDS.get(),
                p.candidate().family().landscaped()
                        && ZalmerexConfig.FAMILY_FALLS.get()
                        && ZalmerexConfig.MAX_COMPANIONS.get() > 0);
        return CACHE.get().computeIfAbsent(key, k -> FamilyWaterPlan.create(p, k.ponds(), k.fall()));
    }

    public static void generate(ChunkAccess chunk, IslandParameters p) {
        IslandFamily family = p.candidate().family();
        // Families that are neither landscaped nor companions have nothing to do here.
        if (!family.landscaped() && !family.companion()) return;
        FamilyWaterPlan plan = plan(p);
        FamilyLayout layout = plan.layout();
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(p.candidate());
        LocalWriter out = new LocalWriter(chunk);
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();

        for (int z = minZ; z < minZ + 16; z++) {
            for (int x = minX; x < minX + 16; x++) {
                int u = layout.u(x, z);
                int v = layout.v(x, z);
                // Columns outside every bank get Integer.MIN_VALUE and are left untouched.
                int level = plan.bankLevel(u, v);
                if (level == Integer.MIN_VALUE) continue;
                int y = p.baseY() + level;
                int top = shape.top(x, z, p.baseY());
                // With no island surface in this column, clearing starts and ends at the bank
                // level itself.
                if (top == Integer.MIN_VALUE) top = y;

                // Each bank column is a stone base at y-3, clay at y-2, then two layers at y-1 and
                // y that are air under a pond, ready for water, or bricks on a dry step.
                out.set(x, y - 3, z, Blocks.STONE.defaultBlockState(), true);
                out.set(x, y - 2, z, Blocks.CLAY.defaultBlockState(), true);
                boolean wet = plan.waterLevel(u, v) != Integer.MIN_VALUE;
                for (int by = y - 1; by <= y; by++) {
                    out.set(x, by, z, (wet ? Blocks.AIR : stone(p, x, z)).defaultBlockState(), true);
                }
                // Clears everything above the bank up to one block over the island surface; bank y
                // = 70 with top = 74 clears 71 through 75, and a top at or below y still clears
                // y+1.
                for (int by = y + 1; by <= Math.max(y + 1, top + 1); by++) {
                    out.set(x, by, z, Blocks.AIR.defaultBlockState(), true);
                }
            }
        }
        FamilyWaterPlan.Fall fall = plan.fall();
        // The basin shell goes in before the pond water and the fall's own water after, so the
        // catch pool is walled in before it is filled.
        if (fall != null) basin(chunk, p, plan, false);
        for (int z = minZ; z < minZ + 16; z++) {
            for (int x = minX; x < minX + 16; x++) {
                int level = plan.waterLevel(layout.u(x, z), layout.v(x, z));
                if (level == Integer.MIN_VALUE) continue;
                // Pond water is two blocks deep, at level-1 and level above baseY.
                for (int y = p.baseY() + level - 1; y <= p.baseY() + level; y++) {
                    out.set(x, y, z, Blocks.WATER.defaultBlockState(), true);
                }
            }
        }
        if (fall != null) basin(chunk, p, plan, true);

        if (family.companion() && ZalmerexConfig.DECORATION.get()) {
            LandmarkTreeDecorator.generate(chunk, p);
        }

        if (family == IslandFamily.GARDEN && ZalmerexConfig.DECORATION.get()) {
            ruin(out, p, layout);
            bridgeAndPaths(out, p, layout, shape);
            flowerBeds(out, p, layout, shape);
            // Three trees at fixed layout offsets, sized 10, 12 and 14 with seeds 31 apart, each
            // placed only well inside the island outline and at least 5 blocks clear of reserved
            // features.
            for (int i = 0; i < 3; i++) {
                int u = i == 0 ? -24 : i == 1 ? -8 : 12;
                int v = i == 0 ? 8 : i == 1 ? 23 : -23;
                int x = layout.x(u, v);
                int z = layout.z(u, v);
                if (shape.distance(x, z) < 0.85 && !layout.reserved(x, z, 5)) {
                    LandmarkTreeDecorator.rooted(chunk, p, x, z, 10 + i * 2,
                            false, p.candidate().seed() + 2400 + i * 31L);
                }
            }
        }
    }

    /**
     * Picks a brick type per column from a seeded hash: values under 0.35 give mossy, 0.35 up to
     * 0.65 cracked, the rest plain stone bricks, so the same column always gets the same brick.
     */
    private static Block stone(IslandParameters p, int x, int z) {
        double n = SeedUtil.unit(SeedUtil.at(p.candidate().seed() + 2300, x, z));
        return n < 0.35 ? Blocks.MOSSY_STONE_BRICKS : n < 0.65 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS;
    }

    /**
     * Columns that hold water in the catch pool: within squared distance 8 of the basin centre (dx
     * = 2, dz = 2 gives 8 and is wet; dx = 3, dz = 0 gives 9 and is not), plus a three-wide
     * channel from just past the fall's end to the basin centre.
     */
    private static boolean catchWet(FamilyWaterPlan.Fall f, int u, int v) {
        int dx = u - f.basinU();
        int dz = v - f.v();
        return dx * dx + dz * dz <= 8
                || (u >= f.endU() + 1 && u <= f.basinU() && Math.abs(dz) <= 1);
    }

    /**
     * Runs twice: with water false it builds the rock shell, rim, moss and the lip beside the
     * fall; with water true it only fills the catch pool and the falling column. poolLevel is used
     * as an absolute height, while f.level() is added to baseY.
     */
    private static void basin(ChunkAccess chunk, IslandParameters p, FamilyWaterPlan plan, boolean water) {
        FamilyWaterPlan.Fall f = plan.fall();
        FamilyLayout l = plan.layout();
        LocalWriter out = new LocalWriter(chunk);
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        for (int z = minZ; z < minZ + 16; z++) {
            for (int x = minX; x < minX + 16; x++) {
                int u = l.u(x, z), v = l.v(x, z);
                int dx = u - f.basinU();
                int dz = v - f.v();
                double weather = IslandNoise.sample(p.candidate().seed() + 2600, u / 3.2, v / 3.8);
                // Offset, stretched ellipse that, with the noise term, gives the basin an uneven
                // outline around the sealed core.
                double radius = Math.hypot((dx - 0.8) / 1.12, dz + 0.5);
                // The sealed core (squared distance 30 plus a five-wide channel) contains every
                // column catchWet calls wet, so water is only placed where the shell is built.
                boolean sealed = dx * dx + dz * dz <= 30
                        || (u >= f.endU() && u <= f.basinU() && Math.abs(dz) <= 2);
                if (sealed || radius < 6.3 + weather * 1.4) {
                    boolean wet = catchWet(f, u, v);
                    if (!water) {
                        // tip is 1 at dx = -1.4, dz = 1 and falls to 0 about 7 blocks away; at dx
                        // = -1, dz = 1 with weather 0 it is about 0.94, giving depth 3 +
                        // round(10.4) = 13. Depth never drops below 3, so at least two rock layers
                        // lie under the pool.
                        double tip = Math.max(0.0, 1.0 - Math.hypot((dx + 1.4) / 7.0, (dz - 1) / 6.0));
                        int depth = Math.max(3, 3 + (int) Math.round(11.0 * tip + 3.0 * weather));
                        Block rock = weather > 0.28 ? Blocks.ANDESITE : weather < -0.35 ? Blocks.COBBLESTONE : Blocks.STONE;
                        for (int y = f.poolLevel() - depth; y <= f.poolLevel() - 2; y++) {
                            out.set(x, y, z, rock.defaultBlockState(), true);
                        }
                        for (int y = f.poolLevel() - 1; y <= f.poolLevel(); y++) {
                            out.set(x, y, z, (wet ? Blocks.AIR : rock).defaultBlockState(), true);
                        }
                        if (!wet) {
                            // Dry columns get a rim one block high, or two where weather exceeds
                            // 0.2, topped with moss where weather exceeds 0.12.
                            int rim = 1 + (weather > 0.2 ? 1 : 0);
                            for (int y = 1; y <= rim; y++) out.set(x, f.poolLevel() + y, z, rock.defaultBlockState(), true);
                            if (ZalmerexConfig.DECORATION.get() && weather > 0.12) {
                                out.set(x, f.poolLevel() + rim, z, Blocks.MOSS_BLOCK.defaultBlockState(), true);
                            }
                        }
                    } else if (wet) {
                        for (int y = f.poolLevel() - 1; y <= f.poolLevel(); y++) {
                            out.set(x, y, z, Blocks.WATER.defaultBlockState(), true);
                        }
                    }
                }
                // Three columns at the fall's end, one ahead and one on each side, get a
                // three-block mossy cobblestone lip around the fall's top level.
                if (!water && ((u == f.endU() + 2 && v == f.v())
                        || (u == f.endU() + 1 && Math.abs(v - f.v()) == 1))) {
                    for (int y = p.baseY() + f.level() - 1; y <= p.baseY() + f.level() + 1; y++) {
                        out.set(x, y, z, Blocks.MOSSY_COBBLESTONE.defaultBlockState(), true);
                    }
                }
                if (water && u == f.endU() + 1 && v == f.v()) {
                    for (int y = f.poolLevel() + 1; y <= p.baseY() + f.level(); y++) {
                        // Level 8 marks the water as falling, so this column becomes the waterfall
                        // from the fall's level down into the pool.
                        out.set(x, y, z, Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8), true);
                    }
                }
            }
        }
    }

    private static void at(LocalWriter out, FamilyLayout l, int u, int y, int v, Block block) {
        out.set(l.x(u, v), y, l.z(u, v), block.defaultBlockState(), true);
    }

    /**
     * Builds an 11 by 11 ruin centred on the layout's ruin point, its floor three blocks above
     * baseY. A seeded coin picks the broken side, where the outer wall is 1 block high against 3
     * elsewhere; v = 5 has a three-wide gap, the corners get oak posts 5 high, and spruce roofing
     * covers only the unbroken part.
     */
    private static void ruin(LocalWriter out, IslandParameters p, FamilyLayout l) {
        int floor = p.baseY() + 3;
        boolean brokenEast = SeedUtil.unit(p.candidate().seed() + 2310) < 0.5D;
        for (int v = -5; v <= 5; v++) {
            for (int u = -5; u <= 5; u++) {
                int x = l.x(l.ruinU + u, l.ruinV + v);
                int z = l.z(l.ruinU + u, l.ruinV + v);
                out.set(x, floor - 1, z, stone(p, x, z).defaultBlockState(), true);
                boolean edge = Math.abs(u) == 5 || Math.abs(v) == 5;
                int wall = edge ? ((u > 1) == brokenEast ? 1 : 3) : 0;
                if (v == 5 && Math.abs(u) <= 1) wall = 0;
                for (int y = 0; y < wall; y++) out.set(x, floor + y, z, stone(p, x, z).defaultBlockState(), true);
                if (Math.abs(u) == 5 && Math.abs(v) == 5) {
                    for (int y = 0; y < 5; y++) out.set(x, floor + y, z, Blocks.OAK_LOG.defaultBlockState(), true);
                }
                if (brokenEast ? (u <= 1 || v <= 0) : (u >= -1 || v <= 0)) {
                    // Gable roof: u = 0 gives floor+7 and |u| = 5 gives floor+5.
                    int roof = floor + 5 + (5 - Math.abs(u)) / 2;
                    out.set(x, roof, z, Blocks.SPRUCE_PLANKS.defaultBlockState(), true);
                    if (v == -5 || v == 5) out.set(x, floor + 4, z, Blocks.OAK_LOG.defaultBlockState(), true);
                }
                // Moss carpet sits on top of the single-block walls where (u + v) mod 3 is 0.
                if (edge && wall == 1 && Math.floorMod(u + v, 3) == 0) {
                    out.set(x, floor + wall, z, Blocks.MOSS_CARPET.defaultBlockState(), false);
                }
            }
        }
    }

    /**
     * Scans the band from beside the ruin to just past the bridge. Path cells off the bridge get
     * bricks on 82% of hashed cells and short grass above the surface on the rest; the deck sits
     * at baseY + 1, three wide from v = -1 to 7, with fence posts at its four corners. Columns
     * with no island surface are skipped entirely, deck included.
     */
    private static void bridgeAndPaths(LocalWriter out, IslandParameters p, FamilyLayout l,
                                       IslandShapeSampler shape) {
        for (int v = -13; v <= 11; v++) {
            for (int u = l.ruinU - 1; u <= l.bridgeU + 2; u++) {
                int x = l.x(u, v), z = l.z(u, v);
                int top = shape.top(x, z, p.baseY());
                if (top == Integer.MIN_VALUE) continue;
                if (l.path(u, v) && (Math.abs(u - l.bridgeU) > 1 || v < 0 || v > 6)) {
                    long h = SeedUtil.at(p.candidate().seed() + 2320, u, v);
                    if (SeedUtil.unit(h) < 0.82) {
                        out.set(x, top, z, stone(p, x, z).defaultBlockState(), true);
                    } else {
                        out.set(x, top + 1, z, Blocks.SHORT_GRASS.defaultBlockState(), false);
                    }
                }
                if (Math.abs(u - l.bridgeU) <= 1 && v >= -1 && v <= 7) {
                    int deck = p.baseY() + 1;
                    out.set(x, deck, z, Blocks.OAK_PLANKS.defaultBlockState(), true);
                    if (Math.abs(u - l.bridgeU) == 1 && (v == -1 || v == 7)) {
                        out.set(x, deck + 1, z, Blocks.OAK_FENCE.defaultBlockState(), true);
                    }
                }
            }
        }
    }

    private static void flowerBeds(LocalWriter out, IslandParameters p, FamilyLayout l,
                                   IslandShapeSampler shape) {
        // Five beds, each centre jittered up to 2 blocks per axis by its own seed; the disc du² +
        // dv² ≤ 7 covers 21 cells, cells whose hash exceeds 0.70 are skipped, and each bed uses
        // the flower at its own index.
        int[][] centers = {{-2, -16}, {-19, 13}, {1, 21}, {23, -17}, {-24, -1}};
        Block[] flowers = {Blocks.POPPY, Blocks.OXEYE_DAISY, Blocks.ALLIUM, Blocks.CORNFLOWER, Blocks.AZURE_BLUET};
        for (int i = 0; i < centers.length; i++) {
            long seed = p.candidate().seed() + 2450 + i * 31L;
            int cu = centers[i][0] + SeedUtil.range(seed, -2, 2);
            int cv = centers[i][1] + SeedUtil.range(seed + 1, -2, 2);
            for (int dv = -3; dv <= 3; dv++) {
                for (int du = -3; du <= 3; du++) {
                    if (du * du + dv * dv > 7) continue;
                    if (SeedUtil.unit(SeedUtil.at(seed, du, dv)) > 0.70D) continue;
                    int x = l.x(cu + du, cv + dv), z = l.z(cu + du, cv + dv);
                    int top = shape.top(x, z, p.baseY());
                    // A flower needs an island surface, no reservation at the column and support
                    // beneath it.
                    if (top != Integer.MIN_VALUE && !l.reserved(x, z, 0) && out.supported(x, top, z)) {
                        out.set(x, top + 1, z, flowers[i].defaultBlockState(), false);
                    }
                }
            }
        }
    }

}
