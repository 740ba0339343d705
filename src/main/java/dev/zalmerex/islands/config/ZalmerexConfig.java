/*
 * Builds the server config spec once, in a static initializer, and keeps each entry as a static
 * handle. The entry point registers SPEC. settings() and the debug commands read the handles on
 * every call, so they follow whatever config is loaded. settings() combines the rarity preset with
 * the family entries into the candidate resolver's Settings record.
 */
package dev.zalmerex.islands.config;

import dev.zalmerex.islands.worldgen.IslandCandidateResolver;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ZalmerexConfig {
    public static final ModConfigSpec SPEC;
    /**
     * Every handle is assigned exactly once in the static block below; get() on a handle reads the
     * loaded value rather than the coded default.
     */
    public static final ModConfigSpec.BooleanValue ENABLED, PROTOTYPE, DECORATION, CRATERS, ORES, DEBUG;
    public static final ModConfigSpec.BooleanValue FAMILIES, FAMILY_FALLS;
    public static final ModConfigSpec.EnumValue<Rarity> RARITY;
    public static final ModConfigSpec.IntValue REGION, SPACING, SPAWN, MAX_DIAMETER, MAX_COMPANIONS, COMPANION_GAP, FAMILY_PONDS;
    public static final ModConfigSpec.IntValue DECORATED_SPACING;
    public static final ModConfigSpec.DoubleValue GARDEN_CHANCE;
    public static final ModConfigSpec.BooleanValue DECORATED, ALPINE;
    public static final ModConfigSpec.DoubleValue DECORATED_CHANCE, ALPINE_CHANCE;
    public static final ModConfigSpec.DoubleValue CHANCE, FULL, SHALLOW, CAVES, SATELLITES, WATERFALL, LAKE, GREENERY;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;

    /**
     * Preset selector for settings(). VERY_RARE, RARE and UNCOMMON fix region size, chance and
     * spacing. CUSTOM takes those three from candidateRegionChunks, candidateChance and
     * minMajorIslandSpacing.
     */
    public enum Rarity { VERY_RARE, RARE, UNCOMMON, CUSTOM }

    static {
        // All entries are defined on one builder, and build() is called last so the resulting spec
        // contains every entry defined before it.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b.define("enabled", true);
        PROTOTYPE = b.comment("Developer test: one 110-block plains/forest candidate at 1024,1024; secondary systems disabled.").define("prototype", false);
        RARITY = b.defineEnum("generationRarity", Rarity.RARE);
        // This and the next two entries feed settings() only under the CUSTOM rarity; the spacing
        // minimum of 450 equals the UNCOMMON preset's spacing.
        REGION = b.defineInRange("candidateRegionChunks", 32, 16, 128);
        CHANCE = b.defineInRange("candidateChance", 0.40, 0.0, 1.0);
        SPACING = b.defineInRange("minMajorIslandSpacing", 450, 450, 2000);
        SPAWN = b.defineInRange("avoidSpawnRadius", 192, 128, 4096);
        DECORATION = b.define("decoration", true);
        CRATERS = b.define("craters", true);
        ORES = b.define("oreGeneration", true);
        FULL = b.defineInRange("fullCraterChance", 0.50, 0.0, 1.0);
        SHALLOW = b.defineInRange("shallowCraterChance", 0.30, 0.0, 1.0);
        CAVES = b.defineInRange("caveChance", 0.30, 0.0, 1.0);
        // Unlike most chances here, the range stops at 0.5.
        SATELLITES = b.comment("Chance of a fractured composition, usually two companions. Catch basins count toward the cap of two.").defineInRange("satelliteChance", 0.24, 0.0, 0.5);
        // The waterfall chance is capped lower still, at 0.15.
        WATERFALL = b.comment("Attempt chance; unsafe or poorly aligned catch basins are skipped.").defineInRange("waterfallChance", 0.08, 0.0, 0.15);
        LAKE = b.defineInRange("lakeChance", 0.18, 0.0, 0.4);
        GREENERY = b.defineInRange("hangingGreeneryChance", 0.55, 0.0, 1.0);
        FAMILIES = b.comment("New chunk generation only. Disable for the legacy 0.3.2 families. Large new-family islands require ocean coverage.").define("islandFamilies", true);
        // The upper bound equals the default of 150, so the diameter can only be lowered. Values
        // below 91 disable the alpine locate command.
        MAX_DIAMETER = b.defineInRange("maxIslandDiameter", 150, 80, 150);
        GARDEN_CHANCE = b.defineInRange("gardenFamilyChance", 0.22, 0.0, 1.0);
        // The range 0 to 2 matches the cap of two stated in the satellite comment.
        MAX_COMPANIONS = b.comment("Includes waterfall catcher fragments.").defineInRange("maxCompanions", 2, 0, 2);
        COMPANION_GAP = b.defineInRange("companionGap", 14, 10, 24);
        FAMILY_PONDS = b.defineInRange("maxFamilyPonds", 2, 0, 2);
        FAMILY_FALLS = b.comment("At most one contained, narrow outlet per landscaped island. Requires a companion slot.").define("familyWaterfalls", true);
        DECORATED = b.comment("Vanilla conversion of the supplied decorated island; new chunks only.").define("decoratedIslands", true);
        // The chance is capped at 0.25; the decorated command refuses when this toggle is off or
        // prototype mode is on.
        DECORATED_CHANCE = b.comment("Chance per surviving major candidate BEFORE special spacing and terrain rejection, NOT per chunk.").defineInRange("decoratedIslandChance", 0.025, 0.0, 0.25);
        DECORATED_SPACING = b.comment("Minimum horizontal center separation between decorated copies.").defineInRange("decoratedIslandMinSpacing", 1800, 600, 4096);
        // The alpine locate command enforces both this toggle and the maxIslandDiameter >= 91
        // requirement.
        ALPINE = b.comment("Pilot-inspired alpine island with authored conifers, stream and lower catch basin. New chunks only; requires maxIslandDiameter >= 91.").define("alpineIslands", true);
        ALPINE_CHANCE = b.comment("Chance per surviving major candidate not selected for the decorated island, before terrain rejection; not per chunk.").defineInRange("alpineIslandChance", 0.06, 0.0, 0.25);
        DEBUG = b.define("debug", false);
        // Defaults to three water biome ids. The validator accepts any String element, so entries
        // are not checked against real biome ids here.
        BLACKLIST = b.defineListAllowEmpty("biomeBlacklist", List.of("minecraft:ocean", "minecraft:deep_ocean", "minecraft:river"), o -> o instanceof String);
        SPEC = b.build();
    }

    /**
     * Picks region size, chance and spacing from the rarity preset, then rebuilds Settings with
     * the family toggle, diameter cap and garden chance appended, so every preset shares those
     * three values. Example: UNCOMMON gives 32-chunk regions (512 blocks, as the commands multiply
     * by 16), a 0.50 chance per region and 450 spacing, plus whatever islandFamilies,
     * maxIslandDiameter and gardenFamilyChance hold.
     */
    public static IslandCandidateResolver.Settings settings() {
        IslandCandidateResolver.Settings base = switch (RARITY.get()) {
            case VERY_RARE -> new IslandCandidateResolver.Settings(32, 0.10, 800);
            // RARE takes the resolver's defaults instead of literal numbers, so it moves with
            // them.
            case RARE -> IslandCandidateResolver.Settings.defaults();
            case UNCOMMON -> new IslandCandidateResolver.Settings(32, 0.50, 450);
            case CUSTOM -> new IslandCandidateResolver.Settings(REGION.get(), CHANCE.get(), SPACING.get());
        };
        // Only regionChunks, chance and spacing are taken from the preset record; the last three
        // arguments always come from config.
        return new IslandCandidateResolver.Settings(base.regionChunks(), base.chance(), base.spacing(),
                FAMILIES.get(), MAX_DIAMETER.get(), GARDEN_CHANCE.get());
    }
}
