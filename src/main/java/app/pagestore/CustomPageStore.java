/*
 * Stores a single Panel as JSON under the custom_page key of the current channel's config, fetched
 * through Site.loadConfig on each call. Every method catches any Throwable, so failures come back
 * as false or null instead of an exception.
 */
package app.pagestore;

import app.core.AppContext;
import app.common.Preferences;
import app.feed.Panel;
import app.feed.Site;

import org.json.JSONObject;

public class CustomPageStore {


    public static boolean clearCustomPage() {
        try {
            Preferences site = Site.loadConfig(AppContext.getChannel());
            site.remove("custom_page");
            return site.commit();
        }
        catch (Throwable e) {
            // pass
        }
        return false;
    }


    public static boolean saveCustomPage(Panel panel) {
        // A null panel or one without a url is rejected before the config is touched.
        if (panel == null || panel.url == null) {
            return false;
        }
        try {
            return Site.loadConfig(AppContext.getChannel()).putObject("custom_page", panel.toJson());
        }
        catch (Throwable e) {
            // pass
        }
        return false;
    }

    public static Panel loadCustomPage() {
        try {
            Object value = Site.loadConfig(AppContext.getChannel()).get("custom_page");
            // The stored value may come back as a JSONObject or as its string form, and both are
            // parsed with a null Site. Any other type, including an absent key, returns null.
            if (value instanceof JSONObject) {
                return Panel.parseWithResolver((JSONObject)value, (Site) null);
            }
            else if (value instanceof String) {
                return Panel.parseWithResolver(new JSONObject((String)value), (Site) null);
            }
        }
        catch (Throwable e) {
            // pass
        }

        return null;
    }

}
