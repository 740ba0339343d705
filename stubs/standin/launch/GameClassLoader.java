// Stand-in for a mod launcher's transforming class loader: defines game and mod classes itself
// (child-first) and passes their bytes through the Mixin transformer; the JDK, Mixin, ASM, Guava,
// Gson, logging and this launcher stay with the parent.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.",
            "org.spongepowered.", "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.junit.", "org.opentest4j.",
            "org.apiguardian.", "standin.launch."};

    static { registerAsParallelCapable(); }

    private volatile IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent) { super("game", parent); }

    void transformWith(IMixinTransformer transformer) { this.transformer = transformer; }

    boolean isLoaded(String name) { return findLoadedClass(name) != null; }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = bytes(name);
                if (bytes == null) return super.loadClass(name, resolve);
                if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    /** The untransformed bytes of a class (binary or internal name), or null when the class path has none. */
    byte[] bytes(String name) {
        try (InputStream input = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return input == null ? null : input.readAllBytes();
        } catch (IOException exception) {
            return null;
        }
    }
}
