// Stand-in for Minecraft's dedicated server with NeoForge's mod loading: constructs each mod with a
// ModContainer, registers its @EventBusSubscriber classes on a game event bus, loads its SERVER
// config from <world>/serverconfig/<modid>-server.toml, posts RegisterCommandsEvent, generates
// overworld chunks (base terrain, then applyBiomeDecoration) and runs the operator's console lines.
package standin.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import standin.launch.Console;
import standin.launch.DiscoveredMod;

public final class DedicatedServer implements Console {
    /** The console operator's permission level. */
    private static final int OPERATOR = 4;
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final OverworldGenerator generator;
    private final ServerLevel level;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ChunkPos, ChunkAccess> chunks = new HashMap<>();
    private Vec3 position;

    public DedicatedServer(long seed, Path world, List<DiscoveredMod> mods) throws Exception {
        generator = new OverworldGenerator(seed);
        BlockPos spawn = new BlockPos(0, generator.ground(0, 0) + 1, 0);
        level = new ServerLevel(seed, generator, spawn);
        position = new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        IEventBus bus = BusBuilder.builder().build();
        ClassLoader classes = DedicatedServer.class.getClassLoader();
        for (DiscoveredMod mod : mods) {
            ModContainer container = new ModContainer(mod.modId());
            Class.forName(mod.modClass(), true, classes).getConstructor(ModContainer.class).newInstance(container);
            for (String subscriber : mod.subscribers()) bus.register(Class.forName(subscriber, true, classes));
            ModConfigSpec server = container.getConfigs().get(ModConfig.Type.SERVER);
            if (server != null) server.load(world.resolve("serverconfig").resolve(container.getModId() + "-server.toml"));
        }
        bus.post(new RegisterCommandsEvent(dispatcher));
    }

    @Override
    public List<String> run(String line) {
        List<String> out = new ArrayList<>();
        String command = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
        String[] words = command.split("\\s+");
        try {
            if (command.isEmpty()) return out;
            // Only the vanilla message is printed and the server keeps running; the read loop in
            // Launcher.main is what ends on stop.
            if (command.equals("stop")) out.add("Stopping the server");
            else if (words[0].equals("tp") && words.length == 4) {
                // Vanilla rejects tp with bare coordinates from the console, since that source is
                // no entity. Here it moves the position that later commands receive in their
                // CommandSourceStack.
                position = new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                out.add("Teleported Server to " + words[1] + ", " + words[2] + ", " + words[3]);
            } else if (words[0].equals("forceload") && words.length >= 4 && words[1].equals("add")) {
                int x1 = Integer.parseInt(words[2]), z1 = Integer.parseInt(words[3]);
                forceload(x1, z1, words.length > 5 ? Integer.parseInt(words[4]) : x1, words.length > 5 ? Integer.parseInt(words[5]) : z1, out);
            } else if (dispatcher.handles(words[0])) {
                dispatcher.execute(command, new CommandSourceStack(level, position, OPERATOR, out::add));
            } else out.add("Unknown command: " + command);
        } catch (CommandSyntaxException | NumberFormatException exception) {
            out.add(exception.getMessage());
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            out.add("An unexpected error occurred trying to execute that command: " + exception);
        }
        return out;
    }

    @Override
    public String block(int x, int y, int z) {
        ChunkAccess chunk = chunks.get(new ChunkPos(x >> 4, z >> 4));
        return chunk == null ? "minecraft:air" : chunk.getBlockState(new BlockPos(x, y, z)).toString();
    }

    @Override
    public String blockEntity(int x, int y, int z) {
        ChunkAccess chunk = chunks.get(new ChunkPos(x >> 4, z >> 4));
        BlockEntity entity = chunk == null ? null : chunk.getBlockEntities().get(new BlockPos(x, y, z));
        return entity == null || entity.getData() == null ? null : entity.getData().toString();
    }

    /** Generates every chunk covering the area, then prints its top view above Y 100 and a tally against the base terrain. */
    private void forceload(int x1, int z1, int x2, int z2, List<String> out) {
        // There is no size cap here; vanilla forceload add refuses an area of more than 256
        // chunks.
        int minX = Math.min(x1, x2), maxX = Math.max(x1, x2), minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2);
        int generated = 0;
        List<ChunkAccess> area = new ArrayList<>();
        for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
            for (int cx = minX >> 4; cx <= maxX >> 4; cx++) {
                ChunkPos pos = new ChunkPos(cx, cz);
                if (!chunks.containsKey(pos)) {
                    ChunkAccess chunk = new ChunkAccess(pos);
                    generator.fill(chunk);
                    // Each chunk is decorated right after its own terrain is filled, walking rows
                    // of Z and then X. A chunk later in this walk does not exist yet when an
                    // earlier one is decorated. In the game a chunk is decorated only once its
                    // neighbours have reached the earlier generation steps.
                    generator.applyBiomeDecoration(new WorldGenRegion(level), chunk, new StructureManager());
                    chunks.put(pos, chunk);
                    generated++;
                }
                area.add(chunks.get(pos));
            }
        out.add("Marked " + area.size() + " chunks in " + minX + ", " + minZ + " to " + maxX + ", " + maxZ + " to be force loaded (" + generated + " generated)");
        Map<String, Character> legend = new LinkedHashMap<>();
        for (int z = minZ; z <= maxZ; z += 4) {
            StringBuilder row = new StringBuilder();
            for (int x = minX; x <= maxX; x += 4) {
                BlockState top = null;
                int topY = 100;
                for (int dz = 0; dz < 4 && z + dz <= maxZ; dz++)
                    for (int dx = 0; dx < 4 && x + dx <= maxX; dx++) {
                        ChunkAccess chunk = chunks.get(new ChunkPos((x + dx) >> 4, (z + dz) >> 4));
                        int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x + dx, z + dz);
                        if (y > topY) { topY = y; top = chunk.getBlockState(new BlockPos(x + dx, y, z + dz)); }
                    }
                row.append(top == null ? '.' : legend.computeIfAbsent(top.getBlock().toString(), k -> SYMBOLS.charAt(legend.size() % SYMBOLS.length())));
            }
            out.add(row.toString());
        }
        out.add("Legend: . nothing above Y 100" + legend.entrySet().stream().map(e -> ", " + e.getValue() + " " + e.getKey()).collect(Collectors.joining()));
        Map<String, Integer> placed = new TreeMap<>(), removed = new TreeMap<>(), entities = new TreeMap<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (ChunkAccess chunk : area) {
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++)
                for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                    var kind = generator.kind(x, z);
                    int ground = generator.ground(x, z);
                    for (int y = ChunkAccess.MIN_Y; y < ChunkAccess.MAX_Y; y++) {
                        BlockState now = chunk.getBlockState(cursor.set(x, y, z)), base = generator.base(y, ground, kind);
                        if (now.equals(base)) continue;
                        if (now.isAir()) removed.merge(base.getBlock().toString(), 1, Integer::sum);
                        else placed.merge(now.getBlock().toString(), 1, Integer::sum);
                    }
                }
            for (BlockEntity entity : chunk.getBlockEntities().values())
                entities.merge(entity.getBlockState().getBlock().toString(), 1, Integer::sum);
        }
        out.add("Placed: " + tally(placed));
        out.add("Removed: " + tally(removed));
        out.add("Block entities: " + tally(entities));
    }

    private static String tally(Map<String, Integer> counts) {
        return counts.isEmpty() ? "none" : counts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()))
                .map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", "));
    }
}
