/*
 * Bridges page JavaScript to the user-script store. addon decodes a Base64 JSON package into a
 * FeedItem script record and passes it, on the main thread, to an install page opened through the
 * host PageWeb. getInstalledAddonIDSync reports the numeric ids of stored scripts whose o_id has
 * the "via_" prefix. Both methods rely on that prefix: an id installed as 42 is stored as "via_42"
 * and read back as 42.
 */
package com.raltarel.page.jssdk;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.cell.helper.CellHelper;
import app.cell.helper.PageWeb;
import app.core.AppContext;
import app.common.log.Logger;
import app.feed.FeedItem;
import app.registry.LoadListener;
import app.browser.bookmark.ScriptStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class Via {
    public PageWeb host;

    public Via(PageWeb web) {
        host = web;
    }

    @JavascriptInterface
    public void addon(JSONObject obj, final LoadListener<Boolean> listener) {
        String content = obj.optString("content");
        // With no host there is no context to open the install page in, so the call is logged and
        // dropped.
        if(host == null){
            Logger.log("WEB_DES", "addon");
            return;
        }
        try {
            // Flag 0 is Base64.DEFAULT. The decoded text must be a JSON object with both name and
            // code, because getString throws if either is missing and the whole call then ends in
            // the empty catch.
            JSONObject meta = new JSONObject(new String(Base64.decode(content, 0)));
            FeedItem item = new FeedItem();
            item.type = 19L;
            item.o_id = "via_" + meta.optString("id");
            item.putExtra("match", meta.optString("url", "*"));
            item.title = meta.getString("name");
            String code = meta.getString("code");
            item.content = new String(Base64.decode(code, 0));
            item.desc = meta.optString("description", null);
            item.cover = meta.optString("icon", null);
            item.status = 1L;

            String author = meta.optString("author", null);
            if (author != null && author.length() > 0) {
                item.from = new FeedItem();
                item.from.title = author;
            }

            // The script source is parsed only when the package gave no description, and a parsed
            // cover then replaces any icon from the package.
            if (item.desc == null) {
                FeedItem src = ScriptStore.parseScript(item.content);
                if (src != null) {
                    if (src.desc != null) {
                        item.desc = src.desc;
                    }
                    if (src.cover != null) {
                        item.cover = src.cover;
                    }
                }
            }

            final String url = String.format("https://%s/stm/install", AppContext.getChannel());
            final JSONObject post = new JSONObject();
            post.put("item", item.toJson());
            // JavascriptInterface calls arrive off the main thread, so opening the scheme is
            // posted to the main handler.
            AppContext.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    CellHelper.openSchemeWithCell(getHost(Via.this).getContext(), url, post, getHost(Via.this));
                }
            });
        } catch(Throwable e) {

        }
    }

    @JavascriptInterface
    public String getInstalledAddonIDSync() {
        JSONArray array = new JSONArray();
        FeedItem scripts = ScriptStore.loadScriptList(AppContext.getContext(), new JSONObject());
        if (scripts != null && scripts.items != null) {
            for (FeedItem item : scripts.items) {
                if (item.o_id != null && item.o_id.startsWith("via_")) {
                    try {
                        // substring(4) drops the "via_" prefix. A non-numeric suffix such as
                        // "via_abc" is logged and left out of the returned array.
                        int installId = Integer.parseInt(item.o_id.substring(4));
                        array.put(installId);
                    } catch (NumberFormatException e) {
                        Logger.log("WEB_DES", "addon id " + item.o_id);
                    }
                }
            }
        }
        return array.toString();
    }

    public static PageWeb getHost(Via via){
        return via.host;
    }
}
