/*
 * Holds one request option block of a rule and the string work done with it. fromJson fills the
 * public fields, with defaults for method, param and charset, and toJson writes the non-null
 * fields back. transform, replaceText, extractValue and matches compile regex with DOTALL and use
 * only its first match. extras feeds the typed getters and the mode, response type and base-URL
 * choices. script is inline text, or a path or URL that resolveUrl and fetchContent resolve and
 * store back into the field.
 */
package app.rule;

import android.text.TextUtils;
import android.util.Base64;

import app.common.ByteTruncator;
import app.common.HashUtil;
import app.common.ResourceRequest;
import app.expression.PageController;
import app.feed.Site;
import app.route.AppRouter;
import app.bridge.system.HtmlExtractor;
import app.config.SiteManager;

import org.jsoup.nodes.Element;

import java.io.File;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** Request options node of a rule */
public class Request {




    /** Matcher pattern */
    public String regex;
    /**
     * Template for transform and replaceText; each $n in it is filled from regex group n.
     */
    public String replace;
    public String fallback;
    public String method;
    public JSONObject header;
    /**
     * Template for extractValue, filled the same way as replace.
     */
    public String param;
    public String charset;
    public JSONObject extras;
    public JSONObject up;
    /**
     * Inline content, or a path or URL that resolveUrl and fetchContent overwrite with the
     * resolved form.
     */
    public String script;
    /**
     * When set, transform takes its result from an element through this selector instead of using
     * regex and replace.
     */
    public Selector url;

    /** Parse request object from generic JSON */
    public static Request fromJson(JSONObject jRequest, Site site) {
        if (jRequest == null) return null;
        Request request = new Request();
        request.regex = jRequest.optString("regex", null);
        request.replace = jRequest.optString("replace", null);
        request.fallback = jRequest.optString("fallback", null);
        request.method = jRequest.optString("method", "get");
        request.header = jRequest.optJSONObject("header");
        request.extras = jRequest.optJSONObject("extras");
        request.up = jRequest.optJSONObject("up");
        // optString with no fallback yields an empty string, so param is never null after parsing.
        request.param = jRequest.optString("param");
        request.charset = jRequest.optString("charset", null);
        request.script = jRequest.optString("script", null);
        // Charset order is the request's own value, then the site's charset extra, then utf-8;
        // with no site it stays null.
        if(request.charset == null && site != null)
            request.charset = site.getExtraString("charset", "utf-8");
        request.url = Selector.fromValue(jRequest.opt("url"));
        return request;
    }


    /**
     * 获取URL的基本路径
     * mappingBase 为 "domain" 时返回站点域名根路径，否则提取URL中最后一个 '/' 之前（含）的部分
     * 例如：从"https://example.com/path/file.html"中提取"https://example.com/path/"
     *
     * @param request 请求配置对象，可为 null
     * @param site 网站配置对象
     * @return URL的基本路径
     */
    public static String baseUrl(Request request,Site site){
        String baseMapping = request != null ? request.getExtraString("mappingBase", "url") : "url";
        if("domain".equals(baseMapping)){
            return "https://"+site.o_id + "/";
        }else{
            String url = site.baseUrl;
            int lastSlash = url.lastIndexOf('/');
            if(lastSlash == -1){
                return "https://"+site.o_id + "/";
            }
            int schemeEnd = url.indexOf("://");
            if(schemeEnd != -1 && lastSlash <= schemeEnd + 2){
                return url + "/";
            }
            return url.substring(0, lastSlash + 1);
        }
    }


    /**
     * Plain String.compareTo, which orders by UTF-16 code units, so uppercase keys sort before
     * lowercase ones.
     */
    public static class NaturalOrder implements Comparator<String> {
        @Override public int compare(String a, String b) { return a.compareTo(b); }
    }

    public static Map<String,String> sortedParams(Map<String,String> params) {
        // Null or empty input gives null, not an empty map.
        if (params == null || params.isEmpty()) return null;
        Map<String,String> sorted = new TreeMap<>(new NaturalOrder());
        sorted.putAll(params);
        return sorted;
    }

    public static String defaultBase(Site site) {
        // Prefer site.baseUrl; fallback to https://o_id/
        String url = site.baseUrl;
        int lastSlash = url.lastIndexOf('/');
        if(lastSlash == -1){
            return "https://"+site.o_id + "/";
        }
        int schemeEnd = url.indexOf("://");
        if(schemeEnd != -1 && lastSlash <= schemeEnd + 2){
            return url + "/";
        }
        return url.substring(0, lastSlash + 1);
    }


    /** Fill in the timestamp placeholder and replace an hmac "sig" placeholder with the signature */
    @Deprecated
    public static String signUrl(String url) {
        if(url==null) return "";
        if(!url.contains("{{")) return url;
        // Only the exact text {{ts()}} is filled, with the current epoch milliseconds.
        String nowUrl = url.replace("{{ts()}}", System.currentTimeMillis()+"");
        Map<String, String> params = sortedParams(AppRouter.parseQuery("?"+ nowUrl));
        // sig is removed before the query is built, so it is not part of the signed text; if it is
        // not an hmac placeholder it is dropped from the result.
        String signature = params.remove("sig");
        String query = AppRouter.toQueryString(params);
        if(signature != null && signature.contains("{{")) {
            // Strips two characters from each end, then five more from the front and one from the
            // end, so {{hmac(k)}} leaves k as the second argument to HashUtil.hmac.
            String executor = signature.substring(2, signature.length()-2);
            if(executor.startsWith("hmac")){
                executor = executor.substring(5, executor.length()-1);
                byte[] sign = HashUtil.hmac(query.getBytes(), executor);
                String sig = Base64.encodeToString(sign, Base64.NO_WRAP);
                params.put("sig", sig);
            }
        }
        // Built from the params map alone, with sig in its sorted key position.
        return AppRouter.toQueryString(params);
    }



    /**
     * The parseMode bits of the mode extra, or 0 when it is absent.
     */
    public int getMode(){
        String mode = getExtraString("mode", null);
        if(mode != null){
            return parseMode(mode);
        }
        return 0;
    }


    public int getExtraInt(String key, int defaultValue){
        if(extras == null) return defaultValue;
        return extras.optInt(key, defaultValue);
    }

    /**
     * Checks only that the crypto key exists, not its value.
     */
    public boolean hasCrypto(){
        return extras != null && extras.has("crypto");
    }

    public String getExtraString(String key, String defaultValue){
        if(extras == null) return defaultValue;
        return extras.optString(key, defaultValue);
    }



    public JSONObject getExtraObject(String key){
        if(extras == null) return null;
        return extras.optJSONObject(key);
    }

    public boolean getExtraBoolean(String key, boolean defaultValue){
        if(extras == null) return defaultValue;
        return extras.optBoolean(key, defaultValue);
    }

    /**
     * With url set and an element given, returns the extracted value, resolved and expanded when
     * pageCtrl is present, even if that value is null; otherwise applies the regex and replace
     * rules below.
     */
    public String transform(String base, PageController pageCtrl, Element item){
        if(url != null && item != null){
            String url = HtmlExtractor.extractString(item,this.url,pageCtrl,null);
            if(url != null && pageCtrl != null){
                url  = pageCtrl.resolveAndExpand(pageCtrl.resolveString(url));
            }
            return url;
        }
        if(TextUtils.isEmpty(replace)) return base;
        if(TextUtils.isEmpty(regex)) return replace;
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(base);
        boolean find = matcher.find();
        int count = matcher.groupCount();
        // On no match the template is returned with its $n markers unfilled.
        if(!find) return replace;
        if(count > 0){
            String next = replace;
            // Example: regex id=(\d+), replace /item/$1 and base a?id=42 give /item/42; a group
            // that did not take part leaves its marker in place.
            for (int i = 1; i <= count; i++) {
                String value = matcher.group(i);
                if(value != null ) next = next.replace("$"+i, value);
            }
            String trace = "text group n after:"+next;
            return next;
        }else{
            String trace = "text group 0 after:"+matcher.group(0);
            // With no groups the matched text is returned and replace is ignored, so regex \d+ on
            // abc123 gives 123.
            return matcher.group(0);
        }

    }


    /**
     * Same steps as the regex branch of transform but fills param; an empty regex or no match
     * returns param unchanged.
     */
    public String extractValue(String text) {
        if(TextUtils.isEmpty(regex)) return param;
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        boolean find = matcher.find();
        int count = matcher.groupCount();
        String trace = "find:"+find+" group:" + count;
        if(!find) return param;
        if(count > 0){
            String value = param;
            for (int i = 1; i <= count; i++) {
               String result = matcher.group(i);
               if(result != null) value = value.replace("$"+i, result);
            }
            trace = "text group n after:"+value;
            return value;
        }else {
            trace = "text group 0 after:"+matcher.group(0);
            return matcher.group(0);
        }
    }

    /**
     * Lowercases, splits on a literal | and ORs one bit per known token, ignoring any others, so
     * Memory|FILE gives 3. network sets bit 31, so memory|network gives -2147483647.
     */
    public static int parseMode(String mode){
        int modes = 0;
        for (String s:mode.toLowerCase().split("[|]")){
            switch(s){
                case "memory":
                    modes |= 1;
                    break;
                case "file":
                    modes |= 2;
                    break;
                case "asset":
                    modes |= 4;
                    break;
                case "network":
                    modes |= 1 << 31;
                    break;
                case "version":
                    modes |= 1 << 30;
                    break;
                case "upgrade":
                    modes |= 1 << 29;
                    break;
                case "length":
                    modes |= 1 << 28;
                    break;
            }
        }
        return modes;
    }

    /**
     * 获取用户代理
     */
    public String getUserAgent(){
        if(header != null){
            return header.optString("User-Agent", null);
        }
        return null;
    }

    public String getUpValue(String key){
        if(up == null) return null;
        return up.optString(key,  null);
    }

    /**
     * Case-sensitive map of responseType: xml 1, json 2, item 3, jshtml 4, and anything else or a
     * missing value 0.
     */
    public int getResponseType(){
        String type = getExtraString("responseType", null);
        if("json".equals(type)){
            return 2;
        }else if("item".equals(type)){
            return 3;
        }else if("xml".equals(type)){
            return 1;
        }else if("jshtml".equals(type)){
            return 4;
        }
        return 0;
    }

    public String resolveUrl(Site site){
        if(script == null || script.length()==0) return null;
        // Empty script gives null. Relative paths are resolved by the site and stored back into
        // script; with no site they come back unchanged.
        if((script.startsWith("./") || script.startsWith("/")) && site != null){
            script = site.resolveUrl(script);
        }
        return script;
    }

    /**
     * Needs a non-null site whenever script is relative or starts with http.
     */
    public String fetchContent(Site site){
        if(script == null || script.length()==0) return null;
        if(script.startsWith("./") || script.startsWith("/")){
            script = site.resolveUrl(script);
        }
        // Only http-prefixed strings are fetched; anything else is returned as inline content.
        if(script.startsWith("http")){
            ResourceRequest resourceRequest = new ResourceRequest(script);
            resourceRequest.setFlags(-1342177277);
            String baseUrl = defaultBase(site);
            File siteDir = SiteManager.getSiteDir(site.o_id,false);
            String assetDir = "sites/" + site.o_id + "/";
            // Cache roots are the defaultBase path of the site, its directory and its
            // sites/<o_id>/ asset path.
            resourceRequest.setCacheRoots(baseUrl,siteDir.getAbsolutePath(),assetDir);
            byte[] loadResult = resourceRequest.loadWithFlags();
            if(loadResult != null && loadResult.length > 0){
                // The bytes are trimmed by ByteTruncator for this URL and decoded as UTF-8; an
                // empty load or result, or a decode failure, yields null.
                loadResult = ByteTruncator.truncate(loadResult, script);
                if(loadResult != null && loadResult.length > 0){
                    try {
                        return new String(loadResult, "UTF-8");
                    }catch (Exception ignore){}
                }
            }
            return null;
        }
        return script;
    }

    /** Replace substring by pattern occurrence */
    public String replaceText(String base) {
        if(TextUtils.isEmpty(replace)) return base;
        if(TextUtils.isEmpty(regex)) return replace;
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(base);
        boolean find = matcher.find();
        int count = matcher.groupCount();
        String trace = "find:"+find+" group:" + count;
        if(!find) return replace;
        if(count > 0){
            String next = replace;
            for (int i = 1; i <= count; i++) {
                String value = matcher.group(i);
                if(value != null ) next = next.replace("$"+i, value);
            }
            trace = "text group n after:"+next;
            return next;
        }else{
            trace = "text group 0 after:"+matcher.group(0);
            return matcher.group(0);
        }
    }

    /** Serialize request to JSON */
    public org.json.JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (this.regex != null) result.put("regex", this.regex);
            if (this.replace != null) result.put("replace", this.replace);
            if (this.fallback != null) result.put("fallback", this.fallback);
            if (this.method != null) result.put("method", this.method);
            if (this.header != null) result.put("header", this.header);
            if (this.param != null) result.put("param", this.param);
            if (this.charset != null) result.put("charset", this.charset);
            if (this.extras != null) result.put("extras", this.extras);
            if (this.up != null) result.put("up", this.up);
            if (this.script != null) result.put("script", this.script);
            // url goes out as its literal value or as a selector object, and fromJson accepts
            // both.
            if (this.url != null) result.put("url", this.url.resolveValue());
        } catch (org.json.JSONException ignore) {}
        return result;
    }

    public boolean matches(String text){
        // An empty regex never matches; otherwise a match anywhere in text counts.
        if(TextUtils.isEmpty(regex)) return false;
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }
    /** String representation */
    @Override
    public String toString() { return toJson().toString(); }
}
