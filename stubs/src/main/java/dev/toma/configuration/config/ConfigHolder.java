// Stand-in for the Configuration library's ConfigHolder: the config instance and its file.
package dev.toma.configuration.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dev.toma.configuration.config.format.ConfigNode;
import dev.toma.configuration.config.format.IConfigFormatHandler;

public class ConfigHolder<T> {
    private final T instance;
    private final IConfigFormatHandler format;
    private final Path file;

    public ConfigHolder(Class<T> type, IConfigFormatHandler format, Path dir) {
        this.format = format;
        this.file = dir.resolve(type.getAnnotation(Config.class).id() + "." + format.fileExtension());
        try {
            this.instance = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Config class needs a no-argument constructor: " + type, e);
        }
    }

    public T getConfigInstance() {
        return instance;
    }

    public Path getFile() {
        return file;
    }

    /** Reads the file into the instance if it exists, then writes the instance back, so new fields appear. */
    public void load() {
        try {
            if (Files.exists(file)) apply(instance, "", format.read(Files.readString(file)));
            Files.createDirectories(file.getParent());
            Files.writeString(file, format.write(nodes(instance)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Object obj) {
        List<Field> out = new ArrayList<>();
        for (Field f : obj.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && f.isAnnotationPresent(Configurable.class)) out.add(f);
        }
        return out;
    }

    private static boolean isValue(Class<?> c) {
        return c.isPrimitive() || c.isEnum() || c.isArray() || c == String.class || Number.class.isAssignableFrom(c)
                || c == Boolean.class;
    }

    private static List<ConfigNode> nodes(Object obj) throws IllegalAccessException {
        List<ConfigNode> out = new ArrayList<>();
        for (Field f : fields(obj)) {
            Configurable.Comment c = f.getAnnotation(Configurable.Comment.class);
            String[] comment = c == null ? new String[0] : c.value();
            Object v = f.get(obj);
            if (!isValue(f.getType())) {
                out.add(new ConfigNode(f.getName(), comment, null, nodes(v)));
            } else if (f.getType().isArray()) {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < Array.getLength(v); i++) list.add(Array.get(v, i));
                out.add(new ConfigNode(f.getName(), comment, list, null));
            } else {
                out.add(new ConfigNode(f.getName(), comment, v, null));
            }
        }
        return out;
    }

    /** Sets each field found in the file; unreadable values keep the field's current value. */
    private static void apply(Object obj, String prefix, Map<String, Object> values) throws IllegalAccessException {
        for (Field f : fields(obj)) {
            String key = prefix + f.getName();
            Class<?> type = f.getType();
            if (!isValue(type)) {
                apply(f.get(obj), key + ".", values);
                continue;
            }
            Object raw = values.get(key);
            if (raw == null) continue;
            try {
                if (type.isArray() && raw instanceof List<?> list) {
                    Object arr = Array.newInstance(type.getComponentType(), list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Array.set(arr, i, parse(type.getComponentType(), (String) list.get(i), f));
                    }
                    f.set(obj, arr);
                } else if (raw instanceof String s) {
                    f.set(obj, parse(type, s, f));
                }
            } catch (IllegalArgumentException e) {
                // A malformed value leaves the default in place, as the file is rewritten from the fields.
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Class<?> type, String s, Field f) {
        Configurable.Range r = f.getAnnotation(Configurable.Range.class);
        Configurable.DecimalRange d = f.getAnnotation(Configurable.DecimalRange.class);
        long lo = r == null ? Long.MIN_VALUE : r.min();
        long hi = r == null ? Long.MAX_VALUE : r.max();
        double dlo = d == null ? -Double.MAX_VALUE : d.min();
        double dhi = d == null ? Double.MAX_VALUE : d.max();
        if (type == int.class || type == Integer.class) {
            return (int) Math.clamp(Long.parseLong(s), Math.max(lo, Integer.MIN_VALUE), Math.min(hi, Integer.MAX_VALUE));
        }
        if (type == long.class || type == Long.class) return Math.clamp(Long.parseLong(s), lo, hi);
        if (type == double.class || type == Double.class) return Math.clamp(Double.parseDouble(s), dlo, dhi);
        if (type == float.class || type == Float.class) return (float) Math.clamp(Double.parseDouble(s), dlo, dhi);
        if (type == boolean.class || type == Boolean.class) {
            if (!s.equals("true") && !s.equals("false")) throw new IllegalArgumentException(s);
            return Boolean.parseBoolean(s);
        }
        if (type.isEnum()) return Enum.valueOf((Class<Enum>) type, s);
        if (type == String.class) return s;
        throw new IllegalArgumentException("Unsupported config type " + type);
    }
}
