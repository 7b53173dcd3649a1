/*
 * greenDAO master for the app's SQLite schema: createAllTables creates six entity tables, the
 * constructor registers the matching DAO classes, and newSession builds an AppSession on the
 * shared config map. BaseOpenHelper creates the tables for a new file. It then either seeds
 * shortcuts from cached initial data or, after an app-version upgrade, copies rows from two legacy
 * database files. UpgradeOpenHelper adds missing tables in onUpgrade and migrates as well.
 * migrateLegacyData hands off to onOpen through two pending-version fields when called inside a
 * transaction.
 */
package d.b.task.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltarel.webapp.dao.BookDao;
import com.raltarel.webapp.dao.BookmarkDao;
import com.raltarel.webapp.dao.DownloadDao;
import com.raltarel.webapp.dao.SearchHistoryDao;
import com.raltarel.webapp.dao.ShortcutDao;
import com.raltarel.webapp.dao.SiteDao;

import app.feed.FeedItem;
import app.feed.Panel;
import app.common.DataStore;
import app.core.AppContext;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import app.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Master of DAO (schema version 221027).
 */
public class AppDatabase extends AbstractDaoMaster {

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BookDao.createTable(db, ifNotExists);
        SiteDao.createSiteTable(db, ifNotExists);
		DownloadDao.createTable(db, ifNotExists);
		SearchHistoryDao.createSearchHistoryTable(db, ifNotExists);
        BookmarkDao.createTable(db, ifNotExists);        
        ShortcutDao.createShortcutTable(db, ifNotExists);
    }
    
    public AppDatabase(SQLiteDatabase db) {
        // Schema version; it must stay equal to the version BaseOpenHelper passes to
        // SQLiteOpenHelper.
        super(db, 221027);  
        // Each class registered here yields the DaoConfig that AppSession clones; a class left out
        // would make its lookup there return null.
        registerDaoClass(BookDao.class);
        registerDaoClass(SiteDao.class);
        registerDaoClass(DownloadDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(ShortcutDao.class);
    }
    
    public AppSession newSession() {
        return new AppSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AppSession newSession(IdentityScopeType type) {
        return new AppSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link AppDatabase#createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)}.
     */
    public static abstract class BaseOpenHelper extends SQLiteOpenHelper {

        public BaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, 221027);
        }

		@Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);  // 创建表
            // Fresh file: after an app upgrade the legacy data is copied, deferred to onOpen
            // because onCreate runs inside a transaction; otherwise shortcut_objs is seeded.
            if (AppContext.isVersionUpgrade()) {
                migrateLegacyData(db, 0, 221027);
            } else {
            	insertInitialData(db, "shortcut_objs");
            }
        }
        
        public void insertInitialData(SQLiteDatabase db, String tableName) {
            // Only a Panel stored under "init_data" seeds rows. Any error is swallowed, and rows
            // inserted before it stay.
            try {
                Object initData = DataStore.get("init_data");
                if (initData instanceof Panel) {
                    ArrayList<FeedItem> lstData = ((Panel)initData).items;
                    // update_time starts at the current millis and rises by one per row, so three
                    // items at T get T, T+1 and T+2 and keep their order.
                    long lastDate = System.currentTimeMillis();
                    if (lstData != null) {
                        for(FeedItem item : lstData) {
                            String sql = String.format("INSERT INTO %s(title,cover,url,update_time) VALUES(?,?,?,?)", tableName);
                            db.execSQL(sql, new Object[]{item.title, item.cover, item.url, lastDate});
                            lastDate++;
                        }
                    }
                }

            } catch (Throwable t) {

            }
        }
        
        /**
         * -1 means no migration is pending; onOpen runs the migration and clears this field.
         */
        private int pendingOldVersion = -1;
        private int pendingNewVersion;

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            // A migration requested during onCreate/onUpgrade runs here, outside their transaction.
            if (pendingOldVersion >= 0) {
                int oldVersion = pendingOldVersion;
                // Cleared before migrating, so a later onOpen does not repeat the copy.
                pendingOldVersion = -1;
                migrateLegacyData(db, oldVersion, pendingNewVersion);
            }
        }

        public void migrateLegacyData(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Attaching a database is not possible inside a transaction, so defer to onOpen.
            if (db.inTransaction()) {
                pendingOldVersion = oldVersion;
                pendingNewVersion = newVersion;
                return;
            }
        	// Each legacy file is copied in its own try, so a bookmark failure does not stop the
        	// shortcut copy. eventData is shared, so an error from the first step also appears in
        	// the second event. For a fresh create, db_ver reads "0_221027".
        	Context context = AppContext.getContext();
            HashMap<String, String> eventData = new HashMap<String, String>();
            eventData.put("db_ver", oldVersion + "_" + newVersion);
            eventData.put("ap_ver", AppContext.getPreviousVersionCode() + "_" + AppContext.getVersionCode());
        	try {
                // ATTACH on a missing file creates an empty database, so the following SELECT
                // fails with no such table and the catch logs the error event.
                db.execSQL("attach database ? as olddb", new Object[]{context.getDatabasePath("appara-webapp-bookmark").getPath()});
        		
                // Legacy columns map by position: icon goes to cover and date to update_time.
                db.execSQL("INSERT INTO bookmark_objs (title, cover, url, update_time) SELECT title, icon, url, date FROM olddb.bookmark;");                        		
                Logger.log("MIG_BM_S", eventData);
        	} catch (Throwable e) {
        		eventData.put("error", e.getMessage());
                Logger.log("MIG_BM_E", eventData);
        	}
        	
        	try {
                db.execSQL("attach database ? as olddb2", new Object[]{context.getDatabasePath("appara-webapp-shortcut").getPath()});
                        		
                db.execSQL("INSERT INTO shortcut_objs (title, cover, url, update_time) SELECT title, icon, url, date FROM olddb2.shortcut;");                        		
                Logger.log("MIG_ST_S", eventData);
        	} catch (Throwable e) {
        		eventData.put("error", e.getMessage());
                Logger.log("MIG_ST_E", eventData);
        	}
        }
    }

    /** Creates missing tables on upgrade and migrates the legacy bookmark and shortcut data. */
    public static class UpgradeOpenHelper extends BaseOpenHelper {
        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion == 220906) {
				DownloadDao.createTable(db, true);
				SearchHistoryDao.createSearchHistoryTable(db, true);
            }
            // From 220906 only the bookmark and shortcut tables are added; any other old version
            // also gets the download and search history tables. migrateLegacyData defers to onOpen
            // here because onUpgrade runs in a transaction.
            if (oldVersion == 220906 && newVersion == 221027) {
                BookmarkDao.createTable(db, true);
                ShortcutDao.createShortcutTable(db, true);
                migrateLegacyData(db, oldVersion, newVersion);
            } else if (newVersion == 221027) {
                DownloadDao.createTable(db, true);
                SearchHistoryDao.createSearchHistoryTable(db, true);
            	BookmarkDao.createTable(db, true);
            	ShortcutDao.createShortcutTable(db, true);
            	migrateLegacyData(db, oldVersion, newVersion);
            }
        }
    }
}
