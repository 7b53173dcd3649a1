/*
 * greenDAO session that gives access to one DAO per entity. The constructor takes the master's
 * config map and clones each entity's DaoConfig. It gives each clone an identity scope of the
 * requested type and builds the DAO on it. Finally it registers each DAO under its entity class,
 * so the session's entity-based calls reach the right table. The pairs must line up, for example
 * BookItem with BookDao and ShortcutItem with ShortcutDao.
 */
package d.b.task.db;

import android.database.sqlite.SQLiteDatabase;

import com.raltarel.webapp.dao.BookDao;
import com.raltarel.webapp.dao.BookmarkDao;
import com.raltarel.webapp.dao.DownloadDao;
import com.raltarel.webapp.dao.SearchHistoryDao;
import com.raltarel.webapp.dao.ShortcutDao;
import com.raltarel.webapp.dao.SiteDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class AppSession extends AbstractDaoSession {

	public final DaoConfig bookIdentityScope;
	public final DaoConfig siteIdentityScope;
	public final DaoConfig downloadIdentityScope;
	public final DaoConfig searchHistoryIdentityScope;
	public final DaoConfig bookmarkIdentityScope;
	public final DaoConfig shortcutIdentityScope;
	public final BookDao bookDao;
	public final SiteDao siteDao;
	public final DownloadDao downloadDao;
	public final SearchHistoryDao searchHistoryDao;
	public final BookmarkDao bookmarkDao;
	public final ShortcutDao shortcutDao;

	/**
	 * daoConfigMap must hold all six DAO classes registered by AppDatabase; a missing one throws
	 * at clone.
	 */
	public AppSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Cloning gives this session its own identity scope, so entities cached by one session are
		// not shared with another.
		bookIdentityScope = daoConfigMap.get(BookDao.class).clone();
		bookIdentityScope.initIdentityScope(type);

		bookDao = new BookDao(bookIdentityScope, this);

		siteIdentityScope = daoConfigMap.get(SiteDao.class).clone();
		siteIdentityScope.initIdentityScope(type);

		siteDao = new SiteDao(siteIdentityScope, this);

		downloadIdentityScope = daoConfigMap.get(DownloadDao.class).clone();
		downloadIdentityScope.initIdentityScope(type);

		downloadDao = new DownloadDao(downloadIdentityScope, this);
		
		searchHistoryIdentityScope = daoConfigMap.get(SearchHistoryDao.class).clone();
		searchHistoryIdentityScope.initIdentityScope(type);

		searchHistoryDao = new SearchHistoryDao(searchHistoryIdentityScope, this);
		
		bookmarkIdentityScope = daoConfigMap.get(BookmarkDao.class).clone();
		bookmarkIdentityScope.initIdentityScope(type);
		
		bookmarkDao = new BookmarkDao(bookmarkIdentityScope, this);
		
		shortcutIdentityScope = daoConfigMap.get(ShortcutDao.class).clone();
		shortcutIdentityScope.initIdentityScope(type);
		
		shortcutDao = new ShortcutDao(shortcutIdentityScope, this);
		
		// Maps each entity class to its DAO so AbstractDaoSession's generic insert, load and
		// delete find the table.
		registerDao(BookItem.class, bookDao);
		registerDao(SiteItem.class, siteDao);
		registerDao(DownloadItem.class, downloadDao);
		registerDao(SearchHistoryItem.class, searchHistoryDao);
		registerDao(BookmarkItem.class, bookmarkDao);
		registerDao(ShortcutItem.class, shortcutDao);
	}

	/**
	 * Fields are final, so the getters return the same DAO instances for the session's whole life.
	 */
	public BookDao getBookDao() {
		return bookDao;
	}

	public SiteDao getSiteDao() {
		return siteDao;
	}

	public DownloadDao getDownloadDao() {
		return downloadDao;
	}

	public SearchHistoryDao getSearchHistoryDao() {
		return searchHistoryDao;
	}
	
	public BookmarkDao getBookmarkDao() {
		return bookmarkDao;
	}

	public ShortcutDao getShortcutDao() {
		return shortcutDao;
	}
}
