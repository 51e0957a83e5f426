// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: a view over nested maps with
// dotted paths ("worlds.arena.biome").
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) { this.map = map; }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
        return child == null ? def : child.get(path.substring(dot + 1), def);
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path); else map.put(path, value);
            return;
        }
        Object child = map.get(path.substring(0, dot));
        // Setting null beneath a parent that is missing or not a map still creates an empty map
        // here, whereas Bukkit returns without creating any section.
        if (!(child instanceof Map)) map.put(path.substring(0, dot), child = new LinkedHashMap<String, Object>());
        new ConfigurationSection((Map<String, Object>) child).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) { return get(path, null) != null; }

    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean value ? value : def; }

    public int getInt(String path, int def) { return get(path, def) instanceof Number value ? value.intValue() : def; }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path, null) instanceof Map<?, ?> child ? new ConfigurationSection((Map<String, Object>) child) : null;
    }

    /** Only the section's own keys: deep listing is not needed by any caller. */
    public Set<String> getKeys(boolean deep) { return map.keySet(); }
}
