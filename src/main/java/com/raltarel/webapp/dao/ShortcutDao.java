/*
 * Maps ShortcutItem objects to rows of the shortcut_objs SQLite table for greenDAO's AbstractDao.
 * createShortcutTable builds the table. readEntity fills an item from a cursor row by fixed column
 * position, and bindValues writes it back at those positions plus one, so the two must change
 * together. All sixteen columns are read and bound. The four at positions 8 to 11 carry the item's
 * createTime, updateTime, lastOpenTime and sortOrder, while positions 12 and 13 carry create_time
 * and update_time. A NULL in a numeric column becomes -1 or 0, so every numeric field ends up with
 * a number.
 */
package com.raltarel.webapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import d.b.task.db.UploadProperties;
import de.greenrobot.dao.Property;
import d.b.task.db.AppSession;
import d.b.task.db.ShortcutItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import org.json.JSONObject;

public class ShortcutDao extends AbstractDao<ShortcutItem, Long> {
    public static final String TABLENAME = "shortcut_objs";

    /**
     * Sixteen query-building column descriptors in table column order, each the same Property
     * object that UploadProperties holds.
     */
    public static class Properties extends UploadProperties {
        // greenDAO reads only the fields declared in this class, so the shared ones are declared again here.
        public final static Property ID = UploadProperties.ID, O_ID = UploadProperties.O_ID, TYPE = UploadProperties.TYPE, TITLE = UploadProperties.TITLE,
                DESC = UploadProperties.DESC, COVER = UploadProperties.COVER, CONTENT = UploadProperties.CONTENT, URL = UploadProperties.URL,
                GROUP_ID = UploadProperties.GROUP_ID, FROM_ID = UploadProperties.FROM_ID, TO_ID = UploadProperties.TO_ID, UPLOAD_ID = UploadProperties.UPLOAD_ID,
                CREATE_TIME = UploadProperties.CREATE_TIME, UPDATE_TIME = UploadProperties.UPDATE_TIME, STATUS = UploadProperties.STATUS, EXTRAS = UploadProperties.EXTRAS;
    }

    public ShortcutDao(DaoConfig config, AppSession session) {
        super(config, session);
    }

    /**
     * With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS shortcut_objs (...)"
     * and does nothing when the table exists; with false, execSQL throws in that case. The column
     * order fixes the offsets used below: _id is 0, url is 7, the columns named group_id to
     * upload_id are 8 to 11, and extras is 15.
     */
    public static void createShortcutTable(SQLiteDatabase database, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(constraint);
        // A NULL _id gets a new AUTOINCREMENT rowid, a repeated non-null o_id fails UNIQUE, and a
        // missing url fails NOT NULL.
        sql.append("shortcut_objs (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"o_id\" TEXT UNIQUE,\"type\" INTEGER DEFAULT 0,\"title\" TEXT,\"_desc\" TEXT,\"cover\" TEXT,\"content\" TEXT,\"url\" TEXT NOT NULL,\"group_id\" INTEGER DEFAULT -1,\"from_id\" INTEGER DEFAULT -1,\"to_id\" INTEGER DEFAULT -1,\"upload_id\" INTEGER DEFAULT -1,\"create_time\" INTEGER DEFAULT 0,\"update_time\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT -1,\"extras\" TEXT);");
        database.execSQL(sql.toString());
    }

    /**
     * Reads sixteen columns starting at offset; with offset 2, for example, _id comes from column
     * 2 and extras from column 17. Every column is tested for NULL so a fixed fallback replaces
     * it.
     */
    @Override
    public ShortcutItem readEntity(Cursor cursor, int offset) {
        ShortcutItem entity = new ShortcutItem();
        offset = offset + 0;
        long defaultStatus = -1L;
        long longValue;
        // A NULL _id becomes -1, which bindValues treats as not yet having a key.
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
        // A NULL type gives 0, the column's DEFAULT.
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
        // Positions 8 to 11 fill createTime, updateTime, lastOpenTime and sortOrder, in that
        // order. Each becomes -1 when NULL, which matches the DEFAULT -1 of the table columns at
        // those positions.
        if (cursor.isNull(offset + 8)) {
            longValue = -1L;
        } else {
            longValue = cursor.getLong(offset + 8);
        }

        entity.createTime = longValue;
        if (cursor.isNull(offset + 9)) {
            longValue = -1L;
        } else {
            longValue = cursor.getLong(offset + 9);
        }

        entity.updateTime = longValue;
        if (cursor.isNull(offset + 10)) {
            longValue = -1L;
        } else {
            longValue = cursor.getLong(offset + 10);
        }

        entity.lastOpenTime = longValue;
        if (cursor.isNull(offset + 11)) {
            longValue = -1L;
        } else {
            longValue = cursor.getLong(offset + 11);
        }

        entity.sortOrder = longValue;
        // A NULL create_time or update_time becomes 0, the DEFAULT of those columns.
        if (cursor.isNull(offset + 12)) {
            longValue = 0L;
        } else {
            longValue = cursor.getLong(offset + 12);
        }

        entity.create_time = longValue;
        if (cursor.isNull(offset + 13)) {
            longValue = 0L;
        } else {
            longValue = cursor.getLong(offset + 13);
        }

        entity.update_time = longValue;
        // A NULL status becomes -1, the column's DEFAULT.
        if (cursor.isNull(offset + 14)) {
            longValue = defaultStatus;
        } else {
            longValue = cursor.getLong(offset + 14);
        }

        entity.status = longValue;

        // Both the parse and the assignment sit inside the try, so a malformed extras string skips
        // only the assignment, and the item is still returned with its other fields read.
        try {
            JSONObject extras;
            if (cursor.isNull(offset + 15)) {
                extras = null;
            } else {
                extras = new JSONObject(cursor.getString(offset + 15));
            }

            entity.extras = extras;
        } catch (Exception e) {
            // unparsable extras are left unset
        }

        return entity;
    }

    /** Reads the row at offset into an entity that already exists. */
    @Override
    public void readEntity(Cursor cursor, ShortcutItem entity, int offset) {
        // Reads a fresh item and copies it into the caller's object. The four shortcut-specific
        // fields are then set directly from the fresh read, so they carry the row's values
        // whatever copyFrom covers.
        ShortcutItem read = readEntity(cursor, offset);
        entity.copyFrom(read);
        entity.createTime = read.createTime;
        entity.updateTime = read.updateTime;
        entity.lastOpenTime = read.lastOpenTime;
        entity.sortOrder = read.sortOrder;
    }

    /**
     * Returns null for a null entity; otherwise the id, which is -1 for an item whose row had a
     * NULL _id.
     */
    @Override
    public Long getKey(ShortcutItem entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * Stores the rowid that SQLite assigned on insert into the entity so later keyed updates and
     * deletes reach that row, and returns the same value.
     */
    @Override
    public Long updateKeyAfterInsert(ShortcutItem entity, long id) {
        entity.id = id;
        return id;
    }

    /**
     * Binding index equals cursor offset plus one, because SQLite counts parameters from 1:
     * sortOrder, read at offset 11, binds at 12. clearBindings first resets every parameter to
     * NULL on the reused statement, so an optional field skipped below never keeps the previous
     * item's value.
     */
    @Override
    public void bindValues(SQLiteStatement statement, ShortcutItem entity) {
        statement.clearBindings();
        long id = entity.id;
        // A negative id stays NULL, so AUTOINCREMENT assigns a fresh rowid; 0 or above is written
        // as the key.
        if (id >= 0L) {
            statement.bindLong(1, id);
        }

        String text = entity.o_id;
        // Null text fields are left NULL; UNIQUE on o_id tolerates many NULLs but not two equal
        // strings.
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
        // A null url leaves the parameter NULL and the NOT NULL column rejects the write.
        if (text != null) {
            statement.bindString(8, text);
        }

        // The four shortcut fields go to indexes 9 to 12, the positions readEntity reads them from
        // at offsets 8 to 11, so an item written and read back keeps them.
        statement.bindLong(9, entity.createTime);
        statement.bindLong(10, entity.updateTime);
        statement.bindLong(11, entity.lastOpenTime);
        statement.bindLong(12, entity.sortOrder);
        statement.bindLong(13, entity.create_time);
        statement.bindLong(14, entity.update_time);
        statement.bindLong(15, entity.status);
        JSONObject extras = entity.extras;
        // Extras are written as JSON text, which readEntity turns back into a JSONObject.
        if (extras != null) {
            statement.bindString(16, extras.toString());
        }

    }

    /**
     * The key at offset, with -1 for NULL as in readEntity.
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
     * Returns true, so the base class treats shortcut items as updatable in place.
     */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }
}
