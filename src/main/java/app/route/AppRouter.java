/*
 * Turns route strings made of scheme, module, optional path and query into Android intents and
 * starts them. Routes are matched by prefix against the text after the scheme, in registration
 * order. The constructor registers only the "webapp" route. resolveIntent copies the query into
 * the matched intent's extras and, for webapp, copies the url parameter into its data. The static
 * helpers parse and build query strings and launch explicit components or arbitrary URIs, turning
 * failures into false. RouteBuilder composes route strings from parts, and getInstance returns one
 * shared router.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.common.JsonBundleUtils;
import app.core.AppContext;
import app.netcache.asset.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路由工具类，负责解析协议，并翻译为 intent
 */

public class AppRouter {

    /**
     * resolveIntent rejects any route that does not start with exactly this text, and strips it
     * before prefix matching.
     */
    public String scheme = "appara://";

    /**
     * Keys are path prefixes; insertion order is kept, so when two prefixes both match, the one
     * registered first wins. The values are reused Intent objects that resolveIntent modifies.
     */
    public LinkedHashMap<String, Intent> routes = new LinkedHashMap<>();

    /**
     * Routes are redirected to callbackActivity only when that name is non-empty and this flag
     * stays false; setting the flag to true turns the redirect off.
     */
    public boolean useCallback;
    public String callbackActivity;

    /**
     * 注册内置路由，格式为
     *
     * <appara>://webapp
     *
     * webapp是用来标识路由的标识符
     */
    public void registerWebApp() {
        Intent intent = new Intent();
        intent.setClassName(AppContext.getContext(), "com.raltarel.webapp.WebAppRouteActivity");
        putRoute(intent);
    }

    /**
     * Always stores under the key "webapp", so each call replaces the built-in web-app route
     * rather than adding another one.
     */
    public void putRoute(Intent intent){
        routes.put("webapp", intent);
    }

    public AppRouter() {
        init();
    }

    public static AppRouter getInstance() {
        return RouterHolder.getInstance();
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it.
     */
    public final void init() {
        // internal router
        registerWebApp();
    }

    /**
     * 打开路由
     * @param context
     * @param routeUrl
     * @return true for open success. false for open fail
     */
    public boolean openRoute(Context context, String routeUrl) {
        Intent intent = resolveIntent(context, routeUrl);
        // A context that is not an Activity starts it in a new task; a failure to start is
        // reported as false.
        return intent != null && ToastUtil.startActivitySafely(context, intent);
    }

    public static class RouteBuilder {
        public String module;
        public String appId;
        public String path;
        public LinkedHashMap<String, String> params;
        public String scheme;

        public RouteBuilder(String scheme) {
            this.scheme = scheme;
        }

        /**
         * 即格式中的{module}部分
         * @param module
         * @return
         */
        public RouteBuilder setModule(String module) {
            this.module = module;
            return this;
        }

        public RouteBuilder setPath(String value) {
            this.path = value;
            return this;
        }

        public RouteBuilder addParam(String key, String value) {
            if (key == null || key.length() == 0)
                return this;

            if (params == null) {
                params = new LinkedHashMap<>();
            }
            params.put(key, value);
            return this;
        }

        public String build() {
            StringBuilder builder = new StringBuilder();
            builder.append(scheme).append(module);
            if ("page".equals(module)) {
                builder.append("/").append(path);
            } else if ("webapp".equals(module)) {
                // webapp 路由不带路径
            } else {
                if (appId != null && path != null) {
                    builder.append("/").append(appId).append("/").append(path);
                }
            }

            // toQueryString returns an empty string when no param was added, so no '?' is
            // appended.
            String query = toQueryString(params);
            if (query != null && query.length() != 0) {
                builder.append("?").append(query);
            }
            return builder.toString();
        }

        @Override
        public String toString() {
            return build();
        }
    }

    public static boolean startComponent(Context context, String pkg, String clazz, JSONObject extras) {
        try {
            Intent intent = new Intent();
            intent.setClassName(pkg, clazz);
            if (extras != null) {
                // The null fallback is returned when the key is missing, so only keys that are
                // present set the action or type.
                String action = extras.optString("action", null);
                if (action != null) {
                    intent.setAction(action);
                }
                String type = extras.optString("type", null);
                if (type != null) {
                    intent.setType(type);
                }
                // The whole extras object, action and type included, is converted by
                // JsonBundleUtils.toBundle into the intent's extras.
                Bundle bundle = JsonBundleUtils.toBundle(extras);
                intent.putExtras(bundle);
            }
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean openUri(Context context, String uri) {
        try {
            // The parsed intent is limited to an implicit, browsable launch: the component and
            // selector are cleared and the URI-grant flags removed, so the system chooses the
            // handler.
            if (uri.startsWith("intent:")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    context.startActivity(intent);
                } catch (Throwable e) {
                    // If parsing worked but starting failed, a second try uses only the action and
                    // drops data, extras and categories; an exception from that try reaches the
                    // outer catch, which shows the toast.
                    if (intent != null) {
                        intent = new Intent(intent.getAction());
                        context.startActivity(intent);
                    } else {
                        ToastUtil.show(context, "无法打开相关应用");
                        return false;
                    }
                }
            } else {
                // Any other text is opened as a VIEW intent on the parsed URI; a null uri throws
                // at startsWith and ends in the toast branch with false.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            ToastUtil.show(context, "无法打开相关应用");
        }
        return false;
    }

    public static JSONObject parseQueryToJson(String query) {
        if (query == null || query.length() == 0)
            return null;

        // Everything before the first '?' is ignored, and text with no '?' returns null, so a bare
        // "a=1" yields null rather than an object.
        int pos = query.indexOf('?');
        if (pos >= 0) {
            query = query.substring(pos + 1); // for skip ?

            String[] paras = query.split("&");
            if (paras != null && paras.length > 0) {
                JSONObject json = new JSONObject();
                for (String para : paras) {
                    // Only pairs that split into exactly two parts are kept: "a=" (split drops the
                    // trailing empty part) and "a=b=c" are both skipped.
                    String[] keyVal = para.split("=");
                    if (keyVal != null && keyVal.length == 2) {
                        try {
                            String value = URLDecoder.decode(keyVal[1], "UTF-8");
                            // A decoded value that looks like a JSON object or array is parsed as
                            // one; if parsing fails, the catch drops just that pair, so "{bad}" is
                            // lost rather than stored as text.
                            if (value.startsWith("{") && value.endsWith("}")) {
                                json.put(keyVal[0], new JSONObject(value));
                            } else if (value.startsWith("[") && value.endsWith("]")) {
                                json.put(keyVal[0], new JSONArray(value));
                            } else {
                                json.put(keyVal[0], value);
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
                return json;
            }
        }
        return null;
    }

    public static HashMap<String, String> parseQuery(String query) {
        if (query == null || query.length() == 0)
            return null;

        int pos = query.indexOf('?');
        if (pos >= 0) {
            query = query.substring(pos + 1); // for skip ?

            // An empty query after '?' still splits into one empty piece, so "webapp?" returns an
            // empty map rather than null.
            String[] paras = query.split("&");
            if (paras != null && paras.length > 0) {
                HashMap<String, String> json = new HashMap<String, String>();
                for (String para : paras) {
                    String[] keyVal = para.split("=");
                    if (keyVal != null && keyVal.length == 2) {
                        try {
                            String value = URLDecoder.decode(keyVal[1], "UTF-8");
                            // A later duplicate key overwrites the earlier value.
                            json.put(keyVal[0], value);
                        } catch (UnsupportedEncodingException e) { }
                    }
                }
                return json;
            }
        }
        return null;
    }

    /**
     * 将 query 中的参数合并到 json 中，json 为空时新建
     */
    public static JSONObject mergeQueryToJson(String query, JSONObject json) {
        // With no '?' in query, json is returned as given, which may be null.
        HashMap<String, String> para = parseQuery(query);
        if (para != null) {
            if (json == null)
                json = new JSONObject();
            // The try wraps the whole loop, so a JSONException ends the merge at that entry and
            // keeps those already copied; keys already in json are overwritten.
            try {
                for (Map.Entry<String, String> entry : para.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
            }
        }
        return json;
    }

    public static Bundle toBundle(String query) {
        // Every value is stored as a String, and null is returned exactly when parseQuery returns
        // null.
        HashMap<String, String> para = parseQuery(query);
        if (para != null) {
            Bundle bundle = new Bundle();
            Iterator<Map.Entry<String, String>> it = para.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return bundle;
        }
        return null;
    }

    /**
     * Values are URL-encoded as UTF-8 but keys are not, and a null value becomes empty. Example:
     * {a: "x y", b: null} gives "a=x+y&b=", and a null map gives "".
     */
    public static String toQueryString(Map<String,String> param) {
        if (param != null) {
            StringBuffer sb = new StringBuffer();
            Iterator<String> keys = param.keySet().iterator();
            int count = 0;
            while (keys.hasNext()) {
                if (count > 0)
                    sb.append("&");
                String key = keys.next();
                String val = param.get(key);
                if (val == null)
                    val = "";
                try {
                    String newVal = URLEncoder.encode(val, "UTF-8");
                    sb.append(key).append("=").append(newVal);
                } catch (UnsupportedEncodingException e) {
                }
                count++;
            }
            return sb.toString();
        }
        return "";
    }

    public static String jsonToQueryString(JSONObject json) {
        if (json != null) {
            StringBuffer sb = new StringBuffer();
            Iterator<String> keys = json.keys();
            int count = 0;
            while (keys.hasNext()) {
                if (count > 0)
                    sb.append("&");
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into their text, so {n: 1}
                // gives "n=1".
                String val = json.optString(key);
                if (val == null)
                    val = "";
                try {
                    String newVal = URLEncoder.encode(val, "UTF-8");
                    sb.append(key).append("=").append(newVal);
                } catch (UnsupportedEncodingException e) {
                }
                count++;
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 根据 routeUrl生成intent
     * @param context
     * @param routeUrl
     * @return
     */
    public Intent buildIntent(Context context, String routeUrl) {
        Intent intent = resolveIntent(context, routeUrl);
        return intent;
    }

    public final Intent resolveIntent(Context context, String routeUrl) {
        if (routeUrl == null || routeUrl.length() == 0 || !routeUrl.startsWith(this.scheme))
            return null;

        String path = routeUrl.substring(this.scheme.length());
        for (Map.Entry<String, Intent> route : routes.entrySet()) {
            String prefix = route.getKey();
            if (path.startsWith(prefix)) {
                Intent intent = route.getValue();

                // The registered Intent is changed in place and returned, so each call replaces
                // the extras left by the previous one; an empty Bundle is set when the route has
                // no '?'.
                Bundle extras = toBundle(path);
                if (extras != null)
                    intent.replaceExtras(extras);
                else
                    intent.replaceExtras(new Bundle());

                // The url extra, already decoded by parseQuery, becomes the intent data ("a/b" in
                // the example); without it the data is cleared so an earlier call's URI does not
                // carry over.
                if (path.startsWith("webapp")){
                    String url = extras != null ? extras.getString("url") : null;
                    intent.setData(url != null ? Uri.parse(url) : null);
                }

                // 如果app定义了这一个变量，会将所有跳转行为都转换为跳转给定的activity
                if (!useCallback && callbackActivity != null && callbackActivity.length() > 0) {
                    // The resolved intent travels as the "callback" extra of an explicit intent
                    // for callbackActivity, a class resolved within the context's package.
                    Intent callback = new Intent();
                    callback.setClassName(context, callbackActivity);
                    callback.putExtra("callback", intent);
                    return callback;
                }

                return intent;
            }
        }
        return null;
    }

    /**
     * The router is built, and the webapp route registered, the first time getInstance reaches
     * this holder.
     */
    public static class RouterHolder {
        public static final AppRouter instance = new AppRouter();
        public static AppRouter getInstance(){
            return instance;
        }
    }
}
