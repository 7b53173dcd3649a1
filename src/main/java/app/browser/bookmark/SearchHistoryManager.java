/*
 * Stores and reads search history rows through a greenDAO SearchHistoryDao taken from the shared
 * BookmarkDatabase instance. Saving looks a row up by title first, so a repeated title only
 * refreshes that row's update time and adds no duplicate. Listing pages through rows in ascending
 * update time and can filter them by category. Each method catches its own errors, so callers get
 * null, an empty Panel or no effect instead of an exception.
 */
package app.browser.bookmark;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import d.b.task.db.SearchHistoryItem;
import d.b.task.db.UploadProperties;
import de.greenrobot.dao.query.QueryBuilder;
import app.feed.FeedItem;
import app.feed.Panel;

import com.raltarel.webapp.dao.SearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchHistoryManager {
    /**
     * Returns the matching row with the oldest update time, because results are sorted ascending
     * and capped at one. It returns null for a null or empty title, when nothing matches, or when
     * the query throws.
     */
    public static SearchHistoryItem findHistoryByTitle(String title) {
        if (title == null || title.length() == 0) return null;

        try {
            QueryBuilder<SearchHistoryItem> qb = getSearchHistoryDao().queryBuilder();
            qb.limit(1);
            qb.offset(0);
            qb.orderAsc(UploadProperties.UPDATE_TIME);
            qb.where(UploadProperties.TITLE.eq(title));
            List<SearchHistoryItem> list = qb.list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Panel listHistory(JSONObject params) {
        Panel feed = new Panel();
        try {
            int pageSize = params.optInt("count", 32);
            int pageNo = params.optInt("page", 1);
            // Pages count from 1, so page 3 with count 32 gives offset 64 and returns rows 65 to
            // 96.
            int offset = (pageNo - 1) * pageSize;
            int category = params.optInt("category", -1);

            QueryBuilder<SearchHistoryItem> qb = getSearchHistoryDao().queryBuilder();
            qb.limit(pageSize);
            qb.offset(offset);
            qb.orderAsc(UploadProperties.UPDATE_TIME);
            // A negative category, including the default -1, applies no type filter.
            if (category >= 0) qb.where(UploadProperties.TYPE.eq(category));
            List<SearchHistoryItem> items = qb.list();
            // The result is attached only when greenDAO returned an ArrayList; otherwise
            // feed.items keeps the value Panel gives it.
            if (items instanceof ArrayList) {
                feed.items = (ArrayList) items;
            }
        } catch (Exception e) {

        }
        return feed;
    }

    public static void clearHistory() {
        try {
            getSearchHistoryDao().deleteAll();
        } catch (Exception e) {

        }
    }

    public static void saveHistory(FeedItem item) {
        try {
            try {
                // findHistoryByTitle swallows its own errors, so only a corrupt-database error
                // from the update or insert reaches the catch below.
                SearchHistoryItem history = findHistoryByTitle(item.title);
                if (history != null) {
                    history.update_time = System.currentTimeMillis();
                    getSearchHistoryDao().update(history);
                } else {
                    history = new SearchHistoryItem();
                    history.copyFrom(item);
                    history.id = -1;
                    history.update_time = System.currentTimeMillis();
                    getSearchHistoryDao().insert(history);
                }
            } catch (SQLiteDatabaseCorruptException e) {
                // Recreate search history table
                e.printStackTrace();
                // Dropping and recreating the table discards all stored history, and the item
                // being saved is not written afterwards.
                try {
                    SQLiteDatabase db = BookmarkDatabase.openDatabase();
                    SearchHistoryDao.dropSearchHistoryTable(db, false);
                    SearchHistoryDao.createSearchHistoryTable(db, false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SearchHistoryDao getSearchHistoryDao() {
        return BookmarkDatabase.getInstance().getDao().getSearchHistoryDao();
    }
}
