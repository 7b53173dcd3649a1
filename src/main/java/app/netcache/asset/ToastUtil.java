package app.netcache.asset;

import android.content.Context;

import java.io.File;

/**
 * Small UI and file helpers.
 */
public class ToastUtil {

    /**
     * The path of a file in the app's private files directory; an absolute name is kept as it is.
     */
    public static String getFilePath(Context context, String name) {
        if (new File(name).isAbsolute()) {
            return name;
        }
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }
}
