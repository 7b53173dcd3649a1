/*
 * Checks that JSON-backed preferences persist and that legacy settings carry over. Before each
 * test the shared AppContext is reset to this test's application. One test writes a site's config
 * through the cached instance from ConfigManager, waits for its background saves, and reads the
 * file back through a new instance. The other seeds an Android SharedPreferences file and reads
 * the same keys through JsonPreference.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.common.Preferences;
import app.core.AppContext;
import app.netcache.asset.ConfigManager;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Before
    public void init() {
        // Clears the shared AppContext's context and sets it up again with this test's
        // application.
        AppContext.getInstance().context = null;
        AppContext.getInstance().init(RuntimeEnvironment.getApplication(), "appara");
    }

    /**
     * Waits until an empty task queued after the earlier writes has run. With an executor that
     * runs tasks in submission order, those writes are finished once this returns.
     */
    public static void awaitSaves(JsonPreference pref) throws Exception {
        pref.executor.submit(new Runnable() {
            public void run() {
            }
        }).get();
    }

    @Test
    public void siteConfigIsWrittenAndReadBack() throws Exception {
        File file = new File(AppContext.getSiteDir("browser.web5.app"), "config.json");
        Preferences config = ConfigManager.getConfig(file);
        // getConfig returns one instance per file.
        assertTrue(config == ConfigManager.getConfig(file));
        config.putBoolean("enable_sdcard", true);
        config.putObject("account", new JSONObject().put("name", "a"));
        config.putString("gone", "x");
        // A key that is put and then removed must not reach the file.
        config.remove("gone");
        awaitSaves((JsonPreference) config);

        // A new ConfigManager on the same path sees only what was written to disk, so the values
        // must already have been saved.
        Preferences reread = new ConfigManager(file.getAbsolutePath());
        assertTrue(reread.getBoolean("enable_sdcard", false));
        assertEquals("a", reread.getObject("account").getString("name"));
        assertNull(reread.get("gone"));
        // A key that was never stored returns the default given.
        assertFalse(reread.getBoolean("missing", false));
    }

    @Test
    public void legacySettingsMigrateUnderTheirOwnKeys() throws Exception {
        // commit writes synchronously, so the legacy values exist before JsonPreference is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putString("home_url", "https://example.test").putInt("font", 3).commit();
        // Built with the legacy preference name, it must return home_url and font under the same
        // keys and types.
        JsonPreference settings = new JsonPreference("setting.json", false, "config");
        assertEquals("https://example.test", settings.getString("home_url", null));
        assertEquals(3, settings.getInt("font", 0));
    }
}
