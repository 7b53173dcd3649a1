/*
 * Wraps a template node parsed from JSON and reads its layout settings from a JSONObject held in
 * extras. fromJson builds an item and sets its numeric id from the name, using a ViewType code or
 * a string hash. It keeps the source object, or its "extras" sub-object, as extras. The typed
 * getters read from extras, optionally from a named sub-object inside it, and return the caller's
 * default when extras, the sub-object or the key is absent. Padding, margin and rect values are
 * turned from dp into pixels through ScreenUtils, and syncTemplate fills content from an HTTP URL
 * or a site rule.
 */
package app.model.template;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import app.common.ResourceRequest;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.netcache.asset.ScreenUtils;
import app.rule.Rule;
import app.rule.Selector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewItem extends FeedItem {

    /**
     * Shared item with id 0; because it is a public static instance, a putValue or setChild call
     * on it changes it for every holder.
     */
    public static final ViewItem EMPTY;

    static {
        EMPTY = new ViewItem(0);
        new ViewItem(5);
    }

    /**
     * Set only by fromJson from the "multi-name" object; the other constructors leave it null.
     */
    public Selector multiName;

    public ViewItem() {
    }

    public ViewItem(int _id) {
        id = _id;
    }

    public ViewItem(FeedItem item) {

        super(item);
    }

    /**
     * A dot-free name that exactly matches a ViewType constant, e.g. "Text", gives that code
     * (10001); any other non-null name gives the absolute value of its hash, and a null name
     * leaves id untouched.
     */
    public ViewItem(String name) {
        title = name;
        if (title != null) {
            if (!title.contains(".")) {
                try {
                    id = ViewType.valueOf(title).getCode();
                    return;
                } catch (Exception ignore) {

                }
            }
            id = Math.abs(title.hashCode());
        }
    }

    /**
     * Returns null for null input, so callers such as getChildren can receive null entries.
     */
    public static ViewItem fromJson(JSONObject json) {

        if (json == null) return null;

        ViewItem item = new ViewItem();
        item.id = json.optLong("id", 0);
        item.o_id = json.optString("o_id", null);
        item.title = json.optString("name", null);
        // Same resolution as the String constructor; a name like "Text" overrides any "id" read
        // just above, while "a.b" skips the enum lookup and is hashed.
        if (item.title != null) {
            boolean resolved = false;
            if (!item.title.contains(".")) {
                try {
                    item.id = ViewType.valueOf(item.title).getCode();
                    resolved = true;
                } catch (Exception ignore) {

                }
            }
            if (!resolved) {
                item.id = Math.abs(item.title.hashCode());
            }
        }
        item.content = json.optString("content", null);
        item.url = json.optString("url", null);

        item.multiName = Selector.parse(json.optJSONObject("multi-name"));

        item.extras = json.optJSONObject("extras");
        // With no "extras" object, the whole source object becomes extras, so getters such as
        // getString(null, "url", ...) read its top-level keys.
        if (item.extras == null) {

            item.extras = json;
        }


        // Fallback only when neither "id" nor "name" gave a non-zero id; content is checked after
        // url, so when both are present the content hash wins.
        if (item.id == 0) {
            if (item.url != null) {
                item.id = Math.abs(item.url.hashCode());
            }
            if (item.content != null) {
                item.id = Math.abs(item.content.hashCode());
            }
        }


        return item;
    }

    @Override
    public JSONObject toJson() {

        // Drops "content" from the parent's serialization and writes id explicitly when it is 0.
        JSONObject jsonObject = super.toJson();
        jsonObject.remove("content");
        if (id == 0) {
            try {
                jsonObject.put("id", 0);
            } catch (JSONException ignore) {

            }
        }
        return jsonObject;
    }

    /**
     * Reads the "child" array from extras. Each element goes through fromJson, so a non-object
     * element leaves a null slot in the result. Returns null, not an empty array, when the array
     * is missing or empty.
     */
    public ViewItem[] getChildren() {
        JSONArray jsonChildren = getJsonArray("child");

        if (jsonChildren == null || jsonChildren.length() == 0) {
            return null;
        }
        int len = jsonChildren.length();
        final ViewItem[] array = new ViewItem[len];

        for (int i = 0; i < len; i++) {
            array[i] = ViewItem.fromJson(jsonChildren.optJSONObject(i));
        }

        return array;
    }

    /**
     * Narrowing cast, so an id above the int range loses its upper bits.
     */
    public int getIntId() {
        return (int) id;
    }

    public Panel getData() {

        JSONObject dataJson = getJsonObject("data");
        if (dataJson != null) {
            return Panel.parseWithDefaults(dataJson);
        }
        return null;
    }

    public boolean hasContent() {

        // True when either field is non-empty; syncTemplate returns early on non-empty content.
        return !TextUtils.isEmpty(content) || !TextUtils.isEmpty(url);
    }

    public double getDouble(String key, double defaultValue) {
        return getDouble(null, key, defaultValue);
    }

    /**
     * Lookup pattern shared by the getters below: start at extras, descend into the sub-object
     * called name when one is given, then read key, returning defaultValue at any missing step.
     */
    public double getDouble(String name, String key, double defaultValue) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return defaultValue;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return defaultValue;

        return jsonExtras.optDouble(key, defaultValue);
    }

    public float getFloat(String name, float defaultValue) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return defaultValue;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return defaultValue;

        // Always reads the key "radio"; name only picks the sub-object.
        return (float) jsonExtras.optDouble("radio", defaultValue);
    }

    public int getColor(String name, String key, int default_value) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return default_value;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return default_value;

        // A String value is parsed with Color.parseColor, which throws on text it cannot parse,
        // e.g. "#FF0000" works but "reddish" does not. An Integer is returned as is, and any other
        // type gives the default.
        Object jsonVal = jsonExtras.opt(key);
        if (jsonVal == null) {
            return default_value;
        }
        if (jsonVal instanceof String) {
            return Color.parseColor((String) jsonVal);
        } else if (jsonVal instanceof Integer) {
            return (int) jsonVal;
        }

        return default_value;
    }

    /**
     * Each side read as 0 takes the matching side of defaultPadding unchanged, without dp
     * conversion. A non-zero side is converted with dp2px, as is every side when defaultPadding is
     * null. Example: margin-left 8 gives dp2px(8), and a missing margin-top with a default top of
     * 12 stays 12.
     */
    public Rect getMargin(String key, Rect defaultPadding) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return defaultPadding;
        if (key != null) {
            jsonExtras = jsonExtras.optJSONObject(key);
        }
        if (jsonExtras == null) return defaultPadding;

        int marginLeft = jsonExtras.optInt("margin-left", 0);
        int marginTop = jsonExtras.optInt("margin-top", 0);
        int marginRight = jsonExtras.optInt("margin-right", 0);
        int marginBottom = jsonExtras.optInt("margin-bottom", 0);

        if (0 == marginLeft && defaultPadding != null) {
            marginLeft = defaultPadding.left;
        } else {
            marginLeft = ScreenUtils.dp2px(marginLeft);
        }

        if (0 == marginTop && defaultPadding != null) {
            marginTop = defaultPadding.top;
        } else {
            marginTop = ScreenUtils.dp2px(marginTop);
        }

        if (0 == marginRight && defaultPadding != null) {
            marginRight = defaultPadding.right;
        } else {
            marginRight = ScreenUtils.dp2px(marginRight);
        }
        if (0 == marginBottom && defaultPadding != null) {
            marginBottom = defaultPadding.bottom;
        } else {
            marginBottom = ScreenUtils.dp2px(marginBottom);
        }

        // A non-zero "margin" wins over all per-side values, e.g. margin 4 sets all four sides to
        // dp2px(4).
        int marginAll = jsonExtras.optInt("margin", 0);
        if (marginAll != 0) {
            marginAll = ScreenUtils.dp2px(marginAll);
            marginLeft = marginRight = marginBottom = marginTop = marginAll;
        }

        return new Rect(marginLeft, marginTop, marginRight, marginBottom);
    }

    public String getString(String name, String key, String defaultValue) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return defaultValue;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return defaultValue;

        return jsonExtras.optString(key, defaultValue);
    }

    /**
     * Resolves url against the site first, then returns true at once if content is already set. It
     * returns false only when an HTTP download yields nothing or a rule cannot be loaded. When
     * content is empty, url must be non-null at this point.
     */
    public boolean syncTemplate(Site site) {
        if (site != null) {
            url = site.resolveUrl(url);
        }

        if (!TextUtils.isEmpty(content)) {
            return true;
        }

        if (url.startsWith("http")) {
            // Loads the body through ResourceRequest.loadText and stores it as content only when
            // it is non-empty.
            String body = ResourceRequest.loadText(url);
            if (body != null && body.length() > 0) {
                content = body;
                return true;
            }
            return false;
        } else if (url.startsWith("rule://")) {

            Rule rule = site != null ? site.loadRule(url.substring(7)) : null;
            if (rule != null) {
                content = rule.toString();
                return true;
            } else {
                return false;
            }
        } else {
            // Any other scheme counts as synced and leaves content empty.
            return true;
        }
    }

    public boolean getBoolean(String name, String key, boolean default_value) {
        JSONObject jsonExtras = extras;
        if (jsonExtras == null) return default_value;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return default_value;

        return jsonExtras.optBoolean(key, default_value);
    }

    public float getRadius(String name, float defaultValue) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return defaultValue;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return defaultValue;

        return (float) jsonExtras.optDouble("radius", defaultValue);
    }

    /**
     * Reads through getColor, so a string value is parsed as a color rather than as a number.
     */
    public int getInt(String key, int default_value) {

        return getColor(null, key, default_value);
    }

    public int getIntIn(String name, String key, int default_value) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return default_value;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return default_value;

        return jsonExtras.optInt(key, default_value);
    }

    /**
     * Same rules as getMargin with the padding keys: a 0 side takes defaultPadding's raw value,
     * other sides go through dp2px, and a non-zero "padding" overrides all four.
     */
    public Rect getPadding(String name, Rect defaultPadding) {

        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return defaultPadding;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return defaultPadding;

        int paddingLeft = jsonExtras.optInt("padding-left", 0);
        int paddingTop = jsonExtras.optInt("padding-top", 0);
        int paddingRight = jsonExtras.optInt("padding-right", 0);
        int paddingBottom = jsonExtras.optInt("padding-bottom", 0);

        if (0 == paddingLeft && defaultPadding != null) {
            paddingLeft = defaultPadding.left;
        } else {
            paddingLeft = ScreenUtils.dp2px(paddingLeft);
        }

        if (0 == paddingTop && defaultPadding != null) {
            paddingTop = defaultPadding.top;
        } else {
            paddingTop = ScreenUtils.dp2px(paddingTop);
        }

        if (0 == paddingRight && defaultPadding != null) {
            paddingRight = defaultPadding.right;
        } else {
            paddingRight = ScreenUtils.dp2px(paddingRight);
        }
        if (0 == paddingBottom && defaultPadding != null) {
            paddingBottom = defaultPadding.bottom;
        } else {
            paddingBottom = ScreenUtils.dp2px(paddingBottom);
        }

        int paddingAll = jsonExtras.optInt("padding", 0);
        if (paddingAll != 0) {
            paddingAll = ScreenUtils.dp2px(paddingAll);
            paddingLeft = paddingRight = paddingBottom = paddingTop = paddingAll;
        }

        return new Rect(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Creates extras when absent so the value is stored rather than dropped.
     */
    public void setPrimaryColor(int color) {

        if (extras == null) {
            extras = new JSONObject();
        }

        try {
            extras.put("primary_color", color);
        } catch (JSONException ignore) {

        }
    }

    /**
     * Replaces any existing "child" array with a one-element array holding json; a null json
     * leaves extras unchanged.
     */
    public void setChild(JSONObject json) {

        if (json == null) return;
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);
        if (extras == null) {
            extras = new JSONObject();
        }
        try {
            extras.put("child", jsonArray);
        } catch (JSONException ignore) {

        }
    }

    public boolean getBoolean(String key, boolean default_value) {

        return getBoolean(null, key, default_value);
    }

    public int getIntOrDefault(String key, int default_value) {

        return getIntIn(null, key, default_value);
    }

    /**
     * Expects four integers separated by single spaces, e.g. "8 0 8 -1" gives dp2px(8), 0,
     * dp2px(8), -1. Only positive values are converted. Any other token count, a double space or a
     * non-number returns null.
     */
    public Rect getRect(String name, String key) {
        JSONObject jsonExtras = this.extras;
        if (jsonExtras == null) return null;
        if (name != null) {
            jsonExtras = jsonExtras.optJSONObject(name);
        }
        if (jsonExtras == null) return null;

        String jsonVal = jsonExtras.optString(key, null);
        if (jsonVal == null) {
            return null;
        }
        String[] arr = jsonVal.split(" ");
        if (arr.length != 4) return null;
        try {
            int left = Integer.parseInt(arr[0]);
            int top = Integer.parseInt(arr[1]);
            int right = Integer.parseInt(arr[2]);
            int bottom = Integer.parseInt(arr[3]);

            if (left > 0) left = ScreenUtils.dp2px(left);
            if (top > 0) top = ScreenUtils.dp2px(top);
            if (right > 0) right = ScreenUtils.dp2px(right);
            if (bottom > 0) bottom = ScreenUtils.dp2px(bottom);

            return new Rect(left, top, right, bottom);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses putOpt, which skips the put when key or val is null, so this cannot remove an existing
     * key.
     */
    public void putValue(String key, Object val) {

        if (extras == null) {
            extras = new JSONObject();
        }

        try {
            extras.putOpt(key, val);
        } catch (JSONException ignore) {

        }
    }

    /**
     * Reads "visibility" as a string and hands it to ViewAttrs.parseVisibility.
     */
    public int getVisibility(String name, int default_value) {

        String visVal = getString(name, "visibility", null);
        if (visVal != null) {
            return ViewAttrs.parseVisibility(visVal);
        }
        return default_value;
    }


    public String getStringValue(String name, String defaultValue) {

        return getString(null, name, defaultValue);
    }

    /**
     * Reads the "content" key of extras, not the content field that fromJson and syncTemplate
     * fill.
     */
    @Override
    public String getContent() {

        return getStringValue("content", null);
    }

    /**
     * Builds an item from the sub-object called name, with that sub-object as its extras. The id
     * is resolved from "name" as in fromJson, but content, url and multiName are not read.
     */
    public ViewItem parseNested(String name) {

        if (name == null || name.length() == 0) return null;
        JSONObject jsonInner = getJsonObject(name);
        if (jsonInner == null) return null;
        ViewItem item = new ViewItem(jsonInner.optInt("id", 0));
        item.title = jsonInner.optString("name", null);
        item.o_id = jsonInner.optString("o_id", null);
        if (item.title != null) {
            try {
                item.id = ViewType.valueOf(item.title).getCode();
            } catch (Exception ignore) {
                item.id = Math.abs(item.title.hashCode());
            }
        }
        item.extras = jsonInner;
        return item;

    }

    /**
     * Returns null when extras is absent or the key does not hold an array.
     */
    public JSONArray getJsonArray(String name) {

        JSONArray jsonArray = null;
        if (extras != null) {
            jsonArray = extras.optJSONArray(name);
        }
        return jsonArray;
    }

    public JSONObject getJsonObject(String name) {

        JSONObject jsonObject = null;
        if (extras != null) {
            jsonObject = extras.optJSONObject(name);
        }
        return jsonObject;
    }

    /**
     * False when extras is absent.
     */
    public boolean hasKey(String name) {

        if (extras != null) {
            return extras.has(name);
        }
        return false;
    }

    /**
     * Like getContent, reads the "url" key of extras rather than the url field.
     */
    @Override
    public String getUrl() {

        return getStringValue("url", null);
    }
}
