/*
 * Maps SiteItem objects to rows of the fifteen-column site_objs SQLite table for greenDAO's
 * AbstractDao. createSiteTable creates the table. readEntity reads a cursor row by fixed column
 * position, and bindValues binds an item at those positions plus one. The group, from and to id
 * columns at positions 8 to 10 are neither read nor bound. As a result, create_time, update_time,
 * status and extras sit at 11 to 14 in a cursor and 12 to 15 in a statement.
 */
package com.raltarel.webapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import d.b.task.db.MessageProperties;
import de.greenrobot.dao.Property;
import d.b.task.db.AppSession;
import d.b.task.db.SiteItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import org.json.JSONObject;

public class SiteDao extends AbstractDao<SiteItem, Long> {
    public static final String TABLENAME = "site_objs";

    /**
     * Fifteen query-building column descriptors in table column order, taken unchanged from
     * MessageProperties; none of them is an upload id.
     */
    public static class Properties extends MessageProperties {
        // greenDAO reads only the fields declared in this class, so the shared ones are declared again here.
        public final static Property ID = MessageProperties.ID, O_ID = MessageProperties.O_ID, TYPE = MessageProperties.TYPE, TITLE = MessageProperties.TITLE,
                DESC = MessageProperties.DESC, COVER = MessageProperties.COVER, CONTENT = MessageProperties.CONTENT, URL = MessageProperties.URL,
                GROUP_ID = MessageProperties.GROUP_ID, FROM_ID = MessageProperties.FROM_ID, TO_ID = MessageProperties.TO_ID, CREATE_TIME = MessageProperties.CREATE_TIME,
                UPDATE_TIME = MessageProperties.UPDATE_TIME, STATUS = MessageProperties.STATUS, EXTRAS = MessageProperties.EXTRAS;
    }

    public SiteDao(DaoConfig config, AppSession session) {
        super(config, session);
    }

    /**
     * ifNotExists true produces "CREATE TABLE IF NOT EXISTS site_objs (...)", a no-op on an
     * existing table; false makes execSQL throw in that case. The order of columns sets each
     * offset below: url is 7, create_time is 11 and extras is 14.
     */
    public static void createSiteTable(SQLiteDatabase database, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(constraint);
        // AUTOINCREMENT fills a NULL _id, UNIQUE rejects a second row with the same non-null o_id,
        // and NOT NULL rejects a row with no url.
        sql.append("site_objs (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"o_id\" TEXT UNIQUE,\"type\" INTEGER DEFAULT 0,\"title\" TEXT,\"_desc\" TEXT,\"cover\" TEXT,\"content\" TEXT,\"url\" TEXT NOT NULL,\"group_id\" INTEGER DEFAULT -1,\"from_id\" INTEGER DEFAULT -1,\"to_id\" INTEGER DEFAULT -1,\"create_time\" INTEGER DEFAULT 0,\"update_time\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT -1,\"extras\" TEXT);");
        database.execSQL(sql.toString());
    }

    /**
     * Fills a new item from the fifteen columns starting at offset, so with offset 4 the _id is
     * column 4 and extras is column 18. A NULL in each column is replaced by a fixed fallback.
     */
    @Override
    public SiteItem readEntity(Cursor cursor, int offset) {
        SiteItem entity = new SiteItem();
        offset = offset + 0;
        long defaultStatus = -1L;
        long longValue;
        // A NULL _id becomes -1, the value bindValues reads as having no key.
        if (cursor.isNull(offset)) {
            longValue = -1L;
        } else {
            longValue = cursor.getLong(offset);
        }

        entity.id = longValue;
        String text;
        if (cursor.isNull(offset + 1)) {
            text = null;
        } else {
            text = cursor.getString(offset + 1);
        }

        entity.o_id = text;
        // A NULL type gives 0, as the column's DEFAULT does.
        if (cursor.isNull(offset + 2)) {
            longValue = 0L;
        } else {
            longValue = cursor.getLong(offset + 2);
        }

        entity.type = longValue;
        if (cursor.isNull(offset + 3)) {
            text = null;
        } else {
            text = cursor.getString(offset + 3);
        }

        entity.title = text;
        if (cursor.isNull(offset + 4)) {
            text = null;
        } else {
            text = cursor.getString(offset + 4);
        }

        entity.desc = text;
        if (cursor.isNull(offset + 5)) {
            text = null;
        } else {
            text = cursor.getString(offset + 5);
        }

        entity.cover = text;
        if (cursor.isNull(offset + 6)) {
            text = null;
        } else {
            text = cursor.getString(offset + 6);
        }

        entity.content = text;
        if (cursor.isNull(offset + 7)) {
            text = null;
        } else {
            text = cursor.getString(offset + 7);
        }

        entity.url = text;
        // columns group_id .. to_id (offsets 8 to 10) are not read
        Long time;
        // A NULL create_time or update_time makes the local time null rather than a number.
        if (cursor.isNull(offset + 11)) {
            time = null;
        } else {
            time = cursor.getLong(offset + 11);
        }

        entity.create_time = time;
        if (cursor.isNull(offset + 12)) {
            time = null;
        } else {
            time = cursor.getLong(offset + 12);
        }

        entity.update_time = time;
        // A NULL status becomes -1, the column's DEFAULT.
        if (cursor.isNull(offset + 13)) {
            longValue = defaultStatus;
        } else {
            longValue = cursor.getLong(offset + 13);
        }

        entity.status = longValue;

        // Because the assignment is inside the try, a malformed extras string skips it, and the
        // item is returned with every other field already read.
        try {
            JSONObject extras;
            if (cursor.isNull(offset + 14)) {
                extras = null;
            } else {
                extras = new JSONObject(cursor.getString(offset + 14));
            }

            entity.extras = extras;
        } catch (Exception e) {
            // unparsable extras are left unset
        }

        return entity;
    }

    /** Reads the row at offset into an entity that already exists. */
    @Override
    public void readEntity(Cursor cursor, SiteItem entity, int offset) {
        // Reads a fresh item and copies it into the caller's existing object, whose reference
        // stays the same.
        SiteItem read = readEntity(cursor, offset);
        entity.copyFrom(read);
    }

    /**
     * Null for a null entity; otherwise the id, which is -1 when the row's _id was NULL.
     */
    @Override
    public Long getKey(SiteItem entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * Writes the rowid that SQLite generated into the entity and returns it, so later keyed
     * operations find the row.
     */
    @Override
    public Long updateKeyAfterInsert(SiteItem entity, long id) {
        entity.id = id;
        return id;
    }

    /**
     * Parameters count from 1, so each index is the cursor offset plus one: status at offset 13
     * binds at 14. clearBindings first resets all parameters to NULL on the reused statement, so
     * optional fields left out below never carry the last item's value.
     */
    @Override
    public void bindValues(SQLiteStatement statement, SiteItem entity) {
        statement.clearBindings();
        long id = entity.id;
        // A negative id is left NULL so AUTOINCREMENT chooses the rowid; non-negative ids are
        // written as given.
        if (id >= 0L) {
            statement.bindLong(1, id);
        }

        String text = entity.o_id;
        if (text != null) {
            statement.bindString(2, text);
        }

        statement.bindLong(3, entity.type);
        text = entity.title;
        if (text != null) {
            statement.bindString(4, text);
        }

        text = entity.desc;
        if (text != null) {
            statement.bindString(5, text);
        }

        text = entity.cover;
        if (text != null) {
            statement.bindString(6, text);
        }

        text = entity.content;
        if (text != null) {
            statement.bindString(7, text);
        }

        text = entity.url;
        // A null url stays NULL, and the NOT NULL column makes the write fail.
        if (text != null) {
            statement.bindString(8, text);
        }

        // Indexes 9 to 11 stay NULL; type, the two timestamps and status are bound whatever they
        // hold.
        statement.bindLong(12, entity.create_time);
        statement.bindLong(13, entity.update_time);
        statement.bindLong(14, entity.status);
        JSONObject extras = entity.extras;
        // Extras are stored as JSON text from toString, which readEntity parses back.
        if (extras != null) {
            statement.bindString(15, extras.toString());
        }

    }

    /**
     * The key at offset, or -1 when NULL, matching readEntity's fallback for id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        Long key;
        if (cursor.isNull(offset + 0)) {
            key = -1L;
        } else {
            key = cursor.getLong(offset + 0);
        }

        return key;
    }

    /**
     * Returns true, so the base class treats site items as updatable in place.
     */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }
}
