/*
 * Reads and writes shortcut rows in the BookmarkDatabase through greenDAO. It covers single
 * updates by id or URL, deletion, bulk saving, and paged listing of group -1. Bulk saving writes
 * all kept items in one insertOrReplaceInTx transaction. Their update times follow list order, so
 * the ascending update-time sort used by listing returns them in that order. Errors are caught and
 * reported as integer codes or an empty Panel.
 */
package app.browser.bookmark;

import android.content.Context;

import d.b.task.db.ShortcutItem;
import d.b.task.db.UploadProperties;
import de.greenrobot.dao.query.QueryBuilder;
import app.feed.FeedItem;
import app.feed.Panel;

import com.raltarel.webapp.dao.ShortcutDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortcutRepository {
    /**
     * Codes are 1 for updated, -1 for an empty url, -3 for an unknown id, and -2 on an exception.
     * A null title or cover leaves the stored value unchanged.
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
     * Deletes by the panel's id. It returns 1 whether or not a row existed, since the code does
     * not check this, -1 for a null panel, and -2 if the delete throws.
     */
    public static int deleteShortcut(Panel panel) {
        if (panel == null) return -1;
        try {
            getShortcutDao().deleteByKey(panel.id);
        } catch (Exception e) {
            return -2;
        }
        return 1;
    }

    /**
     * Matches an existing row by URL and overwrites its title and cover, nulls included. Otherwise
     * it inserts a new row and sets no createTime or type here. Returns 1 on success, -1 for an
     * empty url, or -2 on error.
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
                item.update_time = System.currentTimeMillis();
                getShortcutDao().insert(item);
            }
            return 1;
        } catch (Exception e) {

        }
        return -2;
    }

    public static int saveShortcuts(ArrayList<FeedItem> feeds) {
        try {
            long updateTime = System.currentTimeMillis();
            ArrayList<ShortcutItem> bookmarkList = new ArrayList<ShortcutItem>();
            for (FeedItem item : feeds) {
                // Only items that already have an id are saved
                if (item.id >= 0) {
                    ShortcutItem shortcutItem = new ShortcutItem();
                    shortcutItem.id = item.id;
                    shortcutItem.title = item.title;
                    shortcutItem.url = item.url;
                    shortcutItem.cover = item.cover;
                    shortcutItem.type = item.type;
                    // Update times rise by one millisecond per kept item, in list order. With
                    // three items at T they are T, T+1 and T+2.
                    shortcutItem.update_time = updateTime++;
                    bookmarkList.add(shortcutItem);
                }
            }
            // Kept items replace any stored row with the same key, and the transaction writes all
            // of them or none. The return value is the number written; a null list or any error
            // gives -2.
            getShortcutDao().insertOrReplaceInTx(bookmarkList);
            return bookmarkList.size();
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
            // Pages start at 1, so page 4 with count 10 gives offset 30.
            int offset = (pageNo - 1) * pageSize;
            int type = params.optInt("type", -1);

            QueryBuilder<ShortcutItem> qb = getShortcutDao().queryBuilder();
            qb.limit(pageSize);
            qb.offset(offset);
            qb.orderAsc(UploadProperties.UPDATE_TIME);
            if (type >= 0) qb.where(UploadProperties.TYPE.eq(type));
            // Only rows in group -1 are listed, and an empty result is returned as it is, with no
            // seeding.
            qb.where(UploadProperties.GROUP_ID.eq(-1));
            List<ShortcutItem> items = qb.list();
            for (FeedItem item : items) {
                feed.addItem((FeedItem) new Panel(item));
            }
        } catch (Exception e) {

        }
        return feed;
    }
}
