// Stand-in for a mod launcher's Mixin service: tells Mixin where game classes and their bytes come
// from (the GameClassLoader), keeps the transformer factory Mixin offers, and logs through SLF4J.
package standin.launch;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public final class StandInMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider, IClassTracker {
    @Override
    public String getName() { return "StandInServer"; }

    @Override
    public boolean isValid() { return true; }

    IMixinTransformerFactory transformerFactory() { return getInternal(IMixinTransformerFactory.class); }

    @Override
    public IClassProvider getClassProvider() { return this; }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() { return this; }

    @Override
    public ITransformerProvider getTransformerProvider() { return null; }

    @Override
    public IClassTracker getClassTracker() { return this; }

    @Override
    public IMixinAuditTrail getAuditTrail() { return null; }

    @Override
    public Collection<String> getPlatformAgents() { return List.of(); }

    @Override
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }

    @Override
    public InputStream getResourceAsStream(String name) { return Launcher.loader().getResourceAsStream(name); }

    @Override
    protected ILogger createLogger(String name) {
        Logger logger = LoggerFactory.getLogger(name);
        return new LoggerAdapterAbstract(name) {
            @Override
            public String getType() { return "SLF4J"; }

            @Override
            public void catching(Level level, Throwable thrown) { log(level, "Catching", thrown); }

            @Override
            public void log(Level level, String message, Object... params) {
                switch (level) {
                    case FATAL, ERROR -> logger.error(message, params);
                    case WARN -> logger.warn(message, params);
                    case INFO -> logger.info(message, params);
                    // TRACE falls through to debug here, so nothing from Mixin reaches SLF4J's
                    // trace level.
                    default -> logger.debug(message, params);
                }
            }

            @Override
            public void log(Level level, String message, Throwable thrown) { log(level, message, new Object[] {thrown}); }

            @Override
            public <T extends Throwable> T throwing(T thrown) { log(Level.WARN, "Throwing", thrown); return thrown; }
        };
    }

    @Override
    public URL[] getClassPath() { return new URL[0]; }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, Launcher.loader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, StandInMixinService.class.getClassLoader());
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException { return getClassNode(name, true); }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
        return getClassNode(name, runTransformers, 0);
    }

    /** Read from the untransformed bytes on the class path. */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        // runTransformers is ignored, so the node always comes from the raw class-path bytes. A
        // launcher's own Mixin service can hand back bytes already run through its other
        // transformers.
        byte[] bytes = Launcher.loader().bytes(name);
        if (bytes == null) throw new ClassNotFoundException(name);
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    @Override
    public void registerInvalidClass(String name) {}

    @Override
    public boolean isClassLoaded(String name) { return Launcher.loader().isLoaded(name); }

    @Override
    public String getClassRestrictions(String name) { return ""; }
}
