// Stand-in for NeoForge's ModConfigSpec: a list of typed config entries with defaults, comments and
// bounds. load() plays the host's part: it reads the entries from a TOML file with night-config,
// writing the file with every default and comment when it is absent.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.slf4j.LoggerFactory;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    /** Loads every entry from the file; an entry missing, of the wrong type or out of range takes its default. */
    public void load(Path file) throws IOException {
        if (Files.notExists(file)) {
            CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
            for (ConfigValue<?> value : values) {
                config.set(value.path, value.writtenDefault());
                config.setComment(value.path, value.describe());
            }
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) { new TomlWriter().write(config, writer); }
        }
        CommentedConfig config;
        try (Reader reader = Files.newBufferedReader(file)) { config = new TomlParser().parse(reader); }
        for (ConfigValue<?> value : values) {
            // An entry that fails here only falls back to its default in memory and is logged. The
            // file stays as it was read, so an entry missing from an existing file is never added
            // to it. NeoForge instead corrects the config and saves the defaults back into the
            // file.
            if (!value.load(config.get(value.path)))
                LoggerFactory.getLogger(ModConfigSpec.class).warn("Config entry {} in {} is missing, of the wrong type or out of range; using the default {}",
                        value.path, file, value.defaultValue);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, take()));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue, take()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max, take()));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max, take()));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path, List.copyOf(defaultValue), take(), "", raw -> {
                if (!(raw instanceof List<?> list) || !list.stream().allMatch(elementValidator)) return Optional.empty();
                @SuppressWarnings("unchecked") List<? extends T> typed = (List<? extends T>) List.copyOf(list);
                return Optional.of(typed);
            }));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private String take() { String taken = comment; comment = null; return taken; }

        private <V extends ConfigValue<?>> V add(V value) { values.add(value); return value; }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private final String rule;
        private final Function<Object, Optional<T>> reader;
        private T value;

        ConfigValue(String path, T defaultValue, String comment, String rule, Function<Object, Optional<T>> reader) {
            this.path = path; this.defaultValue = defaultValue; this.comment = comment; this.rule = rule; this.reader = reader;
        }

        /** Throws until the spec has been loaded, as the real host does. */
        public T get() {
            if (value == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }

        private boolean load(Object raw) {
            Optional<T> read = raw == null ? Optional.empty() : reader.apply(raw);
            value = read.orElse(defaultValue);
            return read.isPresent();
        }

        Object written(T value) { return value; }

        private Object writtenDefault() { return written(defaultValue); }

        private String describe() {
            String text = comment == null ? "" : comment;
            return rule.isEmpty() ? text : text.isEmpty() ? rule : text + "\n" + rule;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, "", raw -> raw instanceof Boolean b ? Optional.of(b) : Optional.empty());
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment, "Range: " + min + " ~ " + max, raw ->
                    (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
                            ? Optional.of(((Number) raw).intValue()) : Optional.empty());
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, comment, "Range: " + min + " ~ " + max, raw ->
                    raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                            ? Optional.of(n.doubleValue()) : Optional.empty());
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue, String comment) {
            // Only a String naming a constant exactly, case included, is read here. NeoForge's
            // defineEnum without a get method matches names ignoring case.
            super(path, defaultValue, comment, "Allowed Values: " + String.join(", ",
                    Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toList()), raw ->
                    Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                            .filter(e -> e.name().equals(raw)).findFirst());
        }

        @Override
        Object written(E value) { return value.name(); }
    }
}
