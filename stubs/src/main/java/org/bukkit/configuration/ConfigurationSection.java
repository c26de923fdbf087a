// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths, held as nested maps; a path missing here is read from the defaults. */
@SuppressWarnings("unchecked")
public class ConfigurationSection {
    protected Map<String, Object> map = new LinkedHashMap<>();
    public ConfigurationSection defaults;

    public ConfigurationSection(Map<String, Object> map) {
        if (map != null) this.map = map;
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public boolean contains(String path) { return get(path) != null; }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
    }

    /**
     * The deep flag is ignored here; in Bukkit, true also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) { return getLong(path, 0); }

    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public int getInt(String path) { return (int) getLong(path); }

    /** Copies the top-level defaults that this section lacks into it. */
    public void copyDefaults(boolean copy) {
        if (copy && defaults != null) defaults.map.forEach(map::putIfAbsent);
    }

    /** Sets a value, making the sections on its path; null removes it. */
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value);
    }
}
