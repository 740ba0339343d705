package dev.zalmerex.islands;

import dev.zalmerex.islands.worldgen.IslandCandidateResolver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.launch.Console;
import standin.launch.Launcher;

/** Starts the stand-in server as a user would: a seed, a world folder, and settings edited in its config file. */
final class Worlds {
    private static final Pattern POSITION = Pattern.compile("candidate: (-?\\d+), (-?\\d+), (-?\\d+)");

    private Worlds() {}

    /** Each setting is a config line such as "craters = false"; the server writes the file, it is edited, and the server starts again. */
    static Console start(long seed, Path world, String... settings) throws Exception {
        Console console = Launcher.start(seed, world);
        if (settings.length == 0) return console;
        Path file = world.resolve("serverconfig").resolve("skyrootislands-server.toml");
        String text = Files.readString(file);
        for (String setting : settings) {
            String key = setting.substring(0, setting.indexOf(' '));
            text = text.replaceFirst("(?m)^" + key + " = .*$", Matcher.quoteReplacement(setting));
        }
        Files.writeString(file, text);
        return Launcher.start(seed, world);
    }

    static String run(Console console, String line) { return String.join("\n", console.run(line)); }

    /** The x, y and z a locate or info reply reports. */
    static int[] position(String reply) {
        Matcher matcher = POSITION.matcher(reply);
        if (!matcher.find()) throw new AssertionError("No candidate in: " + reply);
        return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3))};
    }

    /** The candidate a locate or info reply reports, worked out by the mod's own rules under the default config. */
    static IslandCandidateResolver.Candidate candidate(long seed, int[] position) {
        IslandCandidateResolver.Settings settings = new IslandCandidateResolver.Settings(32, 0.40, 450, true, 150, 0.22);
        return IslandCandidateResolver.raw(seed, Math.floorDiv(position[0], 512), Math.floorDiv(position[2], 512), settings);
    }

    /** Generates the square of the given radius around x, z. */
    static String generate(Console console, int x, int z, int radius) {
        return run(console, "/forceload add " + (x - radius) + " " + (z - radius) + " " + (x + radius) + " " + (z + radius));
    }

    /** True when the column at x, z holds a block within the Y range. */
    static boolean solidBetween(Console console, int x, int z, int fromY, int toY) {
        for (int y = fromY; y <= toY; y++) if (!console.block(x, y, z).equals("minecraft:air")) return true;
        return false;
    }
}
