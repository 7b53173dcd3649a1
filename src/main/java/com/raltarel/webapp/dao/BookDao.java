/*
 * Maps BookItem entities to rows of the sixteen-column book_objs SQLite table for greenDAO.
 * createTable defines the columns, bindValues writes an entity into an insert or update statement,
 * and readKey and the readEntity methods rebuild keys and entities from a cursor. All of them use
 * the same column order, so cursor offset n and bind index n+1 name the same column. The entity
 * fields createTime, updateTime, lastOpenTime and sortOrder are stored in the group_id, from_id,
 * to_id and upload_id columns. After an insert, updateKeyAfterInsert puts the generated row id on
 * the entity.
 */
package com.raltarel.webapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import d.b.task.db.AppSession;
import d.b.task.db.BookItem;
import d.b.task.db.UploadProperties;
import de.greenrobot.dao.Property;

import org.json.JSONObject;

/**
 * DAO for table "book_objs".
*/
public class BookDao extends AbstractDao<BookItem, Long> {

    public static final String TABLENAME = "book_objs";
    /**
     * Properties of entity BookItem.
    */
    public static class Properties extends UploadProperties {
        // greenDAO reads only the fields declared in this class, so the shared ones are declared again here.
        public final static Property ID = UploadProperties.ID, O_ID = UploadProperties.O_ID, TYPE = UploadProperties.TYPE, TITLE = UploadProperties.TITLE,
                DESC = UploadProperties.DESC, COVER = UploadProperties.COVER, CONTENT = UploadProperties.CONTENT, URL = UploadProperties.URL,
                GROUP_ID = UploadProperties.GROUP_ID, FROM_ID = UploadProperties.FROM_ID, TO_ID = UploadProperties.TO_ID, UPLOAD_ID = UploadProperties.UPLOAD_ID,
                CREATE_TIME = UploadProperties.CREATE_TIME, UPDATE_TIME = UploadProperties.UPDATE_TIME, STATUS = UploadProperties.STATUS, EXTRAS = UploadProperties.EXTRAS;
    }

    public BookDao(DaoConfig config, AppSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ifNotExists adds IF NOT EXISTS so the call does not fail on an existing table. Because
        // url is NOT NULL, a row without a url is rejected, and two rows with the same o_id
        // conflict on the UNIQUE constraint.
        db.execSQL("CREATE TABLE " + constraint + "book_objs (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"o_id\" TEXT UNIQUE," + // 1: o_id
                "\"type\" INTEGER DEFAULT 0," + // 2: type
                "\"title\" TEXT," + // 3: title
                "\"_desc\" TEXT," + // 4: desc
                "\"cover\" TEXT," + // 5: cover
                "\"content\" TEXT," + // 6: content
                "\"url\" TEXT NOT NULL," + // 7: url
                "\"group_id\" INTEGER DEFAULT -1," + // 8: createTime -> group_id
                "\"from_id\" INTEGER DEFAULT -1," + // 9: updateTime -> from_id
                "\"to_id\" INTEGER DEFAULT -1," + // 10: lastOpenTime -> to_id
				"\"upload_id\" INTEGER DEFAULT -1," + // 11: sortOrder -> upload_id
                "\"create_time\" INTEGER DEFAULT 0," + // 12: create_time
                "\"update_time\" INTEGER DEFAULT 0," + // 13: update_time
                "\"status\" INTEGER DEFAULT -1," + // 14: status
                "\"extras\" TEXT);"); // 15: extras
    }

    @Override
    public void bindValues(SQLiteStatement stmt, BookItem entity) {
        // Clearing first makes every column skipped below NULL, rather than a value left from an
        // earlier row on this reused statement.
        stmt.clearBindings();
 
        long id = entity.id;
        // A negative id such as -1 leaves _id NULL, so SQLite assigns the next AUTOINCREMENT
        // value.
        if (id >= 0) {
            stmt.bindLong(1, id);
        }
        String o_id = entity.o_id;
        if (o_id != null) {
            stmt.bindString(2, o_id);
        }

        stmt.bindLong(3, entity.type);
        String title = entity.title;
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String desc = entity.desc;
        if (desc != null) {
            stmt.bindString(5, desc);
        }
 
        String cover = entity.cover;
        if (cover != null) {
            stmt.bindString(6, cover);
        }
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String url = entity.url;
        if (url != null) {
            stmt.bindString(8, url);
        }
        // Bind indexes 9 to 12 are the group_id, from_id, to_id and upload_id columns, which hold
        // these four entity fields.
        stmt.bindLong(9, entity.createTime);
        stmt.bindLong(10, entity.updateTime);
        stmt.bindLong(11, entity.lastOpenTime);
		stmt.bindLong(12, entity.sortOrder);
        stmt.bindLong(13, entity.create_time);
        stmt.bindLong(14, entity.update_time);
        stmt.bindLong(15, entity.status);
        JSONObject extras = entity.extras;
        if (extras != null) {
            stmt.bindString(16, extras.toString());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key reads as -1, the same value that bindValues leaves unbound.
        return cursor.isNull(offset + 0) ? -1L : cursor.getLong(offset + 0);
    }    
 
    @Override
    public BookItem
	 readEntity(Cursor cursor, int offset) {
        BookItem entity = new BookItem();
        // NULL columns fall back to the table's own defaults: -1 for the id, the four fields kept
        // in the group columns and status, and 0 for type and the two time columns.
        entity.id = cursor.isNull(offset + 0) ? -1L : cursor.getLong(offset + 0);
        entity.o_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.isNull(offset + 2) ? 0L : cursor.getLong(offset + 2);
        entity.title = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.desc = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.cover = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.content = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.url = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.createTime = cursor.isNull(offset + 8) ? -1L : cursor.getLong(offset + 8);
        entity.updateTime = cursor.isNull(offset + 9) ? -1L : cursor.getLong(offset + 9);
        entity.lastOpenTime = cursor.isNull(offset + 10) ? -1L : cursor.getLong(offset + 10);
        entity.sortOrder = cursor.isNull(offset + 11) ? -1L : cursor.getLong(offset + 11);
        entity.create_time = cursor.isNull(offset + 12) ? 0L : cursor.getLong(offset + 12);
        entity.update_time = cursor.isNull(offset + 13) ? 0L : cursor.getLong(offset + 13);
        entity.status = cursor.isNull(offset + 14) ? -1L : cursor.getLong(offset + 14);
        // Extras text that is not valid JSON is dropped, and the field keeps whatever value the
        // new entity had.
        try {
            entity.extras = !cursor.isNull(offset + 15) ? new JSONObject(cursor.getString(offset + 15)) : null;
        } catch (Exception e) {
        }
        return entity;
    }
    
    /** Reads the row at offset into an entity that already exists. */
    @Override
    public void readEntity(Cursor cursor, BookItem entity, int offset) {
        // The four fields kept in the group columns are set by hand after copyFrom, so the target
        // holds the row's values for them whatever copyFrom copies.
        BookItem read = readEntity(cursor, offset);
        entity.copyFrom(read);
        entity.createTime = read.createTime;
        entity.updateTime = read.updateTime;
        entity.lastOpenTime = read.lastOpenTime;
        entity.sortOrder = read.sortOrder;
    }

    @Override
    public Long getKey(BookItem entity) {
        // Returns null only for a null entity; otherwise returns the entity's id, which may be -1.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public Long updateKeyAfterInsert(BookItem entity, long id) {
        // Called after insert with the row id SQLite generated, so the entity now refers to its
        // stored row.
        entity.id = id;
        return id;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
