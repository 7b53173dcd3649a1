/*
 * Provides one lazily created settings holder backed by setting.json through a JsonPreference;
 * each getter returns a fixed default when its key is missing.
 */
package app.prefs;

public class AppSettings {
    public JsonPreference store;

    public static volatile AppSettings instance;

    public static AppSettings getInstance() {
        if(instance == null) {
            synchronized(AppSettings.class) {
                if(instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    public AppSettings() {
        // Loading runs on a background thread and the first getter waits for it; values from the
        // "config" SharedPreferences are copied in once.
        store = new JsonPreference("setting.json", false, "config");
    }

    public int getPageMode() {
        return store.getInt("page_mode", 3);
    }

    public void setStatisticsSwitches(String value) {
        store.putStringAndCommit("statistics_switches", value);
    }

    public int getReadLanguage() {
        return store.getInt("read_language", 1);
    }

    public boolean isSingleHandMode() {
        return store.getBoolean("single_hand_mode", false);
    }
}
