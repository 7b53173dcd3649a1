/*
 * Extracts the cover image embedded in a local or remote media file and decodes it into a Bitmap.
 * It returns null for an empty path, a file without embedded art, or any failure. The
 * MediaMetadataRetriever is closed on each of these paths, and errors from close itself are
 * ignored.
 */
package app.netcache.asset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class MediaCover {

    public static Bitmap loadEmbeddedCover(String sourcePath) {
        if (sourcePath == null || sourcePath.length() == 0) {
            return null;
        }
        MediaMetadataRetriever retriever = null;
        try {
            if (sourcePath.startsWith("file://")) {
                sourcePath = sourcePath.substring(7);
            }
            retriever = new MediaMetadataRetriever();
            if (sourcePath.startsWith("http")) {
                retriever.setDataSource(sourcePath, new HashMap());
            } else {
                retriever.setDataSource(sourcePath);
            }
            byte[] data = retriever.getEmbeddedPicture();
            if (data == null) {
                try {
                    retriever.close();
                } catch (Throwable th) {
                }
                return null;
            }
            Bitmap embeddedCover = BitmapFactory.decodeByteArray(data, 0, data.length);
            try {
                retriever.close();
                return embeddedCover;
            } catch (Throwable th) {
                return embeddedCover;
            }
        } catch (Throwable th2) {
            if (retriever != null) {
                try {
                    retriever.close();
                } catch (Throwable th3) {
                }
            }
            return null;
        }
    }
}
