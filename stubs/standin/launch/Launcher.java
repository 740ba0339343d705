// Stand-in for NeoForge's server launcher: finds the mods on the class path by their
// neoforge.mods.toml, boots Mixin once per JVM with their mixin configs, and starts the stand-in
// dedicated server inside the transforming class loader. main() reads console lines from standard
// input: java standin.launch.Launcher --seed <seed> --world <folder>
package standin.launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private static final String METADATA = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static GameClassLoader loader;
    private static List<DiscoveredMod> mods;

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        long seed = 0;
        Path world = Path.of("run", "world");
        for (int i = 0; i < args.length; i += 2) {
            if (i + 1 >= args.length) throw new IllegalArgumentException("Missing value for " + args[i]);
            switch (args[i]) {
                // --seed stands in for the level-seed entry that a vanilla dedicated server reads
                // from server.properties, since vanilla has no seed option on its command line.
                case "--seed" -> seed = Long.parseLong(args[i + 1]);
                case "--world" -> world = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Console console = start(seed, world);
        System.out.println("Done! Seed " + seed + ", world " + world + ". Type a command, or stop.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            console.run(line).forEach(System.out::println);
            if (line.trim().equals("stop")) break;
        }
    }

    /** Starts a server on the world folder; Mixin and the class loader are set up by the first call only. */
    public static synchronized Console start(long seed, Path world) throws Exception {
        // Later calls reuse the loader and the mod list found by the first call. Mod classes and
        // their static fields therefore carry over between servers started in one JVM, whereas a
        // real NeoForge server starts once per process.
        if (loader == null) boot();
        return (Console) Class.forName("standin.server.DedicatedServer", true, loader)
                .getConstructor(long.class, Path.class, List.class).newInstance(seed, world, mods);
    }

    static GameClassLoader loader() { return loader; }

    private static void boot() throws Exception {
        GameClassLoader created = new GameClassLoader(Launcher.class.getClassLoader());
        List<DiscoveredMod> found = discover(created);
        loader = created;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (DiscoveredMod mod : found) for (String config : mod.mixinConfigs()) Mixins.addConfiguration(config);
        // The environment must reach DEFAULT before any target class loads, or the mixins are skipped.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        created.transformWith(((StandInMixinService) MixinService.getService()).transformerFactory().createTransformer());
        mods = found;
    }

    /** Each class-path root holding mod metadata is scanned for its @Mod and @EventBusSubscriber classes. */
    private static List<DiscoveredMod> discover(ClassLoader classes) throws Exception {
        List<DiscoveredMod> found = new ArrayList<>();
        for (URL url : Collections.list(classes.getResources(METADATA))) {
            Config metadata;
            try (Reader reader = new InputStreamReader(url.openStream())) { metadata = new TomlParser().parse(reader); }
            List<String> mixins = new ArrayList<>();
            for (Config entry : metadata.<List<Config>>getOrElse("mixins", List.of())) mixins.add(entry.get("config"));
            Map<String, String> modClasses = new HashMap<>();
            Map<String, List<String>> subscribers = new HashMap<>();
            String text = url.toString();
            Path root = text.startsWith("jar:")
                    ? FileSystems.newFileSystem(URI.create(text.substring(0, text.indexOf("!/"))), Map.of()).getPath("/")
                    : Path.of(url.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList())
                    scan(Files.readAllBytes(file), modClasses, subscribers);
            }
            for (Config mod : metadata.<List<Config>>getOrElse("mods", List.of())) {
                String id = mod.get("modId");
                if (!modClasses.containsKey(id)) throw new IllegalStateException("No @Mod class for mod " + id);
                List<String> own = new ArrayList<>(subscribers.getOrDefault(id, List.of()));
                own.addAll(subscribers.getOrDefault("", List.of()));
                found.add(new DiscoveredMod(id, modClasses.get(id), own, mixins));
            }
        }
        return found;
    }

    private static void scan(byte[] bytes, Map<String, String> modClasses, Map<String, List<String>> subscribers) {
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) return null;
                if (descriptor.equals(SUBSCRIBER)) subscribers.computeIfAbsent("", k -> new ArrayList<>()).add(name);
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        if (descriptor.equals(MOD) && key.equals("value")) modClasses.put((String) value, name);
                        if (descriptor.equals(SUBSCRIBER) && key.equals("modid")) {
                            subscribers.get("").remove(name);
                            subscribers.computeIfAbsent((String) value, k -> new ArrayList<>()).add(name);
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
