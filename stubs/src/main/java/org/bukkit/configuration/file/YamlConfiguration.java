// Stand-in for the Bukkit API: a configuration read from and written to YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    // An ItemStack is written as a map marked with this under "==", and read back from one.
    private static final String ITEM = "org.bukkit.inventory.ItemStack";

    // A missing or unreadable file gives an empty configuration.
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            read(config, map);
        }
        return config;
    }

    // Keys are read as strings, so that numeric keys such as the drop slots are found by name.
    private static void read(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map<?, ?> child) {
                if (ITEM.equals(child.get("=="))) {
                    value = new ItemStack(Material.valueOf((String) child.get("type")));
                } else {
                    ConfigurationSection childSection = new ConfigurationSection();
                    read(childSection, child);
                    value = childSection;
                }
            }
            section.set(String.valueOf(entry.getKey()), value);
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(write(this)));
    }

    private static Object write(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof ItemStack item) {
            map.put("==", ITEM);
            map.put("type", item.getType().name());
        } else if (value instanceof ConfigurationSection section) {
            for (String key : section.getKeys(false)) {
                map.put(key, write(section.get(key)));
            }
        } else {
            return value;
        }
        return map;
    }
}
