package app.config;

import app.common.FileUtils;
import app.feed.FeedItem;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages per-site account state persisted as JSON on disk
 * (stored as account.json in each site directory).
 */
public class AccountStore {

    /**
     * Read raw account JSON for given siteId.
     * @param siteId site identifier (directory name)
     * @return JSONObject, or null for a null or empty siteId
     */
    public static JSONObject readAccount(String siteId) {
        if (siteId == null || siteId.length() == 0) return null;
        File siteDir = SiteManager.getSiteDir(siteId, false);
        File acctFile = new File(siteDir, "account.json");
        return FileUtils.readJson(acctFile);
    }

    /**
     * Save/refresh account UI metadata (cover, desc, extras) into the account JSON.
     *
     * This preserves other keys present in the account JSON (e.g. token) and updates
     * the relevant fields from the provided FeedItem. If the account JSON does not exist,
     * the method does nothing and returns silently.
     */
    public static void saveAccountInfo(String siteId, FeedItem item) {
        if (item == null) return;
        JSONObject acct = readAccount(siteId);
        if (acct == null) {
            // No new account file is created here.
            return;
        }
        try {
            acct.put("cover", item.cover);
            acct.put("desc", item.desc);
            acct.put("extras", item.extras);
            // other keys like token remain untouched
        } catch (JSONException ignored) {
        }
        writeAccount(siteId, acct);
    }

    /**
     * Persist JSON to site account.json.
     */
    public static void writeAccount(String siteId, JSONObject json) {
        if (json == null || siteId == null) return;
        File siteDir = SiteManager.getSiteDir(siteId, true);
        File acctFile = new File(siteDir, "account.json");
        FileUtils.writeJson(acctFile, json);
    }

    /**
     * Load account info as a FeedItem.
     */
    public static FeedItem loadAccountInfo(String siteId) {
        JSONObject json = readAccount(siteId);
        return FeedItem.fromJson(json);
    }

    /**
     * Read token field from account JSON (null if missing).
     */
    public static String getToken(String siteId) {
        JSONObject acct = readAccount(siteId);
        if (acct != null) return acct.optString("token", null);
        return null;
    }

    /**
     * Delete the account file for given siteId.
     */
    public static void deleteAccount(String siteId) {
        if (siteId == null) return;

        File siteDir = SiteManager.getSiteDir(siteId, false);
        File acctFile = new File(siteDir, "account.json");
        FileUtils.deleteRecursive(acctFile);
    }
}
