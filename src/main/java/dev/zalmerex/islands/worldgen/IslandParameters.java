package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.biome.IslandBiomeProfile;

/** Immutable deterministic output of one candidate/surrounding-terrain resolution. */
public record IslandParameters(IslandCandidateResolver.Candidate candidate, int baseY, int groundY, IslandBiomeProfile biome) {}
