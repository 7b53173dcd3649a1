/*
 * Manages shortcut rows in the BookmarkDatabase through greenDAO, and uses the URL as the lookup
 * key when saving. Listing reads a page of rows in group -2. When that page comes back empty, it
 * downloads a search engine site list, inserts each entry as a row and returns those entries. The
 * download goes through ResourceRequest, with cache roots under the channel's site directory.
 * Write methods report their result as integer codes and do not throw.
 */
package app.browser.bookmark;

import android.content.Context;

import d.b.task.db.ShortcutItem;
import d.b.task.db.UploadProperties;
import app.common.ResourceRequest;
import de.greenrobot.dao.query.QueryBuilder;
import app.config.SiteManager;
import app.core.AppContext;
import app.feed.FeedItem;
import app.feed.Panel;

import com.raltarel.webapp.dao.ShortcutDao;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ShortcutManager {
    /**
     * Returns 1 on success, -1 for a null or empty url, -3 when no row has this id, and -2 if the
     * load or update throws. A null title or cover keeps the stored value, but url is always
     * replaced.
     */
    public static int updateShortcutById(long id, String url, String title, String cover) {
        if (url == null || url.length() == 0) return -1;
        try {
            ShortcutItem item = getShortcutDao().load(id);
            if (item == null) return -3;
            item.url = url;
            if (title != null) item.title = title;
            if (cover != null) item.cover = cover;
            getShortcutDao().update(item);
            return 1;
        } catch (Exception e) {

        }
        return -2;
    }

    /**
     * Unlike updateShortcutById, an existing row found by URL has its title and cover overwritten
     * even when they are null, and its update time is refreshed. Returns 1 on success, -1 for an
     * empty url, or -2 on any error.
     */
    public static int saveShortcut(String url, String title, String cover) {
        if (url == null || url.length() == 0) return -1;
        try {
            ShortcutItem item = findShortcutByUrl(url);
            if (item != null) {
                item.title = title;
                item.cover = cover;
                item.update_time = System.currentTimeMillis();
                getShortcutDao().update(item);
            } else {
                item = new ShortcutItem();
                item.id = -1;
                item.title = title;
                item.cover = cover;
                item.url = url;
                item.createTime = -2;
                item.update_time = System.currentTimeMillis();
                getShortcutDao().insert(item);
            }
            return 1;
        } catch (Exception e) {

        }
        return -2;
    }

    public static ShortcutDao getShortcutDao() {
        return BookmarkDatabase.getInstance().getDao().getShortcutDao();
    }

    public static ShortcutItem findShortcutByUrl(String url) {
        if (url == null || url.length() == 0) return null;

        try {
            QueryBuilder<ShortcutItem> qb = getShortcutDao().queryBuilder();
            qb.limit(1);
            qb.offset(0);
            // Ascending update time with a limit of 1 returns the oldest row for this URL when
            // several rows share it.
            qb.orderAsc(UploadProperties.UPDATE_TIME);
            qb.where(UploadProperties.URL.eq(url));
            List<ShortcutItem> list = qb.list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Panel listShortcuts(Context context, JSONObject params) {
        Panel feed = new Panel();
        try {
            int pageSize = params.optInt("count", 32);
            int pageNo = params.optInt("page", 1);
            // Page numbers start at 1, so page 2 with the default count of 32 gives offset 32.
            int offset = (pageNo - 1) * pageSize;
            int type = params.optInt("type", -1);

            QueryBuilder<ShortcutItem> qb = getShortcutDao().queryBuilder();
            qb.limit(pageSize);
            qb.offset(offset);
            qb.orderAsc(UploadProperties.UPDATE_TIME);
            if (type >= 0) qb.where(UploadProperties.TYPE.eq(type));
            qb.where(UploadProperties.GROUP_ID.eq(-2));
            List<ShortcutItem> items = qb.list();
            // The seeding branch runs whenever this query returns no rows, and that depends on the
            // type filter and the page as well as on what the table holds.
            if (items.size() == 0) {
                // Fetch search engine sites
                Panel panel = fetchSearchEngineSites();
                // If the fetch fails or returns nothing, no rows are inserted and the empty Panel
                // is returned.
                if (panel != null && panel.items != null) {
                    long updateTime = System.currentTimeMillis();
                    for (FeedItem item : panel.items) {
                        ShortcutItem shortcutItem = new ShortcutItem();
                        shortcutItem.id = -1;
                        shortcutItem.title = item.title;
                        shortcutItem.cover = item.cover;
                        shortcutItem.url = item.url;
                        shortcutItem.createTime = -2;
                        // Each seeded row gets an update time one millisecond above the previous
                        // one. Three entries fetched at T get T, T+1 and T+2, so their times keep
                        // the fetched order.
                        shortcutItem.update_time = updateTime++;
                        getShortcutDao().insert(shortcutItem);
                        // Each inserted row is wrapped in a Panel before it is added, the same
                        // form used for rows already in the table.
                        feed.addItem((FeedItem) new Panel(shortcutItem));
                    }
                }
            } else {
                for (FeedItem item : items) {
                    feed.addItem((FeedItem) new Panel(item));
                }
            }
        } catch (Exception e) {

        }
        return feed;
    }

    public static Panel fetchSearchEngineSites() {
        String url;
        // The default locale's language picks the file. zh, in any letter case, gives
        // search_engine.zh.json, and any other language gives search_engine.json; both are served
        // from the channel host.
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equalsIgnoreCase(lang)) {
            url = String.format("https://%s/data/search_engine.zh.json", AppContext.getChannel());
        } else {
            url = String.format("https://%s/data/search_engine.json", AppContext.getChannel());
        }

        // Fetch search engine sites
        ResourceRequest request = new ResourceRequest(url);
        request.setFlags(1610612742);
        String dir = "sites/" + AppContext.getChannel() + "/";
        // Passes the request three cache roots: the channel's https prefix, its local site
        // directory, and the sites/<channel>/ subpath.
        request.setCacheRoots("https://" + AppContext.getChannel() + "/",
                SiteManager.getSiteDir(AppContext.getChannel(), false).getAbsolutePath(), dir);
        String json = request.fetchString();
        // A null or empty response returns null and is not parsed.
        if (json != null && json.length() > 0) {
            return Panel.parseJson(json, null);
        }

        return null;
    }
}
