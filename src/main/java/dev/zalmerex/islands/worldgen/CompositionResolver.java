/*
 * Resolves island compositions from parameters plus the current config options and memoises the
 * results per thread. It also decides whether a candidate extends its parent, either from its
 * family's landscaped flag or from salted seed rolls against the satellite and waterfall chances.
 */
package dev.zalmerex.islands.worldgen;

import dev.zalmerex.islands.config.ZalmerexConfig;
import dev.zalmerex.islands.util.SeedUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompositionResolver {
    private record Key(IslandParameters parameters, IslandComposition.Options options) {}
    /**
     * This is an access-ordered map that evicts the least recently used entry once it holds more
     * than 128. Each thread gets its own map, so no locking is needed.
     */
    private static final ThreadLocal<Map<Key, IslandComposition>> CACHE = ThreadLocal.withInitial(() ->
            new LinkedHashMap<>(128, .75F, true) { @Override protected boolean removeEldestEntry(Map.Entry<Key, IslandComposition> e) { return size() > 128; }});

    private CompositionResolver() {}

    public static IslandComposition resolve(IslandParameters p) {
        if (ZalmerexConfig.PROTOTYPE.get()) return IslandComposition.EMPTY;
        var options = new IslandComposition.Options(ZalmerexConfig.SATELLITES.get(), ZalmerexConfig.LAKE.get(),
                ZalmerexConfig.WATERFALL.get(), ZalmerexConfig.MAX_COMPANIONS.get(), ZalmerexConfig.COMPANION_GAP.get(),
                ZalmerexConfig.FAMILIES.get());
        // The options are part of the key, so a config change produces a freshly created
        // composition instead of a cached one built under old settings.
        return CACHE.get().computeIfAbsent(new Key(p, options), k -> IslandComposition.create(p, options));
    }

    public static boolean extendsParent(IslandCandidateResolver.Candidate c) {
        return c.family().landscaped()
                || SeedUtil.unit(c.seed()+160) < ZalmerexConfig.SATELLITES.get()
                || SeedUtil.unit(c.seed()+1600) < ZalmerexConfig.WATERFALL.get();
    }
}
