/*
 * Maps SearchHistoryItem objects to rows of the search_objs SQLite table for greenDAO's
 * AbstractDao, which calls these overrides when it loads, inserts and updates rows.
 * createSearchHistoryTable and dropSearchHistoryTable build and run the DDL. readEntity turns a
 * cursor row into an item by fixed column position, and bindValues writes an item into a statement
 * at those same positions plus one. Only the key, the text fields, type, the two timestamps,
 * status and the JSON extras travel both ways. The group, from, to and upload id columns are
 * neither read nor bound, so writes through this DAO leave those parameters NULL.
 */
package com.raltarel.webapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import d.b.task.db.UploadProperties;
import de.greenrobot.dao.Property;
import d.b.task.db.AppSession;
import d.b.task.db.SearchHistoryItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

import org.json.JSONObject;

public class SearchHistoryDao extends AbstractDao<SearchHistoryItem, Long> {
    public static final String TABLENAME = "search_objs";

    /**
     * Query-building column descriptors, sixteen in all and listed in table column order, each the
     * same Property object that UploadProperties holds.
     */
    public static class Properties extends UploadProperties {
        // greenDAO reads only the fields declared in this class, so the shared ones are declared again here.
        public final static Property ID = UploadProperties.ID, O_ID = UploadProperties.O_ID, TYPE = UploadProperties.TYPE, TITLE = UploadProperties.TITLE,
                DESC = UploadProperties.DESC, COVER = UploadProperties.COVER, CONTENT = UploadProperties.CONTENT, URL = UploadProperties.URL,
                GROUP_ID = UploadProperties.GROUP_ID, FROM_ID = UploadProperties.FROM_ID, TO_ID = UploadProperties.TO_ID, UPLOAD_ID = UploadProperties.UPLOAD_ID,
                CREATE_TIME = UploadProperties.CREATE_TIME, UPDATE_TIME = UploadProperties.UPDATE_TIME, STATUS = UploadProperties.STATUS, EXTRAS = UploadProperties.EXTRAS;
    }

    public SearchHistoryDao(DaoConfig config, AppSession session) {
        super(config, session);
    }

    /**
     * With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS search_objs (...)",
     * so running it on a database that already has the table does nothing; with false, execSQL
     * throws in that case. The column order here fixes every cursor offset and bind index below:
     * _id is 0, url is 7, create_time is 12 and extras is 15.
     */
    public static void createSearchHistoryTable(SQLiteDatabase database, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ");
        sql.append(constraint);
        // A NULL _id on insert gets the next AUTOINCREMENT rowid, a second row with the same
        // non-null o_id is rejected by UNIQUE, and a row without url is rejected by NOT NULL; the
        // "_desc" column is what the entity's desc field maps to.
        sql.append("search_objs (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"o_id\" TEXT UNIQUE,\"type\" INTEGER DEFAULT 0,\"title\" TEXT,\"_desc\" TEXT,\"cover\" TEXT,\"content\" TEXT,\"url\" TEXT NOT NULL,\"group_id\" INTEGER DEFAULT -1,\"from_id\" INTEGER DEFAULT -1,\"to_id\" INTEGER DEFAULT -1,\"upload_id\" INTEGER DEFAULT -1,\"create_time\" INTEGER DEFAULT 0,\"update_time\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT -1,\"extras\" TEXT);");
        database.execSQL(sql.toString());
    }

    /**
     * ifExists true gives "DROP TABLE IF EXISTS search_objs", which is silent when the table is
     * absent; with false, execSQL throws in that case, and in either case every stored row is
     * lost.
     */
    public static void dropSearchHistoryTable(SQLiteDatabase database, boolean ifExists) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE ");
        sql.append(ifExists ? "IF EXISTS " : "");
        sql.append("search_objs");
        database.execSQL(sql.toString());
    }

    /**
     * Builds a new item from the sixteen columns that start at offset, which lets the row sit
     * after other columns in a wider cursor: with offset 3, _id is read from column 3 and extras
     * from column 18. Each column is checked for NULL first so a fixed fallback is used instead of
     * whatever the cursor would return.
     */
    @Override
    public SearchHistoryItem readEntity(Cursor cursor, int offset) {
        SearchHistoryItem entity = new SearchHistoryItem();
        offset = offset + 0;
        long defaultStatus = -1L;
        long longValue;
        // A NULL _id becomes -1, the same negative value that bindValues treats as having no key
        // yet.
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
        // A NULL type gives 0, matching the column's DEFAULT 0.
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
        // columns group_id .. upload_id (offsets 8 to 11) are not read
        Long time;
        // A NULL timestamp leaves the local time null rather than a number.
        if (cursor.isNull(offset + 12)) {
            time = null;
        } else {
            time = cursor.getLong(offset + 12);
        }

        entity.create_time = time;
        if (cursor.isNull(offset + 13)) {
            time = null;
        } else {
            time = cursor.getLong(offset + 13);
        }

        entity.update_time = time;
        // A NULL status becomes -1, the column's DEFAULT.
        if (cursor.isNull(offset + 14)) {
            longValue = defaultStatus;
        } else {
            longValue = cursor.getLong(offset + 14);
        }

        entity.status = longValue;

        // The try wraps both the parse and the assignment, so a malformed extras string makes the
        // JSONObject constructor throw, only the assignment is skipped, and the rest of the row is
        // still returned.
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
    public void readEntity(Cursor cursor, SearchHistoryItem entity, int offset) {
        // Reads into a fresh item, then copies it over, so the caller keeps the same object
        // reference while it takes on the row's values.
        SearchHistoryItem read = readEntity(cursor, offset);
        entity.copyFrom(read);
    }

    /**
     * A null entity gives null; otherwise the id is boxed, which is -1 for an item read from a row
     * whose _id was NULL.
     */
    @Override
    public Long getKey(SearchHistoryItem entity) {
        return entity != null ? entity.id : null;
    }

    /**
     * Receives the rowid SQLite assigned on insert and stores it in the entity, so later updates
     * and deletes by key find the row; it returns the same value boxed.
     */
    @Override
    public Long updateKeyAfterInsert(SearchHistoryItem entity, long id) {
        entity.id = id;
        return id;
    }

    /**
     * Each parameter index is the column's cursor offset plus one, because SQLite counts bindings
     * from 1: url at column 7 binds at 8, and extras at column 15 binds at 16. clearBindings runs
     * first because the statement is reused, and it resets every parameter to NULL so values from
     * the previous item cannot stay in the optional slots skipped below.
     */
    @Override
    public void bindValues(SQLiteStatement statement, SearchHistoryItem entity) {
        statement.clearBindings();
        long id = entity.id;
        // A negative id, such as the -1 that readEntity gives for a NULL _id, stays NULL, so
        // SQLite's INTEGER PRIMARY KEY AUTOINCREMENT picks a new rowid; 0 and above are written as
        // given.
        if (id >= 0L) {
            statement.bindLong(1, id);
        }

        String text = entity.o_id;
        // A null text field stays NULL; the UNIQUE rule on o_id allows many NULLs but rejects a
        // repeat of the same text.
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
        // A null url stays NULL, which the column's NOT NULL rule rejects, so the statement fails
        // with a constraint error.
        if (text != null) {
            statement.bindString(8, text);
        }

        // Indexes 9 to 12 are never bound here and stay NULL; these three values and type are
        // bound whatever they hold.
        statement.bindLong(13, entity.create_time);
        statement.bindLong(14, entity.update_time);
        statement.bindLong(15, entity.status);
        JSONObject extras = entity.extras;
        // Extras are stored as the text from toString, the form readEntity parses back.
        if (extras != null) {
            statement.bindString(16, extras.toString());
        }

    }

    /**
     * The key at offset, or -1 when it is NULL, which is the same fallback readEntity uses for id.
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
     * Returns true, telling the base class that these items can be updated in place.
     */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }
}
