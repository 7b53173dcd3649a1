/*
 * Describes a site as a FeedItem of type site that keeps its full source JSON in rawJson and
 * resolves rules, request headers, settings and text from it. fromJson maps each rule_regex entry
 * to a child item whose url holds a regex and whose title holds a rule key. getRule matches a URL
 * against those regexes, and loadRule builds the Rule from the rawJson object under that key and
 * caches it in ruleCache. getHeaders adds the site's cookies to headers kept in extras, and
 * getConfig keeps a per-site config file under the app cache directory.
 */
package app.feed;

import android.graphics.Color;
import android.webkit.CookieManager;

import app.common.Preferences;
import app.core.AppContext;
import app.json.JsonBuilder;
import app.model.template.ViewItem;
import app.netcache.asset.ConfigManager;
import app.rule.Rule;
import app.torrerix.UrlResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site extends FeedItem {

	public ViewItem template;
	/**
	 * Source JSON from fromJson; rule lookups, the login and search settings and toJson all read
	 * it.
	 */
	public JSONObject rawJson;
	/**
	 * Rules by key, filled by loadRule and created on first use.
	 */
	public HashMap<String, Rule> ruleCache;
	public int version;
	public Preferences config;
	/**
	 * resolveUrl joins relative links onto this base.
	 */
	public String baseUrl;
	public int minAppVersion;
	/**
	 * localize uses it to replace @ keys in title and desc.
	 */
	public JsonHolder stringTable;
	/**
	 * Filled by getLocaleTag from the default locale when either part is null.
	 */
	public String language;
	public String country;

	public Site() {
		this.type = ItemType.site.getCode();
	}

	/**
	 * Copies fields by reference from b, then sets type to the site code whatever b held.
	 */
	public Site(FeedItem b) {
		super(b);
		this.type = ItemType.site.getCode();
	}

	public static Site fromJson(JSONObject json) {
		// With a null json this gives null and the copy constructor keeps defaults, so the result
		// is an empty site rather than null.
		FeedItem item = FeedItem.fromJson(json);
		Site site = new Site(item);
		if (json != null) {
			JSONObject temp = json.optJSONObject("template");
			site.template = ViewItem.fromJson(temp);
			site.rawJson = json;
			// rule_regex is read only when the JSON has no items array.
			if (site.items == null) {
				JSONArray ruleRegexs = json.optJSONArray("rule_regex");
				if (ruleRegexs != null) {
					site.items = new ArrayList<>();
					for (int i = 0; i < ruleRegexs.length(); i++) {
						JSONObject ruleRegex = ruleRegexs.optJSONObject(i);
						if (ruleRegex != null) {
							// These items keep type 0 (unknown), so getRule finds them only when
							// asked for type 0, as getDefaultRule does.
							FeedItem item_ = new FeedItem();
							item_.url = ruleRegex.optString("regex", "");
							item_.title = ruleRegex.optString("rule", "");
							site.items.add(item_);
						}
					}
				}
			}
			site.version = json.optInt("version", 0);
			site.minAppVersion = json.optInt("minApparaVersion", 0);
		}
		return site;
	}

	public String getLoginUrl() {
		JSONObject loginJson = null;
		loginJson = rawJson != null ? rawJson.optJSONObject("login") : null;
		return loginJson != null ? loginJson.optString("url", null) : null;
	}

	public JSONObject getHeaders() {
		JSONObject headerJson = null;
		if (extras != null) {
			headerJson = extras.optJSONObject("header");
		}
		if (getLoginUrl() != null) {
			String baseUrl = "https://" + o_id;
			if (baseUrl != null) {
				String cookie = null;
				synchronized (this) {
					cookie = CookieManager.getInstance().getCookie(baseUrl);
				}
				if (cookie != null && cookie.length() > 0) {
					if (headerJson == null) {
						return JsonBuilder.of("Cookie", cookie);
					} else {
						String[] cookieItems = cookie.split(";");
						Iterator<String> it = headerJson.keys();
						ArrayList<String> keys = new ArrayList<>();
						while (it.hasNext()) {
							keys.add(it.next());
						}
						try {
							// Works on a copy of the listed keys, so the header object kept in
							// extras is not changed by the substitutions below.
							headerJson = new JSONObject(headerJson, keys.toArray(new String[0]));
						} catch (JSONException e) {
						}

						for (String key : keys) {
							String value = headerJson.optString(key);
							// A value like {token} names a cookie: with cookie "sid=1; token=abc"
							// it becomes abc, and the whole cookie string is also added under
							// Cookie.
							if (value != null && value.startsWith("{")) {
								String newValue = resolveVariable(value, cookieItems);
								// The reference check works because resolveVariable returns the
								// same string when nothing matches, so only replaced values are
								// written back.
								if (newValue != value) {
									JsonBuilder.putInto(headerJson, key, newValue);
								}
							}
						}
						JsonBuilder.putInto(headerJson, "Cookie", cookie);

					}
				}
			}
		}

		return headerJson;
	}

	public static String resolveVariable(String value, String[] cookieItems) {
		if (cookieItems == null || cookieItems.length == 0) {
			return value;
		}
		// Drops the first and last characters, so {sid} gives sid whatever those two characters
		// are.
		String cookieName = value.substring(1, value.length() - 1);
		for (String cookItem : cookieItems) {
			// Only name=value items that split into exactly two parts are compared; a value
			// containing a further = never matches, and the original is returned.
			String[] cookParts = cookItem.trim().split("=");
			if (cookParts.length == 2 && cookParts[0].equals(cookieName)) {
				return cookParts[1];
			}
		}
		return value;
	}

	public JSONObject getPluginJson() {
		return extras == null ? null : extras.optJSONObject("plugin");
	}

	public JSONObject getConfigJson() {
		return extras == null ? null : extras.optJSONObject("config");
	}

	public String getSearchUrl() {
		JSONObject searchJson = null;
		searchJson = rawJson.optJSONObject("search");
		return searchJson != null ? searchJson.optString("url", null) : null;
	}

	public int getThemeColor() {
		FeedItem templateItem = template;
		if (templateItem != null && templateItem.extras != null) {
			JSONArray theme = templateItem.extras.optJSONArray("theme");
			if (theme != null && theme.length() > 0) {
				// Only the first theme entry is used; otherwise the fallback is an opaque ARGB
				// value.
				return Color.parseColor(theme.optString(0));
			}
		}
		return 0xff2196f3;
	}

	@Deprecated
	public Rule getDefaultRule(String url) {
		return getRule(url, ItemType.unknown.getCode());
	}

	public String resolveUrl(String url) {
		if (url == null) {
			return null;
		}
		// Only links starting with ./ or / are joined onto baseUrl; absolute URLs and bare names
		// like page.html come back unchanged.
		if (url.startsWith("./") || url.startsWith("/")) {
			return UrlResolver.resolve(url, baseUrl);
		}
		return url;
	}

	public ViewItem getTemplateValue(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		if (template == null) {
			return null;
		}
		return template.parseNested(path);
	}

	public Object getRawExtra(String key) {
		if (key == null || key.length() == 0) {
			return null;
		}
		return rawJson.opt(key);
	}

	public Rule getRule(String url, int type) {
		if (items == null) {
			return null;
		}
		if (url == null) {
			return null;
		}
		if (url.startsWith("rule://")) {
			int nextIndex = url.indexOf('?');
			return loadRule(nextIndex > 7 ? url.substring(7, nextIndex) : url.substring(7));
		}
		for (FeedItem item : items) {
			if (item.type != type) {
				continue;
			}
			// The first item of the requested type whose regex is found anywhere in the URL wins,
			// so list order decides overlaps; patterns are compiled on every call.
			Pattern pattern = Pattern.compile(item.url, Pattern.DOTALL);
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				return loadRule(item.title);
			}
		}
		return null;
	}

	@Override
	public String getDesc() {
		return localize(desc);
	}

	@Override
	public String getTitle() {
		return localize(title);
	}

	public Rule loadRule(String key) {
		if (ruleCache == null) {
			ruleCache = new HashMap<String, Rule>();
		}
		Rule rule = ruleCache.get(key);
		// On a miss the rule is built from the rawJson object under key. A null result is not
		// cached, so the lookup repeats next time.
		if (rule == null) {
			JSONObject ruleJson = rawJson.optJSONObject(key);
			rule = Rule.fromJson(ruleJson, this);
		}
		if (rule != null) {
			rule.key = key;
			ruleCache.put(key, rule);
		}
		return rule;
	}

	@Deprecated
	public String localize(String v) {
		if (v == null) {
			return v;
		}
		if (stringTable == null) {
			return v;
		}
		// Only values beginning with @ are looked up, with the @ kept in the key; a missing entry
		// returns the value unchanged.
		if (v.startsWith("@")) {
			String s = stringTable.getString(v, null);
			if (s != null) {
				return s;
			}
		}
		return v;
	}

	public String getLocaleTag() {
		if (language == null || country == null) {
			Locale loc = Locale.getDefault();
			language = loc.getLanguage();
			country = loc.getCountry();
		}
		// For example language en and country US give en_US.
		return String.format("%s_%s", language, country);
	}

	public static File getSiteDir(String dir) {
		File siteCacheDir = new File(AppContext.getInstance().getCacheDirectory(), "sites");
		File siteDir = new File(siteCacheDir, dir);
		// Creates sites/dir under the app cache directory when missing; loadConfig and getConfig
		// use this same layout.
		if (!siteDir.exists()) {
			siteDir.mkdirs();
		}
		return siteDir;
	}

	public static Preferences loadConfig(String dir) {
		File siteDir = getSiteDir(dir);
		File configFile = new File(siteDir, "config.json");
		return ConfigManager.getConfig(configFile);
	}

	@Override
	public JSONObject toJson() {
		if (rawJson != null) {
			// Returns the parsed source object itself, so later field changes are not reflected,
			// and a caller that modifies the result modifies rawJson.
			return rawJson;
		}
		return super.toJson();
	}
	public int getVersion() {
		return version;
	}
	public static Site fromString(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(str);
			return fromJson(json);
		} catch (JSONException ex) {
		}
		return null;

	}
	public Preferences getConfig() {
		// Built once from sites/o_id/config.json and kept in config for later calls.
		if (config == null) {
			File siteCacheDir = new File(AppContext.getInstance().getCacheDirectory(), "sites");
			File siteDir = new File(siteCacheDir, o_id);
			if (!siteDir.exists()) {
				siteDir.mkdirs();
			}

			File configFile = new File(siteDir, "config.json");
			config = ConfigManager.getConfig(configFile);
		}
		return config;
	}

	public boolean hasUrl() {
		return url != null;
	}

}
