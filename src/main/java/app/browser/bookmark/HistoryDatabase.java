/*
 * Stores browsing history in one SQLite table and reads it back as feed panels. A shared instance
 * is built on the first getInstance call and opens the writable database once, and every static
 * helper goes through that instance. addItem records a visit and replaces any earlier row for the
 * same URL. queryPage pages through rows newest first, search does a short substring match on
 * title or URL, and deleteItem and clearHistory remove rows. The read and write methods catch
 * their own database errors and then return zero, an empty or partial result, or nothing.
 */
package app.browser.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONObject;

import app.core.AppContext;
import app.feed.FeedItem;
import app.feed.Panel;

public class HistoryDatabase extends SQLiteOpenHelper {

    /**
     * Assigned only in getInstance; nothing in this class resets it.
     */
    public static HistoryDatabase instance = null;
    public SQLiteDatabase database;
    /**
     * Order matters: queryPage reads the cursor by index 0 to 6 in exactly this order.
     */
    public static final String[] columns = new String[]{"_id", "url", "title", "icon", "date", "type", "o_id"};

    public HistoryDatabase(Context context) {
        // The application context keeps the long-lived instance from holding an activity; version
        // 3 decides which branch onUpgrade takes.
        super(context.getApplicationContext(), "appara-webapp", null, 3);
        // Opening eagerly runs onCreate or onUpgrade during construction rather than on first
        // query.
        database = getWritableDatabase();
    }

    /**
     * Later calls ignore the context argument and return the object built by the first call.
     */
    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryDatabase.class) {
                if (instance == null) {
                    instance = new HistoryDatabase(context);
                }
            }
        }
        return instance;
    }
    
    public static Panel queryPage(Context context, JSONObject args) {

        Panel panel = new Panel();

        Cursor cursor = null;

        try {

            int page = args.optInt("page", 1);
            int count = args.optInt("count", 50);

            // Pages are 1-based: page 3 with count 20 gives limit 20 offset 40, so rows 41 to 60,
            // newest first.
            String sortOrder = "date DESC limit " + count + " offset " + (page - 1) * count;

            String selection = null;
            String[] selectionArgs = null;

            // A missing host leaves selection null, so every row is eligible.
            String host = args.optString("host", null);
            if (host != null) {
                selection = "host=?";
                selectionArgs = new String[]{
                        host
                };
            }

            cursor = HistoryDatabase.getInstance(context).getDatabase().query("history", columns, selection, selectionArgs, null, null, sortOrder);

            if (cursor.moveToFirst()) {
                do {
                    // Each row becomes a Panel with all seven columns copied, so it carries type
                    // and o_id as well.
                    FeedItem feedItem = new Panel();
                    feedItem.id = cursor.getInt(0);
                    feedItem.url = cursor.getString(1);
                    feedItem.title = cursor.getString(2);
                    feedItem.cover = cursor.getString(3);
                    feedItem.create_time = cursor.getLong(4);
                    feedItem.type = cursor.getLong(5);
                    feedItem.o_id = cursor.getString(6);
                    panel.addItem(feedItem);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
         return panel;
    }

    public static ArrayList<Panel> searchHistory(String word) {
        return HistoryDatabase.getInstance(AppContext.getContext()).search(word);
    }

    public static void clearHistory() {
        try {
            HistoryDatabase.getInstance(AppContext.getContext()).getDatabase().delete("history", null, null);

        } catch (Throwable e) {
        }
    }

    public synchronized int deleteItem(FeedItem item) {
        try {
            // Returns 1 if at least one row had this id, and 0 when none matched or the delete
            // threw.
            int r = database.delete("history", "_id = ?", new String[]{"" + item.id});
            if (r >= 1) {
                return 1;
            }
        } catch (Exception e) {
        }

        return 0;
    }

    public synchronized int addItem(String url, String title, String favicon, String host) {
        if (url == null) {
            return 0;
        }
        try {
            // Deleting earlier rows for this URL first keeps one row per URL, dated now, so a
            // revisit moves it to the top of date-ordered results.
            database.delete("history", "url = ?", new String[]{url});
            ContentValues cv = new ContentValues();
            cv.put("url", url);
            cv.put("title", title);
            // A null favicon or host leaves that column NULL; type falls back to its default 0 and
            // o_id stays NULL.
            if (favicon != null) {
                cv.put("icon", favicon);
            }
            if (host != null) {
                cv.put("host", host);
            }
            cv.put("date", System.currentTimeMillis());
            database.insert("history", null, cv);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        return this.database;
    }

    public ArrayList<Panel> search(String word) {
        ArrayList<Panel> res = new ArrayList<Panel>();
        Cursor cursor = null;
        try {
            // The word may appear anywhere in title or URL; only the eight newest matches come
            // back, each with just id, url, title and icon set.
            String pattern = "%" + word + "%";
            cursor = database.rawQuery("SELECT _id, url, title, icon " +
                    " FROM history WHERE title LIKE ? OR url LIKE ? " +
                    " ORDER BY date DESC LIMIT 8", new String[]{pattern, pattern});

            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    Panel feedItem = new Panel();
                    feedItem.id = cursor.getInt(0);
                    feedItem.url = cursor.getString(1);
                    feedItem.title = cursor.getString(2);
                    feedItem.cover = cursor.getString(3);
                    res.add(feedItem);
                } while (cursor.moveToNext());
            }

        } catch (Throwable e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    @Override
    public synchronized void close() {
        // The held handle is closed before the helper's own close runs.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT,type INTEGER DEFAULT 0, url TEXT,title TEXT,icon TEXT,host TEXT,o_id TEXT, group_id TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 3 adds the host, o_id, group_id and type columns; anything else recreates the table
        if (newVersion == 3) {
            db.execSQL("ALTER TABLE history ADD host TEXT");
            db.execSQL("ALTER TABLE history ADD o_id TEXT");
            db.execSQL("ALTER TABLE history ADD group_id TEXT");
            db.execSQL("ALTER TABLE history ADD type INTEGER DEFAULT 0");
        } else {
            // Every other target version discards all stored history and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + "history");
            onCreate(db);
        }
    }
}
