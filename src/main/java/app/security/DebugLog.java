/*
 * Writes error and debug messages to the Android log only while the static enabled flag is true.
 */
package app.security;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = false;
    public static void logError(String msg) {
        if (enabled)
            Log.e("eee", msg);
    }

    public static void logDebug(String category, String msg) {
        if (enabled)
            Log.d(category, msg);
    }
}
