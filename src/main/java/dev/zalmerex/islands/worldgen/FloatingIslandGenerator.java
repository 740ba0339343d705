/*
 * Places floating islands into one chunk during world generation, either as full terrain with
 * decoration or as a crater-only pass. Both public entry points feed the private generate with a
 * flag. It checks the config and the overworld, then collects the candidates that can reach the
 * chunk: in prototype mode a single fixed candidate, otherwise one per nearby region cell. place
 * then picks a decorated template, an alpine template or procedural terrain, and for procedural
 * terrain runs satellites and decorators in a fixed order.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.decoration.FamilyDecorator;
import dev.zalmerex.islands.decoration.HangingGreeneryDecorator;
import dev.zalmerex.islands.decoration.TreeDecorator;
import dev.zalmerex.islands.decoration.VegetationDecorator;
import dev.zalmerex.islands.decoration.WaterDecorator;
import dev.zalmerex.islands.terrain.CraterGenerator;
import dev.zalmerex.islands.terrain.IslandTerrainGenerator;
import dev.zalmerex.islands.util.SeedUtil;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class FloatingIslandGenerator
{
    private FloatingIslandGenerator()
    {
    }

    /**
     * Full placement, the same as the private generate with craterOnly false.
     */
    public static void generate(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk)
    {
        generate(level, generator, chunk, false);
    }

    /**
     * Crater-only pass. It returns early when craters are disabled or prototype mode is on, so
     * prototype worlds never get craters.
     */
    public static void generateCraters(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk)
    {
        if (!ZalmerexConfig.CRATERS.get() || ZalmerexConfig.PROTOTYPE.get())
            return;
        generate(level, generator, chunk, true);
    }

    private static void generate(WorldGenLevel level, ChunkGenerator generator, ChunkAccess chunk, boolean craterOnly)
    {
        // The pattern match binds region only for a WorldGenRegion, and only overworld regions
        // proceed. Any other level leaves the chunk untouched.
        if (!ZalmerexConfig.ENABLED.get() || !(level instanceof WorldGenRegion region) || !region.getLevel().dimension().equals(Level.OVERWORLD))
            return;
        // Minimum block corner of the chunk. The chunk covers x to x+15 and z to z+15.
        int x = chunk.getPos().getMinBlockX();
        int z = chunk.getPos().getMinBlockZ();
        if (ZalmerexConfig.PROTOTYPE.get())
        {
            // Prototype mode uses one fixed candidate, with its seed mixed from the world seed,
            // and places it only into the chunks it overlaps.
            IslandCandidateResolver.Candidate c = new IslandCandidateResolver.Candidate(2, 2, 1024, 1024, 110, 44, SeedUtil.mix(region.getSeed()), 0L);
            if (c.overlaps(x, z))
                place(region, generator, chunk, c, craterOnly);
            return;
        }
        IslandCandidateResolver.Settings settings = ZalmerexConfig.settings();
        int span = settings.regionChunks() * 16;
        // Sets how far outside the chunk a candidate's center may lie and still reach it. The
        // crater pass needs 54 blocks; full placement needs MAX_INFLUENCE, 256.
        int influence = craterOnly ? 54 : IslandComposition.MAX_INFLUENCE;
        // floorDiv rounds toward negative infinity, so negative coordinates map to the right cell.
        // For example, with span 512, influence 256 and x=0, rx runs from floorDiv(-256,512)=-1 to
        // floorDiv(271,512)=0, which is two cells.
        for (int rz = Math.floorDiv(z - influence, span); rz <= Math.floorDiv(z + 15 + influence, span); rz++)
            for (int rx = Math.floorDiv(x - influence, span); rx <= Math.floorDiv(x + 15 + influence, span); rx++)
            {
                // raw returns null for a cell with no candidate.
                IslandCandidateResolver.Candidate c = IslandCandidateResolver.raw(region.getSeed(), rx, rz, settings);
                if (c == null)
                    continue;
                // Reach for the box test below. It always covers the largest alpine and the decorated
                // template, and a candidate that extends its parent adds 76 to its bound.
                int bound = craterOnly ? 54 : Math.max(AlpineIslandTemplate.MAX_BOUND, Math.max(DecoratedIslandTemplate.BOUND,
                    CompositionResolver.extendsParent(c) ? c.bound() + 76 : c.bound()));
                // The cheap box test runs first, so survives is evaluated only for candidates
                // whose bound reaches this chunk. Several candidates may place into the same
                // chunk.
                if (c.x() + bound >= x && c.x() - bound <= x + 15 && c.z() + bound >= z && c.z() - bound <= z + 15
                    && IslandCandidateResolver.survives(region.getSeed(), c, settings))
                    place(region, generator, chunk, c, craterOnly);
            }
    }

    private static void place(WorldGenRegion region, ChunkGenerator generator, ChunkAccess chunk, IslandCandidateResolver.Candidate c, boolean craterOnly)
    {
        // Skips the candidate when the region reports old chunks within 8 chunks of the chunk that
        // holds the candidate's center.
        if (region.isOldChunkAround(new ChunkPos(Math.floorDiv(c.x(), 16), Math.floorDiv(c.z(), 16)), 8))
            return;
        // The decorated template is tested before the alpine one, so a candidate selected by both
        // gets the decorated template. The crater pass adds nothing to templated islands, and a
        // height of Integer.MIN_VALUE means no usable base, so nothing is placed.
        if (!ZalmerexConfig.PROTOTYPE.get() && DecoratedIslandGenerator.selected(region.getSeed(), c))
        {
            if (craterOnly)
                return;
            int base = DecoratedIslandGenerator.height(region, generator, c);
            if (base != Integer.MIN_VALUE)
                DecoratedIslandTemplate.get().place(chunk, c.x(), base, c.z(), c.seed(), DecoratedIslandPlacement.variant(c.seed()), region.registryAccess());
            return;
        }
        if (!ZalmerexConfig.PROTOTYPE.get() && AlpineIslandGenerator.selected(region.getSeed(), c))
        {
            if (craterOnly)
                return;
            int base = AlpineIslandGenerator.height(region, generator, c);
            if (base != Integer.MIN_VALUE)
                AlpineIslandTemplate.get().place(chunk, c.x(), base, c.z(), AlpineIslandPlacement.rotation(c.seed()), AlpineIslandGenerator.size(c));
            return;
        }
        // A null result means the candidate was rejected, for example near spawn, over a blocked
        // biome or at no valid altitude.
        IslandParameters p = IslandHeightResolver.resolve(region, generator, c);
        if (p == null)
            return;
        boolean prototype = ZalmerexConfig.PROTOTYPE.get();
        if (craterOnly)
        {
            // Every family except OCEAN_TERRACES gets craters.
            if (c.family() != IslandFamily.OCEAN_TERRACES)
                CraterGenerator.generate(chunk, p);
            return;
        }
        // Terrain is written first, so the later steps decorate existing blocks. In prototype mode
        // only the bare terrain is placed.
        IslandTerrainGenerator.generate(chunk, p);
        if (prototype)
            return;
        // The composition is resolved once and shared by the satellite, water, tree and hanging
        // greenery steps. Trees, vegetation and hanging greenery run only when DECORATION is on.
        IslandComposition composition = CompositionResolver.resolve(p);
        SatelliteGenerator.generate(chunk, composition);
        WaterDecorator.generate(chunk, p, composition);
        FamilyDecorator.generate(chunk, p);
        if (ZalmerexConfig.DECORATION.get())
        {
            TreeDecorator.generate(chunk, p, composition);
            VegetationDecorator.generate(chunk, p);
            HangingGreeneryDecorator.generate(chunk, p, composition);
        }
    }
}
