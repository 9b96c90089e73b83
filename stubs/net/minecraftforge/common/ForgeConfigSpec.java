// Stand-in for Forge's config spec: values defined by path with a default (and a range), read from
// a TOML file with night-config. A missing file or key, a value of the wrong type or one out of
// range keeps the default.
package net.minecraftforge.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

public final class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads every value from the file, or resets it to its default where the file has none. */
    public void load(Path file) throws java.io.IOException {
        // Forge also saves corrected values back to the file; this stub never writes it.
        Config config = Files.exists(file) ? new TomlParser().parse(Files.readString(file)) : Config.inMemory();
        for (ConfigValue<?> value : values) {
            value.read(config);
        }
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        /** Comments are only written to files, which this stand-in never writes. */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Class<T> type;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Class<T> type, Predicate<T> valid) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
            this.valid = valid;
            this.value = defaultValue;
        }

        /**
         * Before load this gives the default, whereas Forge throws.
         */
        public T get() {
            return value;
        }

        void read(Config config) {
            Object raw = config.get(path);
            if (raw instanceof Long wide && type == Integer.class && wide == wide.intValue()) {
                raw = wide.intValue();
            }
            value = type.isInstance(raw) && valid.test(type.cast(raw)) ? type.cast(raw) : defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, Boolean.class, v -> true);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, Integer.class, v -> v >= min && v <= max);
        }
    }
}
