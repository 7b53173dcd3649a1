/*
 * Shows the signed-in account's profile for the current site as a list page and lets the user
 * change the avatar or log out. Rows whose ids are email, nickname and avatar are filled from the
 * account record that AccountStore keeps per site id. Tapping an image row opens a picker through
 * the Router. Its "choosePic" event passes the first chosen photo to uploadAvatar, which posts it
 * on a background executor and then, on the main thread, stores the returned avatar URL in the
 * account record and reloads the page. A "logout" event deletes the record.
 */
package com.raltarel.account.component;

import android.content.Context;
import android.view.View;

import app.base.core.Base64Util;
import app.base.core.FileUtil;
import app.base.core.HttpRequest;
import app.base.core.task.TaskManager;
import app.base.kit.account.AccountStore;
import app.base.kit.config.PageConfig;
import app.base.kit.model.Item;
import app.base.kit.model.PageInfo;
import app.base.kit.page.ListPage;
import app.base.kit.router.Router;
import app.base.kit.widget.item.ImageItemView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageProfile extends ListPage {

    public PageProfile(Context context, PageConfig config) {
        super(context, config);
    }

    /**
     * Reads the whole file into memory and returns it Base64-encoded behind a data-URI prefix that
     * always says JPEG, whatever the file's real type; uploadAvatar sends this as the "data" form
     * field.
     */
    public static String encodeImageDataUri(String str) {
        byte[] bytes = FileUtil.readBytes(str);
        return "data:image/jpeg;base64," + Base64Util.encodeToString(bytes, 2);
    }

    /**
     * Static accessor so the anonymous click listener in initView can reach the page's item.
     */
    public static PageInfo getPageData(PageProfile pageProfile) {
        return pageProfile.pageItem;
    }

    /**
     * Builds a Cookie header value from the cookies stored in the account record for the URL's
     * host. Each entry keeps only its name=value part, before the first ';', and gets a trailing
     * ';', so ["sid=abc; Path=/", " t=1 "] becomes "sid=abc;t=1;". Returns null when there is no
     * record or no "cookies" array.
     */
    public static String extractCookies(String str) {
        JSONObject account = AccountStore.readAccount(HttpRequest.getHost(str));
        if (account == null) {
            return null;
        }
        JSONArray optJSONArray = account.optJSONArray("cookies");
        if (optJSONArray == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < optJSONArray.length(); i++) {
            String trim = optJSONArray.optString(i).trim();
            StringBuilder sb2 = new StringBuilder();
            sb2.append("cookie:");
            sb2.append(trim);
            // Attributes after the first ';' are dropped; an entry with no ';' is kept whole.
            String[] split = trim.split(";");
            sb.append(split[0]);
            sb.append(";");
        }
        // An empty cookies array gives "" rather than null, so uploadAvatar still sets an empty
        // Cookie header.
        return sb.toString();
    }

    /**
     * Fills the content of the email, nickname and avatar rows in place, but only when the list is
     * non-empty, both the page item and the owner's site have an id, and an account record exists
     * for that site id; otherwise the rows are left as they are. The same list is returned on
     * every path.
     */
    @Override
    public ArrayList<Item> prepareItems(ArrayList<Item> arrayList) {
        JSONObject account;
        if (arrayList != null && arrayList.size() != 0) {
            Item pageItem = this.pageItem;
            if (pageItem != null && pageItem.o_id != null) {
                Item site = this.owner.site;
                if (site != null && site.o_id != null && (account = AccountStore.readAccount(site.o_id)) != null) {
                    Item profile = PageInfo.parseItem(account, this.owner.site);
                    Iterator<Item> it = arrayList.iterator();
                    while (it.hasNext()) {
                        Item next = it.next();
                        // Rows are matched by o_id, and any other row is untouched; a record
                        // without an email extra sets the email row's content to null.
                        if ("email".equals(next.o_id)) {
                            next.content = profile.getExtra("email", null);
                        } else if ("nickname".equals(next.o_id)) {
                            next.content = profile.title;
                        } else if ("avatar".equals(next.o_id)) {
                            next.content = profile.cover;
                        }
                    }
                }
                return arrayList;
            }
        }
        return arrayList;
    }

    /**
     * After the base load, the view id is derived from the page id's hash, so the same page id
     * always yields the same view id.
     */
    @Override
    public void onLoad(int i, Object obj) {
        String id;
        super.onLoad(i, obj);
        if (!(this.pageItem == null || (id = this.pageItem.o_id) == null)) {
            setId(Math.abs(id.hashCode()));
        }
    }

    /**
     * The listener is assigned before super.initView runs. Only clicks on ImageItemView rows
     * react: they start the picker route for a result with request code 8001 and the "choosePic"
     * tag, the same tag onEvent dispatches on.
     */
    @Override
    public void initView(Context context, PageConfig config) {
        this.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof ImageItemView) {
                    Router.startForResult(PageProfile.this.getContext(), 8001, PageProfile.getPageData(PageProfile.this).o_id, "choosePic");
                }
            }
        };
        super.initView(context, config);
    }

    /**
     * From a "choosePic" event only the first entry of the PHOTOS array is used; a missing or
     * empty array does nothing.
     */
    @Override
    public void onEvent(String str, JSONObject json, String str2) {
        if ("choosePic".equals(str)) {
            JSONArray optJSONArray = json.optJSONArray("PHOTOS");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                uploadAvatar(optJSONArray.optString(0));
            }
        } else if ("logout".equals(str)) {
            logout();
        }
    }

    public final void uploadAvatar(final String str) {
        String str2 = "upload avatar:" + str;
        // The network call runs on the shared executor, and its result is handled later on the
        // main thread.
        TaskManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final HttpRequest request = new HttpRequest("https://203.0.113.10/bbs/?my-avatar.htm&ajax=1");
                request.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Cookies are looked up by the page URL's host so that the POST carries the stored
                // session.
                String extractCookies = PageProfile.extractCookies("http://203.0.113.10/bbs/?my-avatar.htm");
                if (extractCookies != null) {
                    request.setHeader("Cookie", extractCookies);
                }
                // Form fields for the server-side crop: a 128 by 128 clip of the image, plus its
                // extension, file name and data URI.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("width", "128");
                hashMap.put("height", "128");
                hashMap.put("action", "clip");
                hashMap.put("filetype", FileUtil.getExtension(str));
                hashMap.put("name", FileUtil.getName(str));
                hashMap.put("data", PageProfile.encodeImageDataUri(str));
                String postBody = HttpRequest.encodeParams(hashMap);
                String str3 = "post str:" + postBody;
                HttpRequest.Response response = null;
                try {
                    // The body is URL-encoded, then sent as UTF-8 bytes.
                    response = request.post(postBody.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                }
                final HttpRequest.Response result = response;
                String str4 = "response:" + response;
                // The result is handled on the main handler because it ends in reload(), which
                // updates the page's views.
                TaskManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject body = new JSONObject(result.getBody());
                            // The account changes only when the reply's "code" is "0" and it holds
                            // a "message" object. The new avatar URL is the board base URL
                            // followed by message.url. Any other reply, including a body that
                            // fails to parse (the JSONException is swallowed), leaves the record
                            // unchanged.
                            if ("0".equals(body.optString("code"))) {
                                JSONObject optJSONObject = body.optJSONObject("message");
                                if (optJSONObject != null) {
                                    JSONObject account = AccountStore.readAccount("203.0.113.10");
                                    if (account != null) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("http://203.0.113.10/bbs/");
                                        sb.append(optJSONObject.optString("url"));
                                        account.put("avatar", sb.toString());
                                        AccountStore.writeAccount("203.0.113.10", account);
                                        PageProfile.this.reload();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Acts only when the owner's site has an id: it deletes that site's account record and then,
     * if the page has a scene, calls scene.t().d0().
     */
    public final void logout() {
        Item site = this.owner.site;
        if (site != null && site.o_id != null) {
            AccountStore.deleteAccount(site.o_id);
            b.e.a.i scene = this.scene;
            if (scene != null) {
                scene.t().d0();
            }
        }
    }
}
