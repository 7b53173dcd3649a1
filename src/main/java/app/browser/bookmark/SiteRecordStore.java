/*
 * Stores bookmark-style records in two greenDAO tables reached through BookmarkDatabase: BookItem
 * rows found by a hash of their URL in o_id, and SiteItem rows found by host name in o_id. Saving
 * a page first looks up the BookItem by hashed URL and updates it. Otherwise it makes sure a
 * SiteItem exists for the page's host, then inserts a new BookItem whose createTime field holds
 * that site row's id. Status 200 marks a confirmed record, and listing and the id lookup can
 * filter on it. Errors become -1, null or an empty Panel.
 */
package app.browser.bookmark;

import android.content.Context;

import com.raltarel.webapp.dao.BookDao;
import com.raltarel.webapp.dao.SiteDao;

import de.greenrobot.dao.query.QueryBuilder;

import d.b.task.db.BookItem;
import d.b.task.db.MessageProperties;
import d.b.task.db.SiteItem;
import d.b.task.db.UploadProperties;

import app.common.HashUtil;
import app.common.ResourceRequest;
import app.feed.FeedItem;
import app.feed.Panel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SiteRecordStore {

    /**
     * Sets status 200 and refreshes update_time on the row with this primary key. If no row
     * exists, the null dereference is caught and -1 is returned.
     */
    public static long markRecordOk(Context context, long id) {
        try {
            BookItem sr = getBookDao().load(id);
            sr.status = 200;
            sr.update_time = System.currentTimeMillis();
            getBookDao().update(sr);
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Finds the SiteItem whose o_id is the URL's host, or inserts one with an https URL built from
     * that host. Returns sr.id read after the insert, or -1 for a URL without a host or on error.
     */
    public static long getOrCreateRecordId(String url) {
        String host = ResourceRequest.extractHost(url);
        if (host == null || host.length() == 0) {
            return -1;
        }
        try {
            SiteItem sr = findSite(host);
            if (sr == null) {
                sr = new SiteItem();
                sr.id = -1;
                sr.o_id = host;
                sr.type = 13;
                sr.url = "https://" + host;
                sr.create_time = System.currentTimeMillis();
                getSiteDao().insert(sr);
            }
            return sr.id;
        } catch (Exception ignore) {
        }
        return -1;
    }

    public static BookDao getBookDao() {
        return BookmarkDatabase.getInstance().getDao().getBookDao();
    }

    public static SiteDao getSiteDao() {
        return BookmarkDatabase.getInstance().getDao().getSiteDao();
    }

    /**
     * Lookup is by the hash of the full URL, so any textual difference in the URL gives a
     * different key. If several rows share the hash, the one with the latest update_time wins.
     */
    public static BookItem findByUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            String o_id = HashUtil.hash(url);
            QueryBuilder<BookItem> qb = getBookDao().queryBuilder();
            qb.limit(1);
            qb.offset(0);
            qb.orderDesc(UploadProperties.UPDATE_TIME);
            qb.where(UploadProperties.O_ID.eq(o_id));
            List<BookItem> list = qb.list();
            if (list == null || list.size() <= 0) {
                return null;
            }
            BookItem rr = list.get(0);
            return rr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Despite the parameter name, the value is compared directly with o_id. getOrCreateRecordId
     * passes a bare host here.
     */
    public static SiteItem findSite(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            QueryBuilder<SiteItem> qb = getSiteDao().queryBuilder();
            qb.limit(1);
            qb.offset(0);
            qb.orderDesc(MessageProperties.UPDATE_TIME);
            qb.where(MessageProperties.O_ID.eq(url));
            List<SiteItem> list = qb.list();
            if (list == null || list.size() <= 0) {
                return null;
            }
            SiteItem rr = list.get(0);
            return rr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An existing row keeps its status and gets only non-null title, cover and extras copied over.
     * A new row is copied whole from the panel and starts with status -1, unlike saveSite.
     */
    public static long saveRule(Context context, Panel item) {
        if (item == null || item.url == null || item.url.length() == 0) {
            return -1;
        }
        try {
            BookItem sr = findByUrl(item.url);
            if (sr != null) {
                sr.update_time = System.currentTimeMillis();
                if (item.title != null) {
                    sr.title = item.title;
                }
                if (item.cover != null) {
                    sr.cover = item.cover;
                }
                if (item.extras != null) {
                    sr.extras = item.extras;
                }
                getBookDao().update(sr);
            } else {
                long cid = getOrCreateRecordId(item.url);
                sr = new BookItem();
                sr.copyFrom(item);
                sr.id = -1;
                sr.status = -1;
                // createTime is used here to hold the owning SiteItem id, which is -1 if that
                // lookup failed.
                sr.createTime = cid;
                sr.o_id = HashUtil.hash(item.url);
                sr.create_time = System.currentTimeMillis();
                sr.update_time = sr.create_time;
                getBookDao().insert(sr);
            }
            return sr.id;
        } catch (Exception ignore) {
        }
        return -1;
    }

    /**
     * Like saveRule, but both paths set status 200. The new row is filled field by field instead
     * of through copyFrom.
     */
    public static long saveSite(Context context, Panel item) {
        if (item == null || item.url == null || item.url.length() == 0) {
            return -1;
        }
        try {
            BookItem sr = findByUrl(item.url);
            if (sr != null) {
                sr.status = 200;
                sr.update_time = System.currentTimeMillis();
                if (item.title != null) {
                    sr.title = item.title;
                }
                if (item.cover != null) {
                    sr.cover = item.cover;
                }
                if (item.extras != null) {
                    sr.extras = item.extras;
                }
                getBookDao().update(sr);
            } else {
                long cid = getOrCreateRecordId(item.url);
                sr = new BookItem();
                sr.id = -1;
                sr.o_id = HashUtil.hash(item.url);
                sr.type = item.type;
                sr.title = item.title;
                sr.desc = item.desc;
                sr.cover = item.cover;
                sr.content = item.content;
                sr.url = item.url;
                sr.createTime = cid;
                sr.create_time = System.currentTimeMillis();
                sr.update_time = sr.create_time;
                sr.status = 200;
                sr.extras = item.extras;
                getBookDao().insert(sr);
            }
            return sr.id;
        } catch (Exception ignore) {
        }
        return -1;
    }

    /**
     * Returns an id only for records already confirmed with status 200. Unconfirmed or missing
     * records both give -1.
     */
    @Deprecated
    public static long getRecordIdByUrl(Context context, String url) {
        BookItem sr = findByUrl(url);
        if (sr != null && sr.status == 200) {
            return sr.id;
        }
        return -1;
    }

    /**
     * Paging is 1-based with defaults of 32 per page and page 1. For example, count 10 and page 3
     * give offset 20. A negative category skips the type filter, and includeAll false keeps only
     * status 200 rows.
     */
    public static Panel queryRules(JSONObject params, boolean includeAll) {
        Panel panel = new Panel();
        try {
            int size = params.optInt("count", 32);
            int page = params.optInt("page", 1);
            int skip = (page - 1) * size;
            int category = params.optInt("category", -1);
            QueryBuilder<BookItem> qb = getBookDao().queryBuilder();
            qb.limit(size);
            qb.offset(skip);
            qb.orderDesc(UploadProperties.UPDATE_TIME);
            if (category >= 0) {
                qb.where(UploadProperties.TYPE.eq(category));
            }
            if (!includeAll) {
                qb.where(UploadProperties.STATUS.eq(200));
            }
            List<BookItem> list = qb.list();
            // Rows are copied into the panel only when the query result is an ArrayList. Any other
            // list type yields an empty panel.
            if (list instanceof ArrayList) {
                for (FeedItem item : list) {
                    panel.addItem(new Panel(item));
                }
            }
        } catch (Exception ignore) {
        }
        return panel;
    }

    /**
     * Deletes by primary key. A null item or a failed delete is caught and only printed.
     */
    public static void deleteRecord(FeedItem item) {
        try {
            getBookDao().deleteByKey(item.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
