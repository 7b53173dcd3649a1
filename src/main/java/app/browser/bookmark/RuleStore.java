/*
 * Keeps the ad-block rule data for the current channel: subscribed rule lists in config.json and
 * user-written rules in custom.json, both in an abp folder under the channel's site directory,
 * each holding its entries in an "items" JSON array. Readers turn that array into a Panel of
 * FeedItems. Writers read the array, append, replace or remove one entry matched by o_id, and
 * write the whole array back. Custom-rule writers then call AdBlockManager.startLoading. The block
 * log comes from AdBlockManager's record list, and a remote whitelist is loaded into cachedRules
 * for host matching.
 */
package app.browser.bookmark;

import app.adblock.filter.AdBlockManager;
import app.adblock.filter.BlockRecord;
import app.common.FileUtils;
import app.common.HashUtil;
import app.common.Preferences;
import app.common.ResourceRequest;
import app.config.SiteManager;
import app.core.AppContext;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;
import app.feed.Site;
import app.netcache.asset.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RuleStore {

	/**
	 * Null until the first matchesUrl call fills it from fetchWhitelist. Whatever that call loads,
	 * including an empty list, is kept, so later calls do not fetch again while the field is
	 * non-null.
	 */
	public static ArrayList<FeedItem> cachedRules;

	/**
	 * Creates the abp folder on demand, so that the config and custom files below can be opened
	 * inside it.
	 */
	public static File getDataDir() {
		File dir = Site.getSiteDir(AppContext.getChannel());
		dir = new File(dir, "abp");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static Preferences getConfigStore() {
		File dir = getDataDir();
		return ConfigManager.getConfig(new File(dir, "config.json"));
	}

	public static Preferences getCustomStore() {
		File dir = getDataDir();
		return ConfigManager.getConfig(new File(dir, "custom.json"));
	}

	/**
	 * Same walk as getConfigRules, but entries whose isEnabled is false are dropped. Any exception
	 * ends the loop and returns the panel built so far, which may be empty or lack its title.
	 */
	public static Panel getEnabledRules() {
		Panel panel = new Panel();
		try {
			File dir = getDataDir();
			Preferences cm = ConfigManager.getConfig(new File(dir, "config.json"));
			JSONArray array = cm.getArray("items");
			panel.title = PageController.localize("@abp_rule_list");
			if (array != null) {
				int count = array.length();
				for (int i = 0; i < count; i++) {
					FeedItem feed = Panel.parseWithResolver(array.optJSONObject(i), (Site) null);
					if (feed != null && feed.isEnabled()) {
						panel.addItem(feed);
					}
				}
			}
		} catch (Throwable e) {
			// Ignore
		}
		return panel;
	}

	public static Panel getConfigRules() {
		Panel panel = new Panel();
		try {
			File dir = getDataDir();
			Preferences cm = ConfigManager.getConfig(new File(dir, "config.json"));
			JSONArray array = cm.getArray("items");
			panel.title = PageController.localize("@abp_rule_list");
			if (array != null) {
				int count = array.length();
				for (int i = 0; i < count; i++) {
					FeedItem feed = Panel.parseWithResolver(array.optJSONObject(i), (Site) null);
					if (feed != null) {
						panel.addItem(feed);
					}
				}
			}
		} catch (Throwable e) {
			// Ignore
		}
		return panel;
	}

	/**
	 * One item per BlockRecord: host as title, matched rule as content, hit count in the "count"
	 * extra, page URL as url. The loop walks from the last record to the first, so the panel lists
	 * the records in reverse of their stored order.
	 */
	public static Panel getLogRules() {
		Panel panel = new Panel();
		try {
			panel.title = PageController.localize("@abp_log");

			AdBlockManager adBlockManager = AdBlockManager.getInstance();
			List<BlockRecord> blockRecordList = adBlockManager.getBlockedRecords();
			int count = blockRecordList.size();
			for (int i = count - 1; i >= 0; i -= 1) {
				BlockRecord record = blockRecordList.get(i);
				FeedItem feed = new Panel();
				feed.title = record.host;
				feed.content = record.rule;
				feed.setExtra("count", record.count);
				feed.url = record.url;
				panel.addItem(feed);
			}
		} catch (Throwable e) {
			// Ignore
		}
		return panel;
	}

	/**
	 * Returns how many records the list held before clearing, or -2 if anything throws. For
	 * example, 5 records give 5 and leave the list empty.
	 */
	public static long clearLogs() {
		int count = 0;
		try {
			AdBlockManager adBlockManager = AdBlockManager.getInstance();
			List<BlockRecord> blockRecordList = adBlockManager.getBlockedRecords();
			count = blockRecordList.size();
			blockRecordList.clear();
		} catch (Throwable e) {
			return -2;
		}
		return count;
	}

	public static Panel loadCustomRules(boolean isWhitelist) {
		Panel panel = new Panel();
		try {
			// 2 marks whitelist entries and 1 marks custom block rules. These are the same values
			// that addCustomRule writes into rule.type.
			int target = isWhitelist ? 2 : 1;
			File dir = getDataDir();
			Preferences cm = ConfigManager.getConfig(new File(dir, "custom.json"));
			JSONArray array = cm.getArray("items");
			String key = isWhitelist ? "@whitelist" : "@abp_rule_custom";
			panel.title = PageController.localize(key);
			if (array == null) {
				return panel;
			}
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				FeedItem feed = Panel.parseWithResolver(json, (Site) null);
				if (feed != null && feed.type == target) {
					panel.addItem(feed);
				}
			}
		} catch (Throwable e) {
			// ignore
		}
		return panel;
	}

	/**
	 * Downloads whitelist.json from the channel host. The cache roots map URLs under the https
	 * prefix onto the sites/<channel>/ path in the local site directory. An empty body or any
	 * error gives null rather than an empty panel.
	 */
	public static Panel fetchWhitelist() {
		try {
			String url = String.format("https://%s/data/whitelist.json", AppContext.getChannel());
			ResourceRequest req = new ResourceRequest(url);
			req.setFlags(1610612742);
			String prefix = "https://" + AppContext.getChannel() + "/";
			File siteDir = SiteManager.getSiteDir(AppContext.getChannel(), false);
			String subdir = "sites/" + AppContext.getChannel() + "/";
			req.setCacheRoots(prefix, siteDir.getAbsolutePath(), subdir);
			byte[] bytes = req.loadWithFlags();
			if (bytes != null && bytes.length > 0) {
				return Panel.fromString(new String(bytes, "utf-8"));
			}
		} catch (Throwable e) {
			// ignore
		}
		return null;
	}

	/**
	 * True when the URL's host contains some cached rule's content and that rule's type is 0 or
	 * shares a bit with the given type. Example: host "ads.example.com" and a rule with content
	 * "example.com" and type 2 give false for type 1 (2 & 1 = 0) and true for type 3.
	 */
	public static boolean matchesUrl(String url, int type) {
		if (url == null || url.length() == 0) {
			return false;
		}
		String host = ResourceRequest.extractHost(url);
		if (host == null || host.length() == 0) {
			return false;
		}
		// Lazy load happens here. A null or empty fetch result leaves an empty list in place.
		if (cachedRules == null) {
			cachedRules = new ArrayList<FeedItem>();
			Panel list = fetchWhitelist();
			if (list != null && list.items != null) {
				for (FeedItem feed:list.items) {
					cachedRules.add(feed);
				}
			}
		}
		for (FeedItem feed : cachedRules) {
			if (feed.content != null && host.contains(feed.content)) {
				// Type 0 acts as a wildcard and matches every requested type.
				if (feed.type == 0) {
					return true;
				}
				if ((feed.type & type) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Scans config.json for the first entry whose o_id equals the given id. Entries that fail to
	 * parse are skipped, so a later entry with the same id can still be returned.
	 */
	public static FeedItem findRule(String objectId) {
		if (objectId == null || objectId.length() == 0) {
			return null;
		}
		try {
			Preferences config = getConfigStore();
			JSONArray array = config.getArray("items");
			if (array == null) {
				return null;
			}
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				String key = json.optString("o_id", null);
				if (key == null || !key.equals(objectId)) {
					continue;
				}
				FeedItem feed = Panel.parseWithResolver(json, (Site) null);
				if (feed != null) {
					return feed;
				}
			}
		} catch (Throwable e) {
			// ignore
		}
		return null;
	}

	/**
	 * Return codes shared by the rule writers: -1 for a null rule or missing key field, -2 for an
	 * exception, -3 when the stored array is absent, otherwise the affected index.
	 */
	public static long addConfigRule(FeedItem rule) {
		if (rule == null || rule.url == null) {
			return -1;
		}
		try {
			// o_id is derived from the URL, and remove and update find entries by this value.
			// Adding the same URL twice stores two entries with equal o_id; remove and update act
			// only on the first.
			rule.o_id = HashUtil.hash(rule.url);
			JSONArray array = getConfigStore().getArray("items");
			if (array == null) {
				array = new JSONArray();
			}
			array.put(rule.toJson());
			getConfigStore().putArray("items", array);
			// This is the index of the appended entry. For example, with 4 stored entries the
			// result is 4.
			return array.length() - 1;
		} catch (Throwable e) {
			// ignore
		}
		return -2;
	}

	/**
	 * Returns the removed index, or -1 when no entry matches, which is the same value as for bad
	 * input. On a match, the file named in the rule's "path" extra is also deleted.
	 */
	public static long removeConfigRule(FeedItem rule) {
		if (rule == null || rule.url == null) {
			return -1;
		}
		try {
			JSONArray array = getConfigStore().getArray("items");
			if (array == null) {
				return -3;//list is empty
			}
			int count = array.length();
			int index = -1;
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				String key = json.optString("o_id", null);
				if (key == null) {
					continue;
				}
				if (key.equals(rule.o_id)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				array.remove(index);
				String path = rule.getExtraString("path", null);
				if (path != null && path.length() > 0) {
					FileUtils.deleteFile(path);
				}
				getConfigStore().putArray("items", array);
			}
			return index;
		} catch (Throwable e) {
			// ignore
		}
		return -2;//error
	}

	/**
	 * Replaces the matched entry in place, so its position in the list is kept. Returns its index,
	 * or -1 if no o_id matches.
	 */
	public static long updateConfigRule(FeedItem rule) {
		if (rule == null || rule.url == null) {
			return -1;
		}
		try {
			JSONArray array = getConfigStore().getArray("items");
			if (array == null) {
				return -3;//list is empty
			}
			int count = array.length();
			int index = -1;
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				String key = json.optString("o_id", null);
				if (key == null) {
					continue;
				}
				if (key.equals(rule.o_id)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				array.put(index, rule.toJson());
				getConfigStore().putArray("items", array);
			}
			return index;
		} catch (Throwable e) {
			// ignore
		}
		return -2;//error
	}

	/**
	 * o_id comes from the rule text, not the URL. type is forced to 2 for whitelist and 1 for
	 * blocking, which is how loadCustomRules later splits the two lists.
	 */
	public static long addCustomRule(FeedItem rule, boolean isWhitelist) {
		if (rule == null || rule.content == null) {
			return -1;
		}
		try {
			rule.o_id = HashUtil.hash(rule.content);
			if (isWhitelist) {
				rule.type = 2;
			} else {
				rule.type = 1;
			}
			JSONArray array = getCustomStore().getArray("items");
			if (array == null) {
				array = new JSONArray();
			}
			array.put(rule.toJson());
			getCustomStore().putArray("items", array);
			// The blocker takes the change at once, as after a change of the rule lists.
			AdBlockManager.getInstance().startLoading();
			return array.length() - 1;
		} catch (Throwable e) {
			// ignore
		}
		return -2;//error
	}

	/**
	 * Needs rule.o_id, as set by addCustomRule, to locate the entry. The reload runs only when
	 * something was actually removed.
	 */
	public static long removeCustomRule(FeedItem rule) {
		if (rule == null || rule.o_id == null) {
			return -1;
		}
		try {
			JSONArray array = getCustomStore().getArray("items");
			if (array == null) {
				return -3;//list is empty
			}
			int count = array.length();
			int index = -1;
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				String key = json.optString("o_id", null);
				if (key == null) {
					continue;
				}
				if (key.equals(rule.o_id)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				array.remove(index);
				getCustomStore().putArray("items", array);
				// The blocker takes the change at once, as after a change of the rule lists.
				AdBlockManager.getInstance().startLoading();
			}
			return index;
		} catch (Throwable e) {
			// ignore
		}
		return -2;//error
	}

	/**
	 * Matches by o_id and overwrites that entry with the rule's current JSON. This keeps the
	 * position but stores whatever type the rule now carries.
	 */
	public static long updateCustomRule(FeedItem rule) {
		if (rule == null || rule.o_id == null) {
			return -1;
		}
		try {
			JSONArray array = getCustomStore().getArray("items");
			if (array == null) {
				return -3;//list is empty
			}
			int count = array.length();
			int index = -1;
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json == null) {
					continue;
				}
				String key = json.optString("o_id", null);
				if (key == null) {
					continue;
				}
				if (key.equals(rule.o_id)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				array.put(index, rule.toJson());
				getCustomStore().putArray("items", array);
				// The blocker takes the change at once, as after a change of the rule lists.
				AdBlockManager.getInstance().startLoading();
			}
			return index;
		} catch (Throwable e) {
			// ignore
		}
		return -2;//error
	}

}
