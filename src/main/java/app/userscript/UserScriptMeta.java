/*
 * Reads and writes a user script's header metadata in a FeedItem's extras. Single values such as
 * namespace and version are set with setExtra. The list fields match, include, exclude and require
 * are appended with appendExtra, and UserScriptManager.matchesRule later reads them back through
 * getExtraArray. Resources go into a nested resource object keyed by name, and null or empty
 * values are ignored by each list and resource setter.
 */
package app.userscript;

import app.feed.FeedItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UserScriptMeta extends FeedItem {
    public UserScriptMeta() {
    }

    public UserScriptMeta(FeedItem feedItem) {
        super(feedItem);
    }

    public void setNamespace(String namespace) {
        setExtra("namespace", (Object) namespace);
    }

    public void setVersion(String version) {
        setExtra("version", (Object) version);
    }

    public void setMatch(String match) {
        if (match == null || match.length() == 0) {
            return;
        }
        appendExtra("match", match);
    }

    public void setInclude(String include) {
        if (include == null || include.length() == 0) {
            return;
        }
        appendExtra("include", include);
    }

    public void setExclude(String exclude) {
        if (exclude == null || exclude.length() == 0) {
            return;
        }
        appendExtra("exclude", exclude);
    }

    public void setRequire(String require) {
        if (require == null || require.length() == 0) {
            return;
        }
        appendExtra("require", require);
    }

    public void setResource(String key, String value) {
        if (key == null || key.length() == 0) {
            return;
        }
        if (value == null || value.length() == 0) {
            return;
        }
        try {
            // extras is created on first use; the nested resource object is put into extras only
            // when new, since an existing one is updated in place.
            if (extras == null) {
                extras = new JSONObject();
            }
            JSONObject resource = extras.optJSONObject("resource");
            if (resource == null) {
                resource = new JSONObject();
                resource.put(key, value);
                extras.put("resource", resource);
            } else {
                resource.put(key, value);
            }
        } catch (JSONException ignored) {
        }
    }
}
