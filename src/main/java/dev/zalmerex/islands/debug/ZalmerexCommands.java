/*
 * Registers an operator-only /zalmerex command tree that predicts island positions from the world
 * seed and config. Each subcommand converts the caller's position to a region index and asks
 * IslandCandidateResolver for the raw candidate of every region in a square window. It keeps only
 * candidates that survive, sorts them by distance, and reports the first one whose height check
 * succeeds. Plain locate also recognises candidates chosen by the decorated or alpine generators
 * and reports them with those generators' own heights.
 */
package dev.zalmerex.islands.debug;

import dev.zalmerex.islands.ZalmerexIslands;
import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.terrain.CraterGenerator;
import dev.zalmerex.islands.util.SeedUtil;
import dev.zalmerex.islands.worldgen.AlpineIslandGenerator;
import dev.zalmerex.islands.worldgen.DecoratedIslandGenerator;
import dev.zalmerex.islands.worldgen.DecoratedIslandPlacement;
import dev.zalmerex.islands.worldgen.IslandCandidateResolver;
import dev.zalmerex.islands.worldgen.IslandFamily;
import dev.zalmerex.islands.worldgen.IslandHeightResolver;
import dev.zalmerex.islands.worldgen.IslandParameters;

import java.util.ArrayList;
import java.util.Comparator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = ZalmerexIslands.ID)
public final class ZalmerexCommands {
    /**
     * Requires permission level 2. info searches radius 2 (5 by 5 regions); locate and its garden
     * and ocean variants search radius 8 (17 by 17). The decorated and alpine variants use their
     * own methods with radius 16 (33 by 33).
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("zalmerex")
                .requires(s -> s.hasPermission(2))
                .then(Commands.literal("locate")
                        .executes(c -> locate(c.getSource(), 8))
                        .then(Commands.literal("decorated")
                                .executes(c -> locateDecorated(c.getSource())))
                        .then(Commands.literal("alpine")
                                .executes(c -> locateAlpine(c.getSource())))
                        .then(Commands.literal("garden")
                                .executes(c -> locate(c.getSource(), 8, IslandFamily.GARDEN)))
                        .then(Commands.literal("ocean")
                                .executes(c -> locate(c.getSource(), 8, IslandFamily.OCEAN_TERRACES))))
                .then(Commands.literal("info").executes(c -> locate(c.getSource(), 2))));
    }

    /**
     * Unfiltered search: a null family lets every family through.
     */
    private static int locate(CommandSourceStack source, int radius) {
        return locate(source, radius, null);
    }

    /**
     * Returns 1 after a success message and 0 after a failure, as the command's result. The
     * Overworld and enabled checks run before any seed math.
     */
    private static int locate(CommandSourceStack source, int radius, IslandFamily family) {
        if (source.getLevel().dimension() != Level.OVERWORLD) {
            source.sendFailure(Component.literal("Zalmerex islands generate only in the Overworld.")); return 0;
        }
        if (!ZalmerexConfig.ENABLED.get()) {
            source.sendFailure(Component.literal("Zalmerex islands are not enabled in this world.")); return 0;
        }
        IslandCandidateResolver.Settings s = ZalmerexConfig.settings();
        ServerLevel level = source.getLevel();
        Vec3 pos = source.getPosition();
        // floorDiv on the floored coordinate keeps negative positions in the correct region. With
        // 32-chunk regions (512 blocks), x = -1 maps to region -1, and x = 511 maps to region 0.
        int rx = Math.floorDiv((int) Math.floor(pos.x), s.regionChunks() * 16);
        int rz = Math.floorDiv((int) Math.floor(pos.z), s.regionChunks() * 16);
        ArrayList<IslandCandidateResolver.Candidate> candidates = new ArrayList<>();
        // Prototype mode skips the region scan and uses one fixed candidate seeded from the mixed
        // world seed. The family filter is not applied to it, and the decorated and alpine checks
        // below are bypassed.
        if (ZalmerexConfig.PROTOTYPE.get()) {
            candidates.add(new IslandCandidateResolver.Candidate(2, 2, 1024, 1024, 110, 44, SeedUtil.mix(level.getSeed()), 0L));
        } else {
            // Scans (2*radius+1) squared regions around the caller. raw returns null for a region
            // without a candidate. survives only runs once the family filter has passed.
            for (int z = rz - radius; z <= rz + radius; z++) for (int x = rx - radius; x <= rx + radius; x++) {
                IslandCandidateResolver.Candidate c = IslandCandidateResolver.raw(level.getSeed(), x, z, s);
                if (c != null && (family == null || c.family() == family)
                        && IslandCandidateResolver.survives(level.getSeed(), c, s)) candidates.add(c);
            }
        }
        // Squared horizontal distance keeps the same order as true distance without a square root;
        // List.sort is stable, so ties keep scan order.
        candidates.sort(Comparator.comparingDouble(c -> Math.pow(c.x() - pos.x, 2) + Math.pow(c.z() - pos.z, 2)));
        for (IslandCandidateResolver.Candidate c : candidates) {
            // Decorated selection is tested before alpine, so a candidate selected by both is
            // reported as decorated. With a family filter set, such special candidates are skipped
            // instead of being reported as normal islands.
            if (!ZalmerexConfig.PROTOTYPE.get() && DecoratedIslandGenerator.selected(level.getSeed(), c)) {
                if (family != null) continue;
                int base = DecoratedIslandGenerator.height(level, level.getChunkSource().getGenerator(), c);
                // Integer.MIN_VALUE marks a failed height check; the loop moves on to the
                // next-nearest candidate instead of failing.
                if (base == Integer.MIN_VALUE) continue;
                source.sendSuccess(() -> Component.literal("Zalmerex decorated candidate: " + c.x() + ", " + base + ", " + c.z() + " | variant " + DecoratedIslandPlacement.variant(c.seed()) + ". New chunks only; predicted placement."), false);
                return 1;
            }
            if (!ZalmerexConfig.PROTOTYPE.get() && AlpineIslandGenerator.selected(level.getSeed(), c)) {
                if (family != null) continue;
                int base = AlpineIslandGenerator.height(level, level.getChunkSource().getGenerator(), c);
                if (base == Integer.MIN_VALUE) continue;
                source.sendSuccess(() -> Component.literal("Zalmerex alpine candidate: " + c.x() + ", " + base + ", " + c.z() + " | width " + AlpineIslandGenerator.size(c) + ". New chunks only; predicted placement."), false);
                return 1;
            }
            // Ordinary candidates need resolved terrain parameters; null means the terrain
            // rejected this spot, so the next candidate is tried.
            IslandParameters p = IslandHeightResolver.resolve(level, level.getChunkSource().getGenerator(), c);
            if (p == null) continue;
            // The message combines candidate fields with the resolved base height, biome and
            // crater type, so one line shows everything the prediction used.
            source.sendSuccess(() -> Component.literal("Zalmerex candidate: " + c.x() + ", " + p.baseY() + ", " + c.z()
                    + " | " + c.family() + " | diameter " + c.diameter() + " | depth " + c.depth()
                    + " | " + p.biome() + " | crater " + CraterGenerator.type(p)
                    + ". Predicted terrain; existing-chunk boundaries and structures may prevent full placement."), false);
            return 1;
        }
        // Reached when no region produced a surviving candidate or when every candidate failed its
        // height check.
        source.sendFailure(Component.literal("No suitable candidate in the bounded search area. No chunks were loaded.")); return 0;
    }

    /**
     * Same scan as locate, but with a fixed 16-region radius, no family filter, and only
     * candidates the decorated generator selects. Alpine selection is never consulted here.
     */
    private static int locateDecorated(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        // Refuses outside the Overworld, when the mod or decorated islands are off, or in
        // prototype mode, which plain locate also treats as having no special islands.
        if (level.dimension() != Level.OVERWORLD || !ZalmerexConfig.ENABLED.get()
                || !ZalmerexConfig.DECORATED.get() || ZalmerexConfig.PROTOTYPE.get()) {
            source.sendFailure(Component.literal("Decorated islands are not enabled in this world.")); return 0;
        }
        IslandCandidateResolver.Settings settings = ZalmerexConfig.settings();
        Vec3 pos = source.getPosition();
        int span = settings.regionChunks() * 16;
        // Region math matches locate: floor the coordinate, then floorDiv by regionChunks * 16
        // blocks.
        int rx = Math.floorDiv((int) Math.floor(pos.x), span), rz = Math.floorDiv((int) Math.floor(pos.z), span);
        ArrayList<IslandCandidateResolver.Candidate> candidates = new ArrayList<>();
        for (int z = rz - 16; z <= rz + 16; z++) for (int x = rx - 16; x <= rx + 16; x++) {
            IslandCandidateResolver.Candidate c = IslandCandidateResolver.raw(level.getSeed(), x, z, settings);
            if (c != null && IslandCandidateResolver.survives(level.getSeed(), c, settings)
                    && DecoratedIslandGenerator.selected(level.getSeed(), c)) candidates.add(c);
        }
        candidates.sort(Comparator.comparingDouble(c -> Math.pow(c.x() - pos.x, 2) + Math.pow(c.z() - pos.z, 2)));
        for (IslandCandidateResolver.Candidate c : candidates) {
            int base = DecoratedIslandGenerator.height(level, level.getChunkSource().getGenerator(), c);
            if (base == Integer.MIN_VALUE) continue;
            source.sendSuccess(() -> Component.literal("Zalmerex decorated candidate: " + c.x() + ", " + base + ", " + c.z() + " | variant " + DecoratedIslandPlacement.variant(c.seed()) + ". New chunks only; no chunks were loaded by this search."), false);
            return 1;
        }
        source.sendFailure(Component.literal("No suitable decorated island in the bounded search area.")); return 0;
    }

    /**
     * Alpine counterpart of locateDecorated. It also refuses when maxIslandDiameter is below 91,
     * matching the requirement stated on the alpine config entry.
     */
    private static int locateAlpine(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        if (level.dimension() != Level.OVERWORLD || !ZalmerexConfig.ENABLED.get()
                || !ZalmerexConfig.ALPINE.get() || ZalmerexConfig.MAX_DIAMETER.get() < 91
                || ZalmerexConfig.PROTOTYPE.get()) {
            source.sendFailure(Component.literal("Alpine islands are not enabled in this world.")); return 0;
        }
        IslandCandidateResolver.Settings settings = ZalmerexConfig.settings();
        Vec3 pos = source.getPosition();
        int span = settings.regionChunks() * 16;
        int rx = Math.floorDiv((int) Math.floor(pos.x), span), rz = Math.floorDiv((int) Math.floor(pos.z), span);
        ArrayList<IslandCandidateResolver.Candidate> candidates = new ArrayList<>();
        // The decorated check is not applied here, so a candidate also selected for the decorated
        // island can still be listed by this search.
        for (int z = rz - 16; z <= rz + 16; z++) for (int x = rx - 16; x <= rx + 16; x++) {
            IslandCandidateResolver.Candidate c = IslandCandidateResolver.raw(level.getSeed(), x, z, settings);
            if (c != null && IslandCandidateResolver.survives(level.getSeed(), c, settings)
                    && AlpineIslandGenerator.selected(level.getSeed(), c)) candidates.add(c);
        }
        candidates.sort(Comparator.comparingDouble(c -> Math.pow(c.x() - pos.x, 2) + Math.pow(c.z() - pos.z, 2)));
        // Like the other searches, a MIN_VALUE height skips to the next-nearest candidate, so one
        // failed check does not end the search.
        for (IslandCandidateResolver.Candidate c : candidates) {
            int base = AlpineIslandGenerator.height(level, level.getChunkSource().getGenerator(), c);
            if (base == Integer.MIN_VALUE) continue;
            source.sendSuccess(() -> Component.literal("Zalmerex alpine candidate: " + c.x() + ", " + base + ", " + c.z() + " | width " + AlpineIslandGenerator.size(c) + ". New chunks only; no chunks loaded by this search."), false);
            return 1;
        }
        source.sendFailure(Component.literal("No suitable alpine island in the bounded search area.")); return 0;
    }
}
