package app.netcache.asset;

import android.content.Context;

import app.prefs.JsonPreference;

import java.io.File;
import java.util.HashMap;

/**
 * Settings kept in a JSON file. One instance per file, so every caller of a file reads and writes
 * the same data.
 */
public class ConfigManager extends JsonPreference {

    public static final HashMap<String, ConfigManager> configs = new HashMap<String, ConfigManager>();

    public ConfigManager(String path) {
        super(path, false, null);
    }

    public static ConfigManager getConfig(File file) {
        String path = file.getAbsolutePath();
        synchronized (configs) {
            ConfigManager config = configs.get(path);
            if (config == null) {
                config = new ConfigManager(path);
                configs.put(path, config);
            }
            return config;
        }
    }

    /**
     * A file of that name in the app's private files directory.
     */
    public static ConfigManager getConfig(Context context, String name) {
        return getConfig(new File(context.getFilesDir(), name));
    }
}
