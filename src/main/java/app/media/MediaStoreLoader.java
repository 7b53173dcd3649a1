/*
 * Reads every image row from the external MediaStore images table into MediaItem objects and keeps
 * the latest result as an in-memory list. getInstance creates one process-wide instance.
 * loadImages queries, reverses and then swaps in a new list, and getItems hands out copies of it.
 * Both the swap and the copy lock on the class object, so a reader gets either the old list or the
 * new one, whole.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.model.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaStoreLoader {

    /**
     * Set once by getInstance, so the Context given on that first call is the one every later
     * query uses.
     */
    public static volatile MediaStoreLoader instance;

    public Context context;

    /**
     * loadImages reads columns by index into this array, so the order DATA, MIME_TYPE, DATE_TAKEN,
     * _ID must match the fields they fill.
     */
    public static final String[] projection = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media._ID};

    public List<MediaItem> items = new ArrayList<MediaItem>();

    public static synchronized MediaStoreLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaStoreLoader.class) {
                if (instance == null) {
                    instance = new MediaStoreLoader(context);
                }
            }
        }
        return instance;
    }

    public MediaStoreLoader(Context context) {
        this.context = context;
    }

    public List<MediaItem> getItems() {
        List<MediaItem> list = new ArrayList<MediaItem>();
        synchronized (MediaStoreLoader.class) {
            list.addAll(items);
            return list;
        }
    }

    public void loadImages(){
        List<MediaItem> result = new ArrayList<MediaItem>();
        MediaItem info;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                            null);

            if (cursor.moveToFirst()) {
                do {
                    info = new MediaItem();
                    info.path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                    info.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                    info.dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                    info.id = cursor.getInt(cursor.getColumnIndexOrThrow(projection[3]));
                    result.add(info);
                } while (cursor.moveToNext());
            }
            // No sort order is passed to the query, so rows arrive in the provider's default order
            // and are reversed here as a whole.
            Collections.reverse(result);
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This runs even when the read failed, for example on a null cursor. items can then become
        // an empty list, or a partial one that was never reversed.
        synchronized (MediaStoreLoader.class) {
            items = result;
        }
    }
}
