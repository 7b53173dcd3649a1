/*
 * JavaScript interface that gives page scripts userscript-manager services: per-script key-value
 * storage, resource lookup, script metadata, menu commands, new tabs, clipboard, screen
 * orientation and request headers. Storage and cached resources live in a per-script folder under
 * ScriptStore's script directory, which resolveScriptDir hands out only when its canonical path
 * stays inside that directory. Values are kept in that folder's config.json through ConfigManager.
 * Script records are looked up by o_id in ScriptStore. Work that touches the page or activity is
 * posted to the handler, and most posted tasks read the handler again through getHandler and
 * return if release() has cleared it in the meantime.
 */
package app.bridge;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;

import app.browser.bookmark.ScriptStore;
import app.cell.helper.CellHelper;
import app.cell.helper.DownloadDialogListener;
import app.cell.helper.PageWeb;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.Preferences;
import app.netcache.asset.ConfigManager;
import app.core.AppContext;
import app.common.log.Logger;
import app.feed.FeedItem;
import app.bridge.system.SystemApi;
import app.userscript.UserScriptManager;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptBridge {

    public PageWeb handler;

    public void release() {

        this.handler = null;

    }

    @JavascriptInterface
    public void cros(final String link, final String method, final String name, final String value) {

        // Copying the field into a local means a release() on another thread cannot clear it
        // between the null check and its use.
        PageWeb _handler = this.handler;

        if (_handler == null) {

            Logger.log("WEB_DES", "cros");

        }
        else {

            _handler.putRequestHeaders(link, method, name, value);

        }

    }

    @JavascriptInterface
    public void download(final String url, final String name, final String extra, final boolean trusted, final String scriptName) {

        PageWeb _handler = this.handler;

        if (_handler == null) {

            Logger.log("WEB_DES", "download");

        }
        else {

            _handler.post(new Runnable() {
                @Override
                public void run() {

                    // Runs on the handler's thread so the dialog is shown using the page's
                    // context.
                    DownloadDialogListener.showDownloadDialog(getHandler(ScriptBridge.this).getContext(), extra, -1, name);

                }
            });


        }

    }

    @JavascriptInterface
    public String getItem(String scriptName, String name) {


        String result = null;

        // Returns null, not an empty string, when the folder is missing or lies outside the script
        // directory, and also when the key is absent.
        File dir = resolveScriptDir(scriptName);

        if (dir == null || !dir.exists()) {

            return result;

        }

        File f = new File(dir, "config.json");

        Preferences config = ConfigManager.getConfig(f);

        result = config.getString(name, null);

        return result;

    }

    @JavascriptInterface
    public String getOrientation() {

        PageWeb _handler = handler;

        if (_handler == null) {

            // This value is also returned when the orientation is neither portrait nor landscape,
            // or when the lookup throws.
            return "unkown";

        }

        String result = "unkown";

        try {

            // Throws, and is caught below, if the handler's context is not an Activity.
            Activity activity = (Activity)_handler.getContext();

            int i = activity.getResources().getConfiguration().orientation;

            if (i == Configuration.ORIENTATION_PORTRAIT) {

                result = "portrait";

            }
            else if (i == Configuration.ORIENTATION_LANDSCAPE) {

                result = "landscape";

            }

        }
        catch (Throwable e) {}

        return result;

    }

    @JavascriptInterface
    public String getResourceText(String scriptName, String name) {

        String result = "";

        FeedItem item = ScriptStore.findByOId(scriptName);

        if (item != null) {

            JSONObject map = item.getExtraObject("resource");

            if (map != null) {

                String url = map.optString(name, null);

                // Only http(s) resources have a cached copy, and that copy is stored in the script
                // folder under the hash of its URL.
                if (url != null && url.startsWith("http")) {

                    File dir = resolveScriptDir(scriptName);

                    if (dir == null) {

                        return result;

                    }

                    if (!dir.exists()) {

                        // mkdir creates only this last folder level, and its result is not
                        // checked.
                        dir.mkdir();

                    }

                    result = FileUtils.readText(new File(dir, HashUtil.hash(url)), (String) null);

                }

            }

        }

        return result;

    }

    @JavascriptInterface
    public String getResourceURL(String scriptName, String name) {

        String result = "";

        FeedItem item = ScriptStore.findByOId(scriptName);

        if (item != null) {

            JSONObject map = item.getExtraObject("resource");

            if (map != null) {

                // optString without a fallback gives "" for an unknown name.
                result = map.optString(name);

            }

        }

        return result;

    }

    @JavascriptInterface
    public void onDOMContentLoaded(String scriptName) {



    }

    @JavascriptInterface
    public void onReadyStateChange(String status, String scriptName) {

        final String state = status;

        PageWeb _handler = handler;

        if (_handler == null) {

            Logger.log("WEB_DES", "onReadyStateChange");

        }
        else {

            _handler.post(new Runnable() {
                @Override
                public void run() {

                    PageWeb _current = getHandler(ScriptBridge.this);

                    if (_current == null) {

                        return;

                    }

                    // Rescans the page's scripts for the new ready state on the handler's thread.
                    UserScriptManager.getInstance().scanScripts(_current, state);

                }
            });

        }

    }

    @JavascriptInterface
    public void openInTab(final String url, int weight) {

        if (this.handler == null) {

            Logger.log("WEB_DES", "openInTab");

        }
        else {

            // Empty parameters, so the URL is opened with no extra options.
            final JSONObject params = new JSONObject();

            this.handler.post(new Runnable() {
                @Override
                public void run() {

                    PageWeb _current = getHandler(ScriptBridge.this);

                    if (_current == null) {

                        return;

                    }

                    CellHelper.openSchemeWithCell(_current.getContext(), url, params, _current);

                }
            });

        }

    }

    @JavascriptInterface
    public String info(String scriptName) {

        // "{}" is returned when the script is unknown or when building the JSON throws.
        String result = "{}";

        FeedItem item = ScriptStore.findByOId(scriptName);

        if (item != null) {

            try {

                String meta = ScriptStore.extractHeaderBlock(item);

                JSONObject json = new JSONObject();

                json.put("scriptUpdateURL", item.url);
                json.put("scriptWillUpdate", false);
                // Fixed identity and version strings reported to scripts; they are not read from
                // the app.
                json.put("scriptHandler", "Tampermonkey");
                json.put("scriptMetaStr", meta == null ? "" : meta);
                json.put("isIncognito", false);
                json.put("isFirstPartyIsolation", false);
                json.put("version","4.0.25");

                JSONObject script = new JSONObject();
                script.put("author", item.getExtraStringOrNull("author"));
                script.put("version", item.getExtraStringOrNull("version"));
                script.put("description", item.desc);
                script.put("icon", item.cover);
                script.put("name", item.title);
                script.put("namespace", item.getExtraStringOrNull("namespace"));

                // Status 3 maps to document-start and 2 to context-menu; any other status, such as
                // the 1 that AddonInstaller sets, falls back to document-idle.
                String position = "document-idle";

                if (item.status == 3) {

                    position = "document-start";

                }
                else if (item.status == 2) {

                    position = "context-menu";

                }

                // The "position" key holds the item's id.
                script.put("position", item.id);
                script.put("run-at", position);
                script.put("unwrap", false);
                script.put("system", false);

                // Keys whose lists are absent are left out rather than written as null.
                JSONArray includes = item.getExtraArray("include");

                if (includes != null) {

                    script.put("includes", includes);

                }

                JSONArray excludes = item.getExtraArray("exclude");

                if (excludes != null) {

                    script.put("excludes", excludes);

                }

                JSONArray matches = item.getExtraArray("match");

                if (matches != null) {

                    script.put("matches", matches);

                }

                json.put("script", script);

                result = json.toString();

            }
            catch (Throwable e) {}

        }

        return result;

    }

    @JavascriptInterface
    public String listItems(String scriptName) {

        File dir = resolveScriptDir(scriptName);

        if (dir == null || !dir.exists()) {

            return "[]";

        }

        File f = new File(dir, "config.json");

        Preferences config = ConfigManager.getConfig(f);

        // Only key names are returned, in the order keySet gives; a config with no keys yields
        // "[]".
        Set<String> set = config.keySet();

        JSONArray array = new JSONArray();

        for (String key: set) {

            array.put(key);

        }

        return array.toString();

    }

    @JavascriptInterface
    public String registerMenuCommand(String menuItem, String eventListener) {

        PageWeb _handler = handler;

        if (_handler == null) {

            Logger.log("WEB_DES", "registerMenuCommand");

            // A placeholder id is returned so the script still receives a string when there is no
            // handler.
            return "menu_cmd";

        }

        return _handler.addMenuItem(menuItem, eventListener);

    }

    @JavascriptInterface
    public void setClipboard(final String mime, final String text) {

        PageWeb _handler = handler;

        if (_handler == null) {

            Logger.log("WEB_DES", "setClipboard");

        }
        else {

            _handler.post(new Runnable() {
                @Override
                public void run() {

                    SystemApi.Clipboard.setClipboardText(AppContext.getContext(), text);

                }
            });

        }

    }

    @JavascriptInterface
    public void setItem(String scriptName, String name, String value) {

        // Unlike getItem, a missing but valid folder is created on the first write.
        File dir = resolveScriptDir(scriptName);

        if (dir == null) {

            return;

        }

        if (!dir.exists()) {

            dir.mkdir();

        }

        Preferences config = ConfigManager.getConfig(new File(dir, "config.json"));

        config.putString(name, value);

    }

    @JavascriptInterface
    public void setOrientation(final String orientation) {

        PageWeb _handler = handler;

        // A null orientation is ignored, and any string other than "portrait" or "landscape"
        // leaves the requested orientation unchanged.
        if (_handler != null && orientation != null) {

            try {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The handler is read again at run time, because release() may have
                        // cleared it after the post.
                        if (getHandler(ScriptBridge.this) == null) {

                            return;

                        }

                        if (orientation.equals("portrait")) {

                            ((Activity)getHandler(ScriptBridge.this).getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        }
                        else if (orientation.equals("landscape")) {

                            ((Activity)getHandler(ScriptBridge.this).getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        }

                    }
                });
            }
            catch (Throwable e) {
            }

        }

    }

    @JavascriptInterface
    public void unregisterMenuCommand(String eventListener, String menuItem) {

        PageWeb _handler = handler;

        if (_handler == null) {

            Logger.log("WEB_DES", "unregisterMenuCommand");

        }
        else {

            _handler.removeMenuItem(eventListener, menuItem);

        }

    }

    /**
     * Used by the posted Runnables to read the current field instead of a captured copy.
     */
    public static PageWeb getHandler(ScriptBridge face) {

        return face.handler;

    }

    /**
     * Joins the name onto the script directory and keeps the result only if its canonical path
     * starts with the directory's path plus a separator. For example, "../x" resolves outside the
     * directory and yields null; "" or "." resolves to the directory itself, which lacks the
     * trailing separator, so it also yields null.
     */
    private static File resolveScriptDir(String scriptName) {

        File dir = new File(ScriptStore.getScriptDir(), scriptName);

        try {

            String basePath = new File(ScriptStore.getScriptDir(), ".").getCanonicalPath();

            // Without the trailing separator, a sibling folder such as "scripts2" would pass the
            // prefix test for "scripts".
            if (!basePath.endsWith(File.separator)) {

                basePath = basePath + File.separator;

            }

            if (dir.getCanonicalPath().startsWith(basePath)) {

                return dir;

            }

        }
        catch (IOException e) {}

        // Reached when the path escapes the script directory or when canonicalization throws.
        return null;

    }

}
