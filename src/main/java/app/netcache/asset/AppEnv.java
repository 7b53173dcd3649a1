package app.netcache.asset;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.File;

import app.common.FileUtils;

/**
 * Directory and process helpers of the app's environment.
 */
public class AppEnv {

    /**
     * The name of the process this code runs in, or the package name when the system does not
     * list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static File getDataDir(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }

    /**
     * A directory under the app's private files directory, created when missing.
     */
    public static File getOrCreateFilesDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The app's directory of that name on the primary external storage, or null when that storage
     * is unavailable.
     */
    public static File getExternalFilesDir(Context context, String name) {
        return context.getExternalFilesDir(name);
    }

    /**
     * Bytes held by the internal and external cache directories, the ones the cache clearing
     * empties.
     */
    public static long getCacheSize(Context context) {
        File external = context.getExternalCacheDir();
        return FileUtils.getDirectorySize(context.getCacheDir()) + (external != null ? FileUtils.getDirectorySize(external) : 0);
    }
}
