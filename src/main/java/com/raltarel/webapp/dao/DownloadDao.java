/*
 * Maps DownloadItem entities to rows of download_objs for greenDAO, using the same sixteen-column
 * layout as book_objs and bookmark_objs. createTable and dropTable manage the table. bindValues
 * and readEntity convert between entity fields and columns in the shared order, where cursor
 * offset n matches bind index n+1. Unlike the book and bookmark DAOs, this DAO neither writes nor
 * reads the group_id, from_id, to_id and upload_id columns. updateKeyAfterInsert puts the
 * generated row id back on the entity after an insert.
 */
package com.raltarel.webapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import d.b.task.db.AppSession;
import d.b.task.db.DownloadItem;
import d.b.task.db.UploadProperties;
import de.greenrobot.dao.Property;

import org.json.JSONObject;

/**
 * DAO for table "download_objs".
*/
public class DownloadDao extends AbstractDao<DownloadItem, Long> {

    public static final String TABLENAME = "download_objs";
    /**
     * Properties of entity DownloadItem.
    */
    public static class Properties extends UploadProperties {
        // greenDAO reads only the fields declared in this class, so the shared ones are declared again here.
        public final static Property ID = UploadProperties.ID, O_ID = UploadProperties.O_ID, TYPE = UploadProperties.TYPE, TITLE = UploadProperties.TITLE,
                DESC = UploadProperties.DESC, COVER = UploadProperties.COVER, CONTENT = UploadProperties.CONTENT, URL = UploadProperties.URL,
                GROUP_ID = UploadProperties.GROUP_ID, FROM_ID = UploadProperties.FROM_ID, TO_ID = UploadProperties.TO_ID, UPLOAD_ID = UploadProperties.UPLOAD_ID,
                CREATE_TIME = UploadProperties.CREATE_TIME, UPDATE_TIME = UploadProperties.UPDATE_TIME, STATUS = UploadProperties.STATUS, EXTRAS = UploadProperties.EXTRAS;
    }

    public DownloadDao(DaoConfig config, AppSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists the statement skips an existing table. Inserts need a non-null url and
        // an o_id not used by another row.
        db.execSQL("CREATE TABLE " + constraint + "download_objs (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"o_id\" TEXT UNIQUE," + // 1: o_id
                "\"type\" INTEGER DEFAULT 0," + // 2: type
                "\"title\" TEXT," + // 3: title
                "\"_desc\" TEXT," + // 4: desc
                "\"cover\" TEXT," + // 5: cover
                "\"content\" TEXT," + // 6: content
                "\"url\" TEXT NOT NULL," + // 7: url
                "\"group_id\" INTEGER DEFAULT -1," + // 8: group_id
                "\"from_id\" INTEGER DEFAULT -1," + // 9: from_id
                "\"to_id\" INTEGER DEFAULT -1," + // 10: to_id
                "\"upload_id\" INTEGER DEFAULT -1," + // 11: upload_id
                "\"create_time\" INTEGER DEFAULT 0," + // 12: create_time
                "\"update_time\" INTEGER DEFAULT 0," + // 13: update_time
                "\"status\" INTEGER DEFAULT -1," + // 14: status
                "\"extras\" TEXT);"); // 15: extras
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true, so that dropping a missing table does not
        // fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "download_objs";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(SQLiteStatement stmt, DownloadItem entity) {
        // Clearing first leaves every unset index NULL, including bind indexes 9 to 12, which this
        // method never sets.
        stmt.clearBindings();
 
        long id = entity.id;
        // For a negative id such as -1, no id is bound, so SQLite assigns the AUTOINCREMENT value.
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
        // Moves from url at index 8 straight to create_time at index 13, so group_id through
        // upload_id stay unbound.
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
        // A NULL _id becomes -1, the id that bindValues leaves unbound.
        return cursor.isNull(offset + 0) ? -1L : cursor.getLong(offset + 0);
    }    
 
    @Override
    public DownloadItem
	 readEntity(Cursor cursor, int offset) {
        DownloadItem entity = new DownloadItem();
        // Only offsets 0 to 7 and 12 to 15 are read; the four group columns between them are
        // skipped. A NULL type becomes 0 and a NULL status becomes -1, matching the table
        // defaults.
        entity.id = cursor.isNull(offset + 0) ? -1L : cursor.getLong(offset + 0);
        entity.o_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.isNull(offset + 2) ?  0L : cursor.getLong(offset + 2);
        entity.title = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.desc = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.cover = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.content = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.url = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.create_time = cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12);
        entity.update_time = cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13);
        entity.status = cursor.isNull(offset + 14) ? -1L : cursor.getLong(offset + 14);
        try {
            // If the extras text is not valid JSON, the exception is swallowed and extras is left
            // as the new entity had it.
            entity.extras = !cursor.isNull(offset + 15) ? new JSONObject(cursor.getString(offset + 15)) : null;
        } catch (Exception e) {
        }
        return entity;
    }
    
    /** Reads the row at offset into an entity that already exists. */
    @Override
    public void readEntity(Cursor cursor, DownloadItem entity, int offset) {
        // Depends on copyFrom alone to move the freshly read values into the existing entity.
        DownloadItem read = readEntity(cursor, offset);
        entity.copyFrom(read);
    }

    @Override
    public Long getKey(DownloadItem entity) {
        // Returns null for a null entity, and otherwise the entity's id, which may be -1.
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    @Override
    public Long updateKeyAfterInsert(DownloadItem entity, long id) {
        // Records the row id produced by the insert on the entity.
        entity.id = id;
        return id;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
