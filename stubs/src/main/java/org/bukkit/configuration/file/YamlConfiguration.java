// Stand-in for the Bukkit API (see README), not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Reader reader) { super(new Yaml().load(reader)); }

    public static YamlConfiguration load(Reader reader) { return new YamlConfiguration(reader); }

    /** Reads the file; a file that is missing gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file)) {
            return load(reader);
        } catch (IOException e) {
            return load(Reader.nullReader());
        }
    }
}
