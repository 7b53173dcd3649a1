/*
 * JavaScript bridge that lets a page install a script package and ask which installed scripts came
 * through it. addon decodes a Base64 JSON config into a FeedItem of type 19 and then, on the
 * handler's thread, opens an install page on the channel's host with that item attached.
 * getInstalledAddonID reads the stored script list and returns the numeric part of every o_id that
 * carries the "via_" prefix that addon adds. The handler field is the only shared state: release
 * clears it, and both the entry point and the posted task check it for null, so calls made after
 * release only log or return.
 */
package app.bridge;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.bookmark.ScriptStore;
import app.cell.helper.CellHelper;
import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.common.log.Logger;
import app.feed.FeedItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddonInstaller {

    public PageWeb handler;

    public void release() {

        this.handler = null;

    }

    /**
     * The posted Runnable calls this to read the field again when it actually runs, instead of
     * capturing it earlier, so a release that happens between posting and running is noticed.
     */
    public static PageWeb getHandler(AddonInstaller face) {

        return face.handler;

    }

    @JavascriptInterface
    public void addon(String config) {

        if (handler == null) {

            Logger.log("WEB_DES", "addon");

            return;

        }

        try {

            // The config is Base64 text of a JSON object. A missing "name" or "code" makes
            // getString throw, and the catch below then abandons the install.
            JSONObject json = new JSONObject(new String(Base64.decode(config, Base64.DEFAULT)));

            FeedItem item = new FeedItem();
            item.type = 19;
            // The prefix links installs to getInstalledAddonID, which strips it off again; for
            // example, id "42" is stored as "via_42".
            item.o_id = "via_"+json.optString("id");
            // When the config gives no URL pattern, the script matches "*".
            item.appendExtra("match", json.optString("url", "*"));
            item.title = json.getString("name");
            item.content = new String(Base64.decode(json.getString("code"), Base64.DEFAULT));
            item.desc = json.optString("description", null);
            item.cover = json.optString("icon", null);
            item.status = 1;

            String author = json.optString("author", null);

            // An empty author string leaves from unset, the same as a missing one.
            if (author != null && author.length() > 0) {

                item.from = new FeedItem();
                item.from.title = author;

            }

            // The script header is used only when the config has no description. Inside this
            // branch a parsed cover replaces the config's icon too, even if an icon was supplied.
            if (item.desc == null) {

                FeedItem parsed = ScriptStore.parseScript(item.content);

                if (parsed != null) {

                    if (parsed.desc != null) {

                        item.desc = parsed.desc;

                    }

                    if (parsed.cover != null) {

                        item.cover = parsed.cover;

                    }

                }

            }

            final String url = String.format("https://%s/stm/install", AppContext.getChannel());

            final JSONObject params = new JSONObject();
            params.put("item", item.toJson());

            // Building the item happens on the calling thread; only opening the page is handed to
            // the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    PageWeb page = getHandler(AddonInstaller.this);

                    if (page == null) {

                        return;

                    }

                    CellHelper.openSchemeWithCell(page.getContext(), url, params, page);

                }
            });

        }
        catch (Throwable e) {

            // Any failure, including bad Base64 or malformed JSON, is only logged and nothing is
            // reported back to the page.
            Logger.log("WEB_DES", "addon " + e);

        }

    }

    @JavascriptInterface
    public String getInstalledAddonID() {

        // Returns JSON text such as "[42,7]", or "[]" when the store has no list.
        JSONArray result = new JSONArray();

        JSONObject params = new JSONObject();

        FeedItem item = ScriptStore.loadScriptList(AppContext.getContext(), params);

        if (item != null) {

            ArrayList<FeedItem> items = item.items;

            if (items != null) {

                for (FeedItem i: items) {

                    if (i.o_id != null && i.o_id.startsWith("via_")) {

                        try {

                            // A suffix that is not a number, such as "via_abc", is skipped
                            // silently.
                            result.put(Integer.parseInt(i.o_id.substring("via_".length())));

                        }
                        catch (NumberFormatException e) {
                        }

                    }

                }

            }

        }

        return result.toString();

    }

}
