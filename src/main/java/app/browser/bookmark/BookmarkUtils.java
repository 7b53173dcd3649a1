/*
 * Stores, looks up, edits, moves, imports and exports browser bookmarks and folders through the
 * DAO from the shared BookmarkDatabase session. Rows form a tree: type 18 marks a folder, and
 * createTime holds the id of the parent folder, with -1 standing for the top level. Lookups use
 * greenDAO query builders and mostly return the newest match by update_time. Folder deletes and
 * moves walk descendants with appendAllChildren or appendDirChildren. Import parses a bookmark
 * HTML file with Jsoup into a flat list through processGroupDL, and export rebuilds the tree in
 * memory and writes it back as nested DL markup.
 */
package app.browser.bookmark;

import android.content.Context;
import android.text.TextUtils;

import com.raltarel.webapp.dao.BookmarkDao;

import d.b.task.db.BookmarkItem;
import d.b.task.db.UploadProperties;
import app.common.PerfTimer;
import app.common.TimeUtils;
import app.expression.PageController;
import app.feed.FeedItem;
import app.feed.Panel;

import de.greenrobot.dao.query.QueryBuilder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BookmarkUtils {

	/**
	 * Export outcome: count is the number of rows loaded, or -2 on failure; html stays null when
	 * nothing was written.
	 */
	public static class ExportResult {
		public int    count;
		public String html;
	}

	public static BookmarkDao getDao() {
		return BookmarkDatabase.getInstance().getDao().getBookmarkDao();
	}

	/**
	 * Returns the most recently updated row with exactly this URL, or null for an empty URL, no
	 * match or a query error.
	 */
	public static BookmarkItem getBookmarkByUrl(String url) {
		if (url != null && url.length() != 0) {
			try {
				QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
				builder.limit(1);
				builder.offset(0);
				builder.orderDesc(UploadProperties.UPDATE_TIME);
				builder.where(UploadProperties.URL.eq((Object) url));
				List<BookmarkItem> items = builder.list();
				if (items != null && items.size() > 0) {
					return items.get(0);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Wraps the row in a Panel whose group id is the row's parent folder id, so callers can tell
	 * where the bookmark lives.
	 */
	public static Panel getBookmarkById(long id) {
		if (id == -1) {
			return null;
		}
		try {
			QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
			builder.limit(1);
			builder.offset(0);
			builder.orderDesc(UploadProperties.UPDATE_TIME);
			builder.where(UploadProperties.ID.eq(id));
			List<BookmarkItem> items = builder.list();
			if (items != null && items.size() > 0) {
				BookmarkItem item = items.get(0);
				Panel panel = new Panel(item);
				panel.group = new FeedItem();
				panel.group.id = item.createTime;
				return panel;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the id of an existing folder with the same title, type and parent after bumping its
	 * update_time, so repeated adds don't duplicate it. Otherwise it inserts a new row and returns
	 * the insert result. It returns -2 when the title is missing and -1 on any error.
	 */
	public static long addFolder(FeedItem item) {
		if (item != null && item.title != null && item.title.length() != 0) {
			BookmarkItem entity = null;
			try {
				entity = getFolder(item);
				if (entity != null) {
					entity.update_time = System.currentTimeMillis();
					getDao().update(entity);
					return entity.id;
				}

				entity = new BookmarkItem();
				entity.id = -1;
				entity.title = item.title;
				entity.type = item.type;
				// A folder without its own cover gets the stock folder drawable.
				entity.cover = item.cover != null && item.cover.length() > 0 ? item.cover : "@drawable/bookmark_folder";
				entity.url = "";
				if (item.group != null) {
					entity.createTime = item.group.id;
				}
				entity.update_time = System.currentTimeMillis();
				return getDao().insert(entity);
			} catch (Exception e1) {
			}
			return -1;
		}
		return -2;
	}

	// 收藏文件夹，插入前先检查，存在不再重复添加
	public static BookmarkItem getFolder(FeedItem item) {
		// A FeedItem without a group is searched for at the top level (-1).
		String  title   = item.title;
		long findInDir = -1;
		try {
			if (item.group != null) {
				findInDir = item.group.id;
			}

			QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
			builder.limit(1);
			builder.offset(0);
			builder.orderDesc(UploadProperties.UPDATE_TIME);
			builder.where(UploadProperties.TITLE.eq((Object) item.title), UploadProperties.GROUP_ID.eq(findInDir),
				UploadProperties.TYPE.eq(item.type));

			List<BookmarkItem> items = builder.list();
			if (items != null && items.size() > 0) {
				return items.get(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}

	/**
	 * Deduplicates by URL: if the URL is already stored, that row is overwritten, forced to type 0
	 * and moved to item.group when one is given. It returns the row id, -2 for a missing URL, or
	 * -1 if the insert fails or throws.
	 */
	public static long addBookmark(FeedItem item) {
		if (item == null || item.url == null || item.url.length() == 0) {
			return -2;
		}

		long id = -1;

		BookmarkItem entity = null;
		try {
			entity = getBookmarkByUrl(item.url);

			if (entity != null) {
				entity.title = item.title;
				entity.type = 0;
				entity.cover = item.cover;
				entity.update_time = System.currentTimeMillis();
				if (item.group != null) {
					entity.createTime = item.group.id;
				}
				getDao().update(entity);
				return entity.id;
			}

			entity = new BookmarkItem();
			entity.id = -1;
			entity.title = item.title;
			entity.type = 0;
			entity.cover = item.cover;
			entity.url = item.url;
			entity.update_time = System.currentTimeMillis();
			if (item.group != null) {
				entity.createTime = item.group.id;
			}
			id = getDao().insert(entity);
		} catch (Exception e1) {
		}
		return id;
	}

	/**
	 * The url argument goes to Jsoup.parse as HTML text, and parsing starts from the top-level DL
	 * under body. It returns -1 if there is no such DL, 0 if nothing was found, -2 on any
	 * throwable, and otherwise the number of rows written.
	 */
	public static int importBookmarks(Context context, String url, boolean flat, boolean allInOne) {
		try {
			Element body = Jsoup.parse(url).selectFirst("body>dl");
			if (body == null) {
				return -1;
			}

			ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();

			BookmarkItem rootEntity = null;
			// In flat mode the root stays out of the list, so top-level entries link to its id -1,
			// the top level. Otherwise a dated "imported" folder is added first and everything
			// nests under it.
			if (flat) {
				rootEntity = new BookmarkItem();
				rootEntity.id = -1;
			} else {
				rootEntity = new BookmarkItem();
				rootEntity.id = -1;
				rootEntity.title = PageController.localize("@imported") + "_" + TimeUtils.formatDate(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss");
				rootEntity.type = 18;
				rootEntity.url = "";
				rootEntity.cover = "@drawable/bookmark_folder";
				bookmarks.add(rootEntity);
			}

			{
				PerfTimer timer = new PerfTimer("processGroupDL");
				timer.start();

				processGroupDL(body, bookmarks, rootEntity);

				timer.stop();
			}

			int n = bookmarks.size();
			if (n <= 0) {
				return 0;
			}

			// allInOne replaces the whole table: every existing row is deleted before the import
			// is inserted.
			if (allInOne) {
				getDao().deleteAll();
			}

			getDao().insertInTx(bookmarks);

			// Parent links are resolved only after the list has gone through getDao().insertInTx, since
			// every new entity starts with id -1.
			long updateTime = System.currentTimeMillis();
			// Worked example: three entries starting at time T get update_time T, T+10 and T+20 in
			// document order, and each child copies its parent's id into createTime.
			for (BookmarkItem bookmark : bookmarks) {

				bookmark.update_time = updateTime;
				updateTime += 10; // distinct timestamps keep the order

				if (bookmark.group != null) {
					bookmark.createTime = bookmark.group.id;
				}
			}
			getDao().updateInTx(bookmarks);

			return bookmarks.size();
		} catch (Throwable e) {
			return -2;
		}
	}

	/**
	 * A folder is deleted together with all rows beneath it, collected recursively, in one
	 * transaction. Every path returns 0, including errors, which are swallowed.
	 */
	public static int deleteBookmark(FeedItem item) {
		try {
			if (item.type == 18) {
				ArrayList<Long> items = new ArrayList<Long>();
				items.add(item.id);
				appendAllChildren(items, item.id);
				getDao().deleteByKeyInTx(items);
				return 0;
			}
			getDao().deleteByKey(item.id);
		} catch (Exception e2) {
		}
		return 0;
	}

	/**
	 * Gathers ids for every item, plus all descendants of each folder, then deletes them in a
	 * single transaction.
	 */
	public static int deleteBookmarks(ArrayList<FeedItem> items) {
		try {
			ArrayList<Long> bookmarkItems = new ArrayList<Long>();

			for (FeedItem item : items) {
				bookmarkItems.add(item.id);

				if (item.type == 18) {
					appendAllChildren(bookmarkItems, item.id);
				}
			}

			getDao().deleteByKeyInTx(bookmarkItems);
		} catch (Exception e2) {
		}
		return 0;
	}

	/**
	 * Returns 1 on success, -1 for an empty url, -3 if no row has this id, and -2 on a database
	 * error. A null title or cover keeps the stored value.
	 */
	public static int updateBookmark(long id, String url, String title, String cover) {
		if (url == null || url.length() == 0) {
			return -1;
		}

		try {
			BookmarkItem entity = getDao().load(id);
			if (entity == null) {
				return -3;
			}
			entity.url = url;
			if (title != null) {
				entity.title = title;
			}
			if (cover != null) {
				entity.cover = cover;
			}
			getDao().update(entity);
		} catch (Exception e) {
			return -2;
		}

		return 1;
	}

	public static int updateBookmarkTitle(long id, String title) {
		if (title == null || title.length() == 0) {
			return -1;
		}

		try {
			BookmarkItem entity = getDao().load(id);
			if (entity == null) {
				return -3;
			}
			entity.title = title;
			getDao().update(entity);
		} catch (Exception e) {
			return -2;
		}

		return 1;
	}

	public static int updateBookmarkTime(long id, long updateTime) {
		try {
			BookmarkItem entity = getDao().load(id);
			if (entity == null) {
				return -3;
			}
			entity.update_time = updateTime;
			getDao().update(entity);
		} catch (Exception e) {
			return -2;
		}

		return 1;
	}

	/**
	 * Loads every row whose parent is not -2, oldest first. A first pass makes one Panel per
	 * folder keyed by id, and a second pass attaches each row to the Panel of its createTime. The
	 * same folder Panel is attached, so nested contents carry over. Rows whose parent is not among
	 * the loaded folders are dropped from the output.
	 */
	public static ExportResult exportBookmarks(Context context) {
		ExportResult result = new ExportResult();

		try {
			QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
			builder.orderAsc(UploadProperties.UPDATE_TIME);
			builder.where(UploadProperties.GROUP_ID.notEq(-2));

			List<BookmarkItem> items = builder.list();
			int  count = items.size();

			HashMap<Long, Panel> idMaps = new HashMap<Long, Panel>();

			Panel root = root = new Panel();
			root.title = "书签栏";
			idMaps.put(-1L, root);

			for (FeedItem item : items) {
				if (item.type == 18) {
					Panel panel = new Panel(item);
					idMaps.put(item.id, panel);
				}
			}

			for (BookmarkItem item : items) {
				long  createId = item.createTime;
				Panel group    = idMaps.get(item.createTime);
				if (group != null) {

					// 有父子件关系，再加入
					if (item.type == 18) {
						group.addItem(idMaps.get(item.id));
					} else {

						// 网页链接
						group.addItem(new Panel(item));
					}
				}
			}
			// With nothing under the root, the result keeps count 0 and html null.
			if (root.items == null || root.items.size() == 0) {
				return result;
			}

			// Writes the Netscape bookmark file header, then one DT per top-level entry, separated
			// by newlines.
			StringBuilder sb = new StringBuilder();
			sb.append("<!DOCTYPE NETSCAPE-Bookmark-file-1>\n");
			sb.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n");
			sb.append("<TITLE>Bookmarks</TITLE>\n");
			sb.append("<H1>Bookmarks</H1>\n");
			sb.append("<DL>\n");

			int idx = 0;
			for (FeedItem item : root.items) {
				if (idx >= 1) {
					sb.append("\n");
				}

				if (item.type == 18) {
					appendFolder(item, sb);
				} else {
					if (item.cover != null && item.cover.length() > 0) {
						sb.append(String.format("<DT><A HREF=\"%s\" ICON=\"%s\">%s</A></DT>", escape(item.url), escape(item.cover), escape(item.title)));
					} else {
						sb.append(String.format("<DT><A HREF=\"%s\">%s</A></DT>", escape(item.url), escape(item.title)));
					}
				}

				idx++;
			}

			sb.append("\n");
			sb.append("</DL>");

			result.html = sb.toString();
			// count is the number of rows loaded, which can exceed the number actually written
			// when rows are orphaned.
			result.count = count;

		} catch (Exception e) {
			result.count = -2;
		}

		return result;
	}

	/**
	 * Writes the folder title as an H3 and recurses depth-first into subfolders inside a nested
	 * DL, with the same link format as the top level.
	 */
	public static void appendFolder(FeedItem item, StringBuilder sb) {
		sb.append(String.format("<DT><H3>%s</H3>\n<DL>\n", escape(item.title)));

		ArrayList<FeedItem> items = item.items;
		if (items != null) {
			int idx = 0;
			for (FeedItem innerItem : items) {
				if (idx >= 1) {
					sb.append("\n");
				}

				if (innerItem.type == 18) {
					appendFolder(innerItem, sb);
				} else {
					if (innerItem.cover != null && innerItem.cover.length() > 0) {
						sb.append(String.format("<DT><A HREF=\"%s\" ICON=\"%s\">%s</A></DT>", escape(innerItem.url), escape(innerItem.cover), escape(innerItem.title)));
					} else {
						sb.append(String.format("<DT><A HREF=\"%s\">%s</A></DT>", escape(innerItem.url), escape(innerItem.title)));
					}
				}
				idx++;
			}
		}

		sb.append("\n</DL>\n</DT>");
	}

	// 转义HTML特殊字符
	private static String escape(String text) {
		return text != null ? TextUtils.htmlEncode(text) : null;
	}

	/**
	 * Builds a flat list of every folder, newest first, behind a synthetic root entry with id -1.
	 * Each entry's content holds its id as a string.
	 */
	public static Panel getFolders(boolean withFile) {
		Panel panel = new Panel();

		try {
			QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
			builder.orderDesc(UploadProperties.UPDATE_TIME);
			builder.where(UploadProperties.TYPE.eq(18));
			builder.where(UploadProperties.GROUP_ID.notEq(-2));
			List<BookmarkItem> items = builder.list();

			panel.id = -1;
			panel.items = new ArrayList<FeedItem>();
			{
				Panel rootDir = new Panel();
				rootDir.id = -1;
				rootDir.title = "根目录";
				rootDir.content = "-1";
				panel.addItem(rootDir);
			}

			for (BookmarkItem item : items) {
				Panel dir = new Panel(item);
				dir.content = "" + dir.id;
				panel.addItem(dir);
			}

		} catch (Exception e) {
		}

		return panel;
	}

	// 分页获取某个目录下的条目
	public static Panel getBookmarkTree(Context context, JSONObject params) {
		Panel panel = new Panel();

		try {
			int count = params.optInt("count", 32);
			int page = params.optInt("page", 1) - 1;

			int type = params.optInt("type", -1);
			int rootId = params.optInt("group_id", -1);

			QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
			builder.limit(count);
			builder.offset(count * page);
			builder.orderDesc(UploadProperties.UPDATE_TIME);

			if (type > 0) {
				builder.where(UploadProperties.TYPE.eq(type));
			}

			if (rootId >= -1) {
				builder.where(UploadProperties.GROUP_ID.eq(rootId));
			}

			List<BookmarkItem> items = builder.list();

			panel.id = rootId;
			panel.items = new ArrayList<FeedItem>();

			for (FeedItem item : items) {
				// Each returned item is tagged with the requested folder as its group before it is
				// wrapped.
				item.group = new FeedItem();
				item.group.id = rootId;

				Panel dir = new Panel(item);
				panel.addItem(dir);
			}

		} catch (Exception e) {
		}

		return panel;
	}

	/**
	 * Returns up to 10 newest rows whose URL or title contains q, or null for an empty query or a
	 * query error.
	 */
	public static ArrayList<Panel> searchBookmarks(String q) {
		if (q == null || q.length() == 0) {
			return null;
		}

		try {
			QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
			builder.limit(10);
			builder.offset(0);
			builder.orderDesc(UploadProperties.UPDATE_TIME);
			builder.where(UploadProperties.GROUP_ID.notEq(-2));
			builder.whereOr(UploadProperties.URL.like("%" + q + "%"), UploadProperties.TITLE.like("%" + q + "%"));
			List<BookmarkItem> items = builder.list();

			ArrayList<Panel> panels = new ArrayList<Panel>();
			for (FeedItem item : items) {
				Panel dir = new Panel(item);
				panels.add(dir);
			}
			return panels;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return null;
	}

	/**
	 * Sets createTime to target for each loaded item and saves them all in one transaction. Items
	 * that are missing, are the target itself, or are folders with target among their descendant
	 * folders are skipped. The return value is the input size, skipped items included, or -2 on
	 * error.
	 */
	public static int moveBookmarks(ArrayList<FeedItem> items, long target) {
		try {
			ArrayList<BookmarkItem> bookmarkItems = new ArrayList<BookmarkItem>();
			for (FeedItem item : items) {
				BookmarkItem dbItem = getDao().load(item.id);
				if (dbItem == null) {
					continue;
				}

				if (dbItem.id == target) {
					continue;
				}
				
				// 不能放入自已子文件夹

				if (dbItem.isDir()) {
					ArrayList<Long> subItems = new ArrayList<Long>();
					appendDirChildren(subItems, dbItem.id);

					if(subItems.indexOf(target) != -1) {
						String title = dbItem.title;
						continue;
					}
					
				}

				dbItem.createTime = target;
				bookmarkItems.add(dbItem);
			}

			getDao().updateInTx(bookmarkItems);
		} catch (Exception e) {
			return -2;
		}

		return items.size();
	}

	/**
	 * Deletes only a non-folder row matching the URL and returns its id. It returns -2 for a
	 * missing URL, -1 when there is no match or the match is a folder, and -3 on error.
	 */
	public static long deleteBookmarkByUrl(FeedItem origin) {

		if (origin == null || origin.url == null || origin.url.length() == 0) {
			return -2;
		}

		BookmarkItem entity = null;
		try {
			entity = getBookmarkByUrl(origin.url);

			if (entity != null && !entity.isDir()) {
				getDao().delete(entity);
			} else {
				return -1;
			}

			return entity.id;
		} catch (Exception e) {
		}

		return -3;
	}

	/**
	 * Upserts by URL, keeping origin.type and leaving the parent unchanged. It returns 1 on
	 * success, 0 on error and -1 for bad input.
	 */
	public static int saveBookmarkByUrl(FeedItem origin, String url) {
		if (origin == null || url == null || url.length() == 0) {
			return -1;
		}

		BookmarkItem entity = null;
		try {
			entity = getBookmarkByUrl(url);
			if (entity != null) {
				entity.title = origin.title;
				entity.type = origin.type;
				entity.cover = origin.cover;
				entity.update_time = System.currentTimeMillis();
				getDao().update(entity);
			} else {
				entity = new BookmarkItem();
				entity.title = origin.title;
				entity.type = origin.type;
				entity.cover = origin.cover;
				entity.url = url;
				entity.update_time = System.currentTimeMillis();
				getDao().insert(entity);
			}
		} catch (Exception e) {
			return 0;
		}

		return 1;
	}

	// 只收集子文件夹（递归）
	public static void appendDirChildren(ArrayList<Long> bookmarkItems, long id) {
		QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
		builder.where(UploadProperties.GROUP_ID.eq(id));
		for (BookmarkItem item : builder.list()) {
			if (item.isDir()) {
				bookmarkItems.add(item.id);
				appendDirChildren(bookmarkItems, item.id);
			}
		}
	}

	// 收集所有子条目（递归）
	public static void appendAllChildren(ArrayList<Long> bookmarkItems, long id) {
		QueryBuilder<BookmarkItem> builder = getDao().queryBuilder();
		builder.where(UploadProperties.GROUP_ID.eq(id));
		for (BookmarkItem item : builder.list()) {
			bookmarkItems.add(item.id);
			if (item.isDir()) {
				appendAllChildren(bookmarkItems, item.id);
			}
		}
	}

	/**
	 * Walks only the direct children of a DL and keeps only DT elements. A DT containing an H3
	 * becomes a folder, and the walk recurses into the first DL inside that DT. Any other DT
	 * becomes a link whose title is the DT text. Parent links are set as object references,
	 * because ids do not exist until insert.
	 */
	public static void processGroupDL(Element parent, ArrayList<BookmarkItem> bookmarks, BookmarkItem parentEntity) {
		if (parent == null) {
			return;
		}

		for (Element child : parent.children()) {
			String tagName = child.tagName();

			// 子节点
			if (!tagName.equals("dt")) {
				continue;
			}

			// 目录节点
			Element dirNode = child.selectFirst("h3");
			if (dirNode != null) {
				BookmarkItem entity = new BookmarkItem();
				entity.id = -1;
				entity.type = 18;
				entity.title = dirNode.text();
				entity.group = parentEntity;
				entity.url = "";
				entity.cover = "@drawable/bookmark_folder";

				bookmarks.add(entity);

				Element dl = child.selectFirst("dl");

				processGroupDL(dl, bookmarks, entity);
				continue;
			}

			// 链接
			try {
				BookmarkItem entity = new BookmarkItem();
				entity.id = -1;
				entity.type = 0;
				entity.title = child.text();
				entity.group = parentEntity;

				// Jsoup's attr returns an empty string for a missing attribute. A DT without an
				// anchor is still added, with url and cover left unset.
				Node a = child.selectFirst("a");
				if (a != null) {
					entity.url = a.attr("href");
					entity.cover = a.attr("icon");
				}

				bookmarks.add(entity);
			} catch (Throwable e) {
			}
		}

	}

}
