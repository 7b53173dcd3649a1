/*
 * Opens the SQLite database named appara-browser and keeps one process-wide DAO session over it,
 * which the bookmark helpers reach through getInstance().getDao().
 */
package app.browser.bookmark;

import android.database.sqlite.SQLiteDatabase;

import d.b.task.db.AppDatabase;
import d.b.task.db.AppSession;
import app.core.AppContext;

public class BookmarkDatabase {
	public final AppSession dao;

	public static BookmarkDatabase instance;

	public BookmarkDatabase() {
		SQLiteDatabase db = new AppDatabase.UpgradeOpenHelper(AppContext.getContext(), "appara-browser", null).getWritableDatabase();
		dao = new AppDatabase(db).newSession();
	}

	/**
	 * Each call takes the class lock before checking the field, so at most one instance and one
	 * session are ever built.
	 */
	public static BookmarkDatabase getInstance() {
		synchronized (BookmarkDatabase.class) {
			if (instance == null) {
				synchronized (BookmarkDatabase.class) {
					if (instance == null) { // DCL
						instance = new BookmarkDatabase();
					}
				}
			}

			return instance;
		}
	}

	/**
	 * Builds a new helper on each call and returns its writable database, separate from the
	 * session that the singleton holds.
	 */
	public synchronized static SQLiteDatabase openDatabase() {

		return new AppDatabase.UpgradeOpenHelper(AppContext.getContext(), "appara-browser", null).getWritableDatabase();
	}

	public AppSession getDao() {
		return dao;
	}
}
